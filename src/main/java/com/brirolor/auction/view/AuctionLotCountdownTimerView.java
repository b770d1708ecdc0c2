/*
 * Sets how often an auction lot's countdown label refreshes. It keeps the base timer's text logic
 * and changes only the delay between ticks.
 */
package com.brirolor.auction.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.concurrent.TimeUnit;

public class AuctionLotCountdownTimerView extends TimeLeftMeter {

    public AuctionLotCountdownTimerView(Context context) {
        super(context);
    }

    public AuctionLotCountdownTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AuctionLotCountdownTimerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    long getNextUpdateTime(long now) {
        long leftSecs = getSecondsLeft(now);
        // With 150 s left the delay is 60 s, so the next tick lands near 90 s left. At 121 s or
        // less the delay drops to one second.
        long millis =  leftSecs > 121 //если осталось больше двух минут - то обновляем каждую минуту
                ? TimeUnit.MINUTES.toMillis(1)
                : TimeUnit.SECONDS.toMillis(1);   // иначе - каждую секунду

        return millis;
    }

}
