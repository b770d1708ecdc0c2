/*
 * Subclass of SendCommentService that assigns the injected clients and turns intents into calls to
 * sendComment or sendBid. IntentBuilder_ writes an action name and a Parcelable AuctionComment
 * extra under the keys declared here, and onHandleIntent reads them back by the same keys, so
 * builder and handler must stay in step.
 */
package com.brirolor.auction.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brirolor.auction.db.KlumbaDBClient_;
import com.brirolor.auction.network.KlumbaApiClient_;
import com.brirolor.auction.network.model.AuctionComment;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class SendCommentService_
        extends SendCommentService
{
    public final static String ACTION_SEND_COMMENT = "sendComment";

    public final static String OUT_COMMENT_EXTRA = "outComment";

    public final static String ACTION_SEND_BID = "sendBid";

    public final static String OUT_BID_EXTRA = "outBid";

    public static SendCommentService_.IntentBuilder_ intent(Context context) {
        return new SendCommentService_.IntentBuilder_(context);
    }

    private void init_() {
        apiClient = KlumbaApiClient_.getInstance_(this);
        dbClient = KlumbaDBClient_.getInstance_(this);
    }

    @Override
    public void onCreate() {
        // init_ runs before super.onCreate so apiClient and dbClient are set before the base class
        // begins handling intents.
        init_();
        super.onCreate();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        String action = intent.getAction();
        // Intents with an unknown action, or a known action without any extras, are dropped
        // without a call or an event.
        if (ACTION_SEND_COMMENT.equals(action)) {
            Bundle extras_ = intent.getExtras();
            if (extras_ == null) {
                return ;
            }
            AuctionComment outComment = ((AuctionComment) extras_.getParcelable(OUT_COMMENT_EXTRA));
            super.sendComment(outComment);
            return ;
        }
        if (ACTION_SEND_BID.equals(action)) {
            Bundle extras_ = intent.getExtras();
            if (extras_ == null) {
                return ;
            }
            AuctionComment outBid = ((AuctionComment) extras_.getParcelable(OUT_BID_EXTRA));
            super.sendBid(outBid);
            return ;
        }
    }

    public static class IntentBuilder_
            extends ServiceIntentBuilder<SendCommentService_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, SendCommentService_.class);
        }

        /**
         * Sets the comment action and stores the comment under OUT_COMMENT_EXTRA, returning the
         * builder so calls can be chained.
         */
        public SendCommentService_.IntentBuilder_ sendComment(AuctionComment outComment) {
            super.action(ACTION_SEND_COMMENT);
            super.extra(OUT_COMMENT_EXTRA, outComment);
            return this;
        }

        /**
         * Same as sendComment above but with the bid action and the OUT_BID_EXTRA key.
         */
        public SendCommentService_.IntentBuilder_ sendBid(AuctionComment outBid) {
            super.action(ACTION_SEND_BID);
            super.extra(OUT_BID_EXTRA, outBid);
            return this;
        }

    }

}
