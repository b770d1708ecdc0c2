package com.brirolor.auction.service;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Process-wide single instance. Later calls return the first instance and ignore the context they
 * pass.
 */
public final class MqttBusController_ extends MqttBusController {

    private Context context_;
    private static MqttBusController_ instance_;

    private MqttBusController_(Context context) {
        context_ = context;
    }

    public static MqttBusController_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new MqttBusController_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
