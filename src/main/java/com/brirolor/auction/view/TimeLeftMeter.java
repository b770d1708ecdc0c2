/*
 * A TextView that shows the time left until, or passed since, a base moment on the
 * SystemClock.elapsedRealtime clock. It redraws itself on a self-posting tick while it is both
 * started and in a visible window. Start, stop, detach and visibility changes all go through
 * updateRunning, which posts or removes the tick and reports status changes. Each tick formats
 * whole seconds; once they reach zero it shows the end text, may disable the view, stops itself
 * and calls the stopped listener. Subclasses change only the tick interval, through
 * getNextUpdateTime.
 */
package com.brirolor.auction.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.brirolor.auction.util.DateUtil;

import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * Class that implements simple timer and displays the presentation control similar to a chronometer.
 */
@RemoteViews.RemoteView
public class TimeLeftMeter extends TextView {
    private String TAG = "TimeLeftMeter";
    /**
     * In elapsedRealtime milliseconds: the end moment when counting down, and the start moment
     * when counting up.
     */
    private long base;
    private boolean disableOnTimeEnd = true;
    /**
     * isStarted is what the caller asked for, and isVisible is window visibility. isRunning says
     * whether the tick is actually posted, and it is true only while both of the others are.
     */
    private boolean isRunning;
    private boolean countDown = true;
    boolean isEnded = false;
    public String timePrefix = null;
    private String endTimeString;

    private OnChronometerTickListener onChronometerTickListener;
    private OnChronometerStatusListener onChronometerStatusListener;



    /** Visibility status of the view. */
    private boolean isVisible;
    private boolean isStarted;
    private long mNow;

    public interface OnChronometerTickListener {
        void onChronometerTick(TimeLeftMeter chronometer);
    }

    public interface OnChronometerStatusListener {
        void onChronometerStopped(TimeLeftMeter chronometer);
        public void onChronometerChange(TimeLeftMeter chronometer);
    }

    public TimeLeftMeter(Context context) {
        this(context, null, 0);
    }

    public TimeLeftMeter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeLeftMeter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (!isInEditMode()) {
            TAG += new Random().nextInt(500);
        }
    }

    public void setCountDown(boolean countDown) {
        this.countDown = countDown;
    }

    public boolean isCountDown() {
        return countDown;
    }

    /**
     * Set the time that the count-down timer is counting down from.
     */
    public void setBase(long base) {
        this.base = base;
        // Refreshes immediately even when stopped. A base that is already past ends the timer here
        // and calls the stopped listener.
        dispatchChronometerTick();
        updateText(SystemClock.elapsedRealtime());
    }

    public long getBase() {
        return base;
    }

    /**
     * Sets the listener to be called when the time updates.
     */
    public void setOnChronometerTickListener(OnChronometerTickListener listener) {
        onChronometerTickListener = listener;
    }

    /**
     * @return The listener (may be null) that is listening for time updates.
     */
    public OnChronometerTickListener getOnChronometerTickListener() {
        return onChronometerTickListener;
    }

    public OnChronometerStatusListener getOnChronometerStatusListener() {
        return onChronometerStatusListener;
    }

    public void setOnChronometerStatusListener(OnChronometerStatusListener onChronometerStatusListener) {
        this.onChronometerStatusListener = onChronometerStatusListener;
    }

    public void setEndTimeString(String endTimeString) {
        this.endTimeString = endTimeString;
    }

    public void setDisableOnTimeEnd(boolean disableOnTimeEnd) {
        this.disableOnTimeEnd = disableOnTimeEnd;
    }

    public void start() {
        isStarted = true;
        updateRunning();
    }

    public void stop() {
        isStarted = false;
        updateRunning();
    }

    public boolean isStarted() {
        // True only while the tick is live, so a started view in a hidden window reports false.
        return isStarted && isRunning;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the window counts as hidden, so no tick stays posted on a detached view.
        isVisible = false;
        updateRunning();
    }


    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // INVISIBLE and GONE both count as hidden.
        isVisible = visibility == VISIBLE;
        updateRunning();
    }


    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("TimeLeftMeter{");
        sb.append("isVisible=").append(isVisible);
        sb.append(", isStarted=").append(isStarted);
        sb.append(", isRunning=").append(isRunning);
        sb.append('}');
        return sb.toString();
    }

    public void setDurationMsec(long durationMsec) {
        setBase(SystemClock.elapsedRealtime() + durationMsec);
    }

    long getSecondsLeft(long now){
        long newVal = countDown ? base - now : now-base;
        // Integer division truncates toward zero: 1999 ms gives 1, and 999 ms gives 0, which
        // updateText already treats as ended.
        return newVal / 1000;
    }

    /**
     * The base interval is one second; the now argument is only for subclasses that vary the delay
     * with the time left.
     */
    long getNextUpdateTime(long now){
        return 1000;
    }

    private final Runnable tickRunnable = new Runnable() {
        public void run() {
            // This check ends the chain: if updateText stopped the timer, the callback posted next
            // finds isRunning false and does nothing.
            if (isRunning) {
                updateText(SystemClock.elapsedRealtime());
                dispatchChronometerTick();
                postDelayed(tickRunnable, getNextUpdateTime(SystemClock.elapsedRealtime()));
            }
        }
    };


    private synchronized void updateText(long now) {
        mNow = now;

        long newVal = getSecondsLeft(now);
        String text = null;
        boolean blnEnded = false;
        if (newVal <= 0) {
            newVal = -newVal;
            blnEnded = true;
        }

        if (blnEnded) { //TODO устанавливать текст "Завершенно" или таймер в минус
            text = endTimeString;
        } else {
            int minutes = getLeftMinutes(newVal);
            // Under a minute the text is plain seconds, for example "45 сек.". 150 s goes to
            // DateUtil as 2 minutes and 150 seconds.
            if (newVal < 60) {
                text = newVal + " сек.";
            } else {
                text = DateUtil.getTimeToNowString(getContext(), minutes, (int) newVal);
            }
            if (timePrefix != null) {
                text = timePrefix + text;
            }
        }

        // With disableOnTimeEnd off, the view stays enabled. With it on, an ended timer disables
        // the view, and a later base in the future enables it again.
        setEnabled(disableOnTimeEnd ? !blnEnded : true);

        if(blnEnded){
            // Runs on every update at or past the end, so each repeated setBase with a past time
            // calls the stopped listener again.
            stop();
            if(onChronometerStatusListener  != null){
                onChronometerStatusListener.onChronometerStopped(this);
            }
        }

        setText(text);
    }

    private int getLeftMinutes(long newValSecs) {
        return (int) TimeUnit.MINUTES.convert(newValSecs, TimeUnit.SECONDS);
    }


    private void updateRunning() {
        boolean running = isVisible && isStarted;
        if (running != isRunning) {
            if (running) {
                updateText(SystemClock.elapsedRealtime());
                // If updateText just ended the timer, its stop call cleared isStarted. This
                // returns before posting a tick, leaving isRunning false and sending no status
                // change.
                if (!isStarted) {
                    return;
                }
                postDelayed(tickRunnable, getNextUpdateTime(SystemClock.elapsedRealtime()));
            } else {
                removeCallbacks(tickRunnable);
            }
            isRunning = running;
            dispatchChronometerStatus();
        }
    }

    /**
     * Sends a call to the ChronometerTick Listener
     */
    void dispatchChronometerTick() {
        if (onChronometerTickListener != null) {
            onChronometerTickListener.onChronometerTick(this);
        }
    }

    /**
     * Sends a call to the ChronometerStatus Listener
     */
    void dispatchChronometerStatus() {
        if (onChronometerStatusListener != null) {
            onChronometerStatusListener.onChronometerChange(this);
        }
    }
}
