/*
 * Extends the upload service to wire its API client and turn intents into uploads: IntentBuilder_
 * builds an intent with the "uploadPhoto" action and the file under "image", and onHandleIntent
 * reads them back and calls uploadPhoto on the worker thread.
 */
package com.brirolor.auction.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brirolor.auction.network.KlumbaApiClient_;

import java.io.File;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class LotAddImageService_
    extends LotAddImageService
{

    @Override
    public void onCreate() {
        // The client is assigned before super.onCreate, so it is set before the base class
        // registers for events and before any intent is handled.
        init_();
        super.onCreate();
    }

    private void init_() {
        apiClient = KlumbaApiClient_.getInstance_(this);
    }

    public static LotAddImageService_.IntentBuilder_ intent(Context context) {
        return new LotAddImageService_.IntentBuilder_(context);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        final String action_ = intent.getAction();
        // Intents with any other action, or with no extras bundle, are ignored without an error.
        if (ACTION_UPLOAD_PHOTO.equals(action_)) {
            final Bundle extras_ = intent.getExtras();
            if (extras_!= null) {
                // If the bundle lacks the "image" key, this is null and uploadPhoto still runs
                // with it.
                final File image = ((File) extras_.getSerializable("image"));
                {
                    super.uploadPhoto(image);
                }
            }
        }
    }

    public static class IntentBuilder_
        extends ServiceIntentBuilder<LotAddImageService_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, LotAddImageService_.class);
        }

        public LotAddImageService_.IntentBuilder_ uploadPhoto(File image) {
            // The action and key set here must match ACTION_UPLOAD_PHOTO and IMAGE_EXTRA, which
            // onHandleIntent checks.
            action("uploadPhoto");
            super.extra("image", image);
            return this;
        }

    }

    public static final String ACTION_UPLOAD_PHOTO = "uploadPhoto";
    public static final String IMAGE_EXTRA = "image";

}
