/*
 * Subclass of SendImageMessageService that sets its clients in onCreate and maps the
 * sendImageMessage action onto the action method. The builder stores the File as a Serializable
 * extra and the two ids as longs under the keys declared here, and onHandleIntent reads them back
 * by the same keys.
 */
package com.brirolor.auction.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brirolor.auction.db.KlumbaDBClient_;
import com.brirolor.auction.network.KlumbaApiClient_;

import java.io.File;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class SendImageMessageService_
        extends SendImageMessageService
{
    public final static String ACTION_SEND_IMAGE_MESSAGE = "sendImageMessage";

    public final static String IMAGE_EXTRA = "image";
    public final static String THREAD_ID_EXTRA = "threadId";
    public final static String LAST_MESSAGE_ID_EXTRA = "lastMessageId";

    public static SendImageMessageService_.IntentBuilder_ intent(Context context) {
        return new SendImageMessageService_.IntentBuilder_(context);
    }

    private void init_() {
        apiClient = KlumbaApiClient_.getInstance_(this);
        dbClient = KlumbaDBClient_.getInstance_(this);
    }

    @Override
    public void onCreate() {
        // init_ comes first so both beans are set before the base onCreate runs.
        init_();
        super.onCreate();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        String action = intent.getAction();
        if (ACTION_SEND_IMAGE_MESSAGE.equals(action)) {
            Bundle extras_ = intent.getExtras();
            // Without extras the intent is dropped; a long missing from the bundle reads as 0, so
            // an absent lastMessageId goes to the server as 0.
            if (extras_ == null) {
                return ;
            }
            File image = ((File) extras_.getSerializable(IMAGE_EXTRA));
            long threadId = extras_.getLong(THREAD_ID_EXTRA);
            long lastMessageId = extras_.getLong(LAST_MESSAGE_ID_EXTRA);
            super.sendImageMessage(image, threadId, lastMessageId);
            return ;
        }
    }

    public static class IntentBuilder_
            extends ServiceIntentBuilder<SendImageMessageService_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, SendImageMessageService_.class);
        }

        /**
         * Sets the action and all three extras, returning the builder for chaining.
         */
        public SendImageMessageService_.IntentBuilder_ sendImageMessage(File image, long threadId, long lastMessageId) {
            super.action(ACTION_SEND_IMAGE_MESSAGE);
            super.extra(IMAGE_EXTRA, image);
            super.extra(THREAD_ID_EXTRA, threadId);
            super.extra(LAST_MESSAGE_ID_EXTRA, lastMessageId);
            return this;
        }

    }

}
