/*
 * Subclass of SendMessageService that sets its clients in onCreate and maps the sendMessage action
 * onto the action method. IntentBuilder_ stores the Parcelable Message and two long ids under the
 * keys declared here, and onHandleIntent reads them back by the same keys.
 */
package com.brirolor.auction.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brirolor.auction.db.KlumbaDBClient_;
import com.brirolor.auction.network.KlumbaApiClient_;
import com.brirolor.auction.network.model.Message;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class SendMessageService_
        extends SendMessageService
{
    public final static String ACTION_SEND_MESSAGE = "sendMessage";

    public final static String OUT_MESSAGE_EXTRA = "outMessage";
    public final static String LAST_MESSAGE_ID_EXTRA = "lastMessageId";
    public final static String TARGET_USER_ID_EXTRA = "targetUserId";

    public static SendMessageService_.IntentBuilder_ intent(Context context) {
        return new SendMessageService_.IntentBuilder_(context);
    }

    private void init_() {
        apiClient = KlumbaApiClient_.getInstance_(this);
        dbClient = KlumbaDBClient_.getInstance_(this);
    }

    @Override
    public void onCreate() {
        // init_ runs first so apiClient and dbClient are set before the base onCreate.
        init_();
        super.onCreate();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        String action = intent.getAction();
        if (ACTION_SEND_MESSAGE.equals(action)) {
            Bundle extras_ = intent.getExtras();
            if (extras_ == null) {
                return ;
            }
            Message outMessage = ((Message) extras_.getParcelable(OUT_MESSAGE_EXTRA));
            long lastMessageId = extras_.getLong(LAST_MESSAGE_ID_EXTRA);
            // getLong returns 0 for a missing key, so an intent without targetUserId sends 0 as
            // the target, and one without any extras is dropped.
            long targetUserId = extras_.getLong(TARGET_USER_ID_EXTRA);
            super.sendMessage(outMessage, lastMessageId, targetUserId);
            return ;
        }
    }

    public static class IntentBuilder_
            extends ServiceIntentBuilder<SendMessageService_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, SendMessageService_.class);
        }

        /**
         * Sets the action and all three extras; targetUserId is only used when the message's
         * threadId is 0.
         */
        public SendMessageService_.IntentBuilder_ sendMessage(Message outMessage, long lastMessageId, long targetUserId) {
            super.action(ACTION_SEND_MESSAGE);
            super.extra(OUT_MESSAGE_EXTRA, outMessage);
            super.extra(LAST_MESSAGE_ID_EXTRA, lastMessageId);
            super.extra(TARGET_USER_ID_EXTRA, targetUserId);
            return this;
        }

    }

}
