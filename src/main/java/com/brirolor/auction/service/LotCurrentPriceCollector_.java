package com.brirolor.auction.service;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Process-wide single instance. Later calls return the first instance and ignore the context they
 * pass.
 */
public final class LotCurrentPriceCollector_ extends LotCurrentPriceCollector {

    private Context context_;
    private static LotCurrentPriceCollector_ instance_;

    private LotCurrentPriceCollector_(Context context) {
        context_ = context;
    }

    public static LotCurrentPriceCollector_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new LotCurrentPriceCollector_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
