/*
 * Logs whether the device has an active connection each time a broadcast is received; it only
 * reads the current network state and keeps nothing.
 */
package com.brirolor.auction.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import timber.log.Timber;

public class ConnectivityChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conn.getActiveNetworkInfo();

        // A missing active network counts as not connected, so the null check comes first; a
        // network still connecting already counts as connected.
        boolean connected = networkInfo != null && networkInfo.isConnectedOrConnecting();

        if(connected) {
            Timber.d("onReceive: CONNECTED");
        } else {
            Timber.d("onReceive: NOT CONNECTED");
        }
    }
}
