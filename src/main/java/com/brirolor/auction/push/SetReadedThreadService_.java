package com.brirolor.auction.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brirolor.auction.db.KlumbaDBClient_;
import com.brirolor.auction.network.KlumbaApiClient_;
import com.brirolor.auction.network.model.ConversationThread;

import org.androidannotations.api.builder.ServiceIntentBuilder;

/**
 * Subclass that wires the beans and unpacks the thread extra for setReaded.
 */
public final class SetReadedThreadService_
        extends SetReadedThreadService
{
    public final static String ACTION_SET_READED = "setReaded";

    public final static String THREAD_EXTRA = "thread";

    public static SetReadedThreadService_.IntentBuilder_ intent(Context context) {
        return new SetReadedThreadService_.IntentBuilder_(context);
    }

    private void init_() {
        apiClient = KlumbaApiClient_.getInstance_(this);
        dbClient = KlumbaDBClient_.getInstance_(this);
    }

    @Override
    public void onCreate() {
        init_();
        super.onCreate();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        String action = intent.getAction();
        if (ACTION_SET_READED.equals(action)) {
            Bundle extras_ = intent.getExtras();
            if (extras_ == null) {
                return ;
            }
            ConversationThread thread = ((ConversationThread) extras_.getParcelable(THREAD_EXTRA));
            super.setReaded(thread);
            return ;
        }
    }

    public static class IntentBuilder_
            extends ServiceIntentBuilder<SetReadedThreadService_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, SetReadedThreadService_.class);
        }

        public SetReadedThreadService_.IntentBuilder_ setReaded(ConversationThread thread) {
            super.action(ACTION_SET_READED);
            super.extra(THREAD_EXTRA, thread);
            return this;
        }

    }

}
