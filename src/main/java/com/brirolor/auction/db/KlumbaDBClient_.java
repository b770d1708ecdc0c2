/*
 * Holds the single KlumbaDBClient instance. It is built with the application context on the first
 * getInstance_ call and reused afterwards.
 */
package com.brirolor.auction.db;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class KlumbaDBClient_
    extends KlumbaDBClient
{

    private static KlumbaDBClient_ instance_;
    private Context context_;

    private KlumbaDBClient_(Context context) {
        super(context);
        context_ = context;
    }

    public static KlumbaDBClient_ getInstance_(Context context) {
        if (instance_ == null) {
            // The view-change notifier is cleared while the client is constructed and initialised,
            // then the previous one is put back.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new KlumbaDBClient_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
