package com.brirolor.auction.push.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.brirolor.auction.network.KlumbaApiClient_;
import com.brirolor.pushstub.PushStub;

import timber.log.Timber;

/**
 * Sends this install's push token to the server on a worker thread.
 */
public class FCMRegisterService extends IntentService {

    public FCMRegisterService() {
        super("FCMRegisterService");
    }

    public static void registerInFCM(Context context) {
        context.startService(new Intent(context, FCMRegisterService.class));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String token = PushStub.getToken(this);
        try {
            KlumbaApiClient_.getInstance_(this).get().setGCMTokenBlocking(token).execute();
        } catch (Exception e) {
            Timber.e(e, "registerInFCM: token not sent");
        }
    }
}
