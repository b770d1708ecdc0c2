/*
 * Calls onUpdateTimer every periodMsec milliseconds on the thread whose Looper was current when
 * the object was built.
 */
package com.brirolor.auction.view;

import android.os.Handler;

public abstract class TimerTask {
    private static final boolean DEBUG = false;
    private final long periodMsec;
    private Handler timerHandler = new Handler();

    public TimerTask(long periodMsec) {
        this.periodMsec = periodMsec;
    }

    public void start() {
        timerHandler.post(timerRunnable);
    }

    public void pause() {

        timerHandler.removeCallbacks(timerRunnable);
    }

    public void resume() {
        timerHandler.post(timerRunnable);
    }

    public abstract void onUpdateTimer();

    private Runnable timerRunnable = new Runnable() {

        @Override
        public void run() {
            // Rescheduling before the callback lets onUpdateTimer call pause to end the chain.
            // Each start or resume while already running adds a second chain.
            timerHandler.postDelayed(this, periodMsec);
            onUpdateTimer();
        }
    };
}
