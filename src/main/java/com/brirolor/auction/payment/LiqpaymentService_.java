/*
 * Routes each incoming intent to the matching LiqpaymentService action by its action string, and
 * supplies a fluent builder that produces such intents. Actions that carry an order id read it
 * from the orderId extra, and if the intent has no extras at all that action is skipped. An
 * unrecognised action does nothing beyond the base handling. The builder sets the action and,
 * where needed, the extra, and getClickIntent and getDeleteIntent wrap its get() result in
 * PendingIntents.
 */
package com.brirolor.auction.payment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class LiqpaymentService_
    extends LiqpaymentService
{

    /**
     * These strings link the builder to onHandleIntent, so an intent only dispatches when both
     * sides use the same value.
     */
    public final static String ACTION_ON_PAYMENT_STARTED = "onPaymentStarted";
    public final static String ACTION_ON_PAYMENT_COMPLETED = "onPaymentCompleted";
    public final static String ACTION_ON_NOTIFICATION_CLICK = "onNotificationClick";
    public final static String ACTION_ON_STOP_CHECKS = "onStopChecks";
    public final static String ACTION_ON_CHECK_CURRENT_PAYMENT = "onCheckCurrentPayment";
    public final static String ORDER_ID_EXTRA = "orderId";

    @Override
    public void onHandleIntent(Intent intent) {
        // Base handling runs first, before the action is dispatched.
        super.onHandleIntent(intent);
        String action = intent.getAction();
        if (ACTION_ON_PAYMENT_STARTED.equals(action)) {
            final Bundle extras_ = intent.getExtras();
            if (extras_!= null) {
                // getLong returns 0 when the bundle exists but lacks the key, so a missing extra
                // dispatches order id 0.
                long orderId = extras_.getLong(ORDER_ID_EXTRA);
                super.onPaymentStarted(orderId);
            }
        } else {
            if (ACTION_ON_PAYMENT_COMPLETED.equals(action)) {
                final Bundle extras_ = intent.getExtras();
                if (extras_!= null) {
                    long orderId = extras_.getLong(ORDER_ID_EXTRA);
                    super.onPaymentCompleted(orderId);
                }
            } else {
                if (ACTION_ON_NOTIFICATION_CLICK.equals(action)) {
                    final Bundle extras_ = intent.getExtras();
                    if (extras_!= null) {
                        long orderId = extras_.getLong(ORDER_ID_EXTRA);
                        super.onNotificationClick(orderId);
                    }
                } else {
                    if (ACTION_ON_STOP_CHECKS.equals(action)) {
                        // The stop and check actions need no extras, so they run even when the
                        // intent carries none.
                        super.onStopChecks();
                    } else {
                        if (ACTION_ON_CHECK_CURRENT_PAYMENT.equals(action)) {
                            super.onCheckCurrentPayment();
                        }
                    }
                }
            }
        }
    }

    public static LiqpaymentService_.IntentBuilder_ intent(Context context) {
        return new LiqpaymentService_.IntentBuilder_(context);
    }

    public static class IntentBuilder_
        extends ServiceIntentBuilder<LiqpaymentService_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            // The intent targets this subclass, so it reaches the dispatching onHandleIntent
            // above.
            super(context, LiqpaymentService_.class);
        }

        public LiqpaymentService_.IntentBuilder_ onPaymentStarted(long orderId) {
            // Each builder method overwrites the action, so chaining two methods keeps the last
            // action along with any orderId extra set earlier.
            action(ACTION_ON_PAYMENT_STARTED);
            super.extra(ORDER_ID_EXTRA, orderId);
            return this;
        }

        public LiqpaymentService_.IntentBuilder_ onPaymentCompleted(long orderId) {
            action(ACTION_ON_PAYMENT_COMPLETED);
            super.extra(ORDER_ID_EXTRA, orderId);
            return this;
        }

        public LiqpaymentService_.IntentBuilder_ onNotificationClick(long orderId) {
            action(ACTION_ON_NOTIFICATION_CLICK);
            super.extra(ORDER_ID_EXTRA, orderId);
            return this;
        }

        public LiqpaymentService_.IntentBuilder_ onStopChecks() {
            action(ACTION_ON_STOP_CHECKS);
            return this;
        }

        public LiqpaymentService_.IntentBuilder_ onCheckCurrentPayment() {
            action(ACTION_ON_CHECK_CURRENT_PAYMENT);
            return this;
        }

    }

}
