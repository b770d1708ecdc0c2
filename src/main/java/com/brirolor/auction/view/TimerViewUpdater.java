/*
 * Reports the seconds and whole minutes left until an end time to a listener, on a Handler bound
 * to the creating thread's Looper, aligning ticks to whole-second marks. The end time is given in
 * seconds and compared with System.currentTimeMillis. After the end it keeps ticking once a second
 * for afterTimeEndRunCount more runs, then stops rescheduling. pause drops the listener, so resume
 * needs to be given one again.
 */
package com.brirolor.auction.view;

import android.annotation.SuppressLint;
import android.os.Handler;

import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class TimerViewUpdater {
    private static final boolean DEBUG = false;
    private long endTimeMsec;
    private int afterTimeEndRunCount;
    private UpdateTimerListener updateTimerListener;

    private Handler timerHandler = new Handler();
    private Runnable timerRunnable = new Runnable() {
        private static final int INTERVAL_SECS = 1;

        @Override
        public void run() {
            long diffMillis;
            diffMillis = endTimeMsec - System.currentTimeMillis() ;
            // The sub-second remainder. With 3400 ms left it is 400, so the update happens now and
            // the next run is posted 400 ms later, near the 3 s mark. Past the end the remainder
            // is zero or negative, and the branch below applies.
            int secondsLeg = (int) (diffMillis % (INTERVAL_SECS * 1000));
            if (secondsLeg > 0) {
                updateTimeLeft();
                timerHandler.postDelayed(this, secondsLeg);
            } else {
                int intervals = (int) (diffMillis / INTERVAL_SECS);
                if (intervals > 0) {
                    timerHandler.postDelayed(this, INTERVAL_SECS * 1000);
                } else {
                    if (endTimeMsec > System.currentTimeMillis()) {
                        long timeDifference = endTimeMsec - System.currentTimeMillis();

                        timerHandler.postDelayed(this, timeDifference);
                    } else if (afterTimeEndRunCount > 0) {
                        afterTimeEndRunCount--;
                        timerHandler.postDelayed(this, INTERVAL_SECS * 1000);
                    }
                }
                updateTimeLeft();
            }
        }

    };

    public TimerViewUpdater(long endTime, int afterTimeEndRunCount, UpdateTimerListener updateTimerListener) {
        this.afterTimeEndRunCount = afterTimeEndRunCount;
        this.updateTimerListener = updateTimerListener;
        // endTime is in seconds and is converted to milliseconds here.
        this.endTimeMsec = 1000 * endTime;

    }

    public TimerViewUpdater(long endTime, UpdateTimerListener updateTimerListener) {
        this(endTime, 0, updateTimerListener);
    }

    public void start() {
        Timber.d("start: ");
        updateTimeLeft();
        timerHandler.post(timerRunnable);
    }

    public void pause() {
        Timber.d("pause: ");
        timerHandler.removeCallbacks(timerRunnable);
        updateTimerListener = null;
    }

    public void resume(UpdateTimerListener updateTimerListener) {
        this.updateTimerListener = updateTimerListener;
        timerHandler.post(timerRunnable);
    }

    public static int getLeftSeconds(long endTimeMsec) {
        long diff = endTimeMsec - System.currentTimeMillis();
        // Division truncates toward zero, so 1999 ms left gives 1 and -1999 ms gives -1.
        return (int) diff / 1000;
    }

    public static int getLeftMinutes(long secsLeft) {
        // Whole minutes, truncated: 150 s gives 2.
        return (int) TimeUnit.MINUTES.convert(secsLeft, TimeUnit.SECONDS);
    }

    @SuppressLint("SetTextI18n")
    public void updateTimeLeft() {

        long diff = endTimeMsec - System.currentTimeMillis();
        int secsLeft = (int) diff / 1000;

        int min = getLeftMinutes(secsLeft);

        if (updateTimerListener != null) {
            // With no listener, as after pause, the computed values are dropped.
            updateTimerListener.OnUpdateTimer(secsLeft, min);
        }
    }

    public interface UpdateTimerListener {
        void OnUpdateTimer(int secsLeft, int min);
    }
}
