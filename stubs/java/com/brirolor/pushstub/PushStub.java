// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging), not served by the
// registry for a support-library app: only what the app's push classes need, a token for this
// install and delivery of a data message to the app's receiving service.
package com.brirolor.pushstub;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import java.util.Map;
import java.util.UUID;

public class PushStub {

    /**
     * The receiving service declares this action in its intent-filter.
     */
    public static final String ACTION_MESSAGE = "com.brirolor.pushstub.MESSAGE";

    private static final String PREF_TOKEN = "pushstub_token";

    /**
     * The install's token: made once, then kept in default shared preferences.
     */
    public static synchronized String getToken(Context context) {
        String token = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_TOKEN, token).apply();
        }
        return token;
    }

    /**
     * Hands a data message (key to string value) to the app's receiving service as string extras.
     */
    public static void deliver(Context context, Map<String, String> data) {
        Intent intent = new Intent(ACTION_MESSAGE).setPackage(context.getPackageName());
        for (Map.Entry<String, String> entry : data.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        context.startService(intent);
    }
}
