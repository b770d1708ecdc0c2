/*
 * Loads a sound resource into a SoundPool of its own and wraps it in an InterfaceSound. That
 * object plays the sound once at a volume that follows the notification stream, and later releases
 * the pool. Pool creation uses the attributes builder on Lollipop and newer, and the legacy
 * one-stream constructor on older devices.
 */
package com.brirolor.auction.view;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

public class SoundPlayer {

    protected static SoundPool createSoundPool() {
        SoundPool soundPool;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_COMMUNICATION_INSTANT)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            soundPool = new SoundPool.Builder()
                    .setAudioAttributes(audioAttributes)
                    .build();
        } else {
            soundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);
        }

        return soundPool;
    }

    /**
     *
     * @param resourceId sound resource to load
     * @return the loaded sound, or null if it could not be loaded
     */
    public static InterfaceSound createSound(Context context, int resourceId) {
        SoundPool soundPool = createSoundPool();
        // A returned id of 0 is treated as a failed load and yields null. Loading runs in the
        // background, so a play call right after creation may be silent until loading finishes.
        int soundID =  soundPool.load(context, resourceId, 1);
        if(soundID != 0){
            return new InterfaceSound(context, soundPool, soundID);
        } else{
            return null;
        }
    }

    public static class InterfaceSound {
        private int soundID;
        private SoundPool soundPool;
        int  priority = 1;
        AudioManager audioManager;
        int no_loop = 0; // 0 = no loop, 1 = loop once, -1 = loop forever

        float normal_playback_rate = 1f;

        /**
         * Because the constructors are private, code outside SoundPlayer can get instances only
         * through createSound.
         */
        private InterfaceSound() {
            //Hide public ctor;
        }

        private InterfaceSound(Context context, SoundPool soundPool, int soundID) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            this.soundPool = soundPool;
            this.soundID = soundID;
        }


        public void play() {
            float curVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
            float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
            // Maps the stream's volume index to the 0..1 range SoundPool takes. For example, 5 of
            // 7 gives about 0.71, applied to both channels.
            float volume = curVolume/maxVolume;


            soundPool.play(soundID, volume, volume,  priority, no_loop,  normal_playback_rate);
        }

        public void destroy() {
            soundPool.stop(soundID);
            // The pool holds only this sound, so releasing it ends this object's use, and play
            // must not be called afterwards.
            soundPool.release();
        }
    }
}
