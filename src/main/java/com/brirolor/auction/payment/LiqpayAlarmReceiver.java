package com.brirolor.auction.payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Fired by the repeating alarm of LiqpaymentService; asks it to check the pending payment.
 */
public class LiqpayAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LiqpaymentService_.intent(context).onCheckCurrentPayment().start();
    }
}
