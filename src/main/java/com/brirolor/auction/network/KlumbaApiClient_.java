/*
 * Keeps one lazily built KlumbaApiClient_ in a static field, created from the application context
 * so no activity is held; later calls return that instance and ignore their context argument.
 */
package com.brirolor.auction.network;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class KlumbaApiClient_ extends KlumbaApiClient {

    private Context context_;
    private static KlumbaApiClient_ instance_;

    private KlumbaApiClient_(Context context) {
        super(context);
        context_ = context;
    }

    public static KlumbaApiClient_ getInstance_(Context context) {
        if (instance_ == null) {
            // The view-change notifier is set to null while the instance is built and initialized,
            // then the previous notifier is restored.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new KlumbaApiClient_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
