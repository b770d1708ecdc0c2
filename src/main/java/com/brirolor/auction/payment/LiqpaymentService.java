/*
 * Tracks one pending account top-up payment across separate service calls. Starting a payment
 * stores the order id and start time in default SharedPreferences, posts an ongoing progress
 * notification and arms a repeating ten-second alarm. Each status check reads the stored order id
 * and asks KlumbaApiClient_ for the payment status with a blocking request. Once the payment is
 * reported as paid, the check swaps the notification for a completed one, clears the id and
 * cancels the alarm. Tapping the notification runs the check again, and dismissing a non-ongoing
 * notification stops checks. A stored order id of -1 means no payment is being tracked.
 */
package com.brirolor.auction.payment;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.brirolor.auction.R;
import com.brirolor.auction.network.KlumbaApiClient_;
import com.brirolor.auction.network.model.PaymentStatusData;
import com.brirolor.auction.network.responce.GenericAnswer;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.EIntentService;
import org.androidannotations.annotations.ServiceAction;
import org.androidannotations.api.support.app.AbstractIntentService;

import retrofit2.Response;

import timber.log.Timber;

@EIntentService
public class LiqpaymentService extends AbstractIntentService {

    /**
     * These are the results of getPaymentStatus, and onCheckCurrentPayment acts only on
     * PAYMENT_STATUS_PAYED, so both UNKNOWN and NOT_PAYED leave the alarm-driven checks running.
     */
    public static final int PAYMENT_STATUS_UNKNOWN = 1;
    public static final int PAYMENT_STATUS_NOT_PAYED = 2;
    public static final int PAYMENT_STATUS_PAYED = 3;

    public LiqpaymentService() {
        super(LiqpaymentService.class.getSimpleName());
    }


    @ServiceAction
    public void onPaymentStarted(long orderId) {
        Timber.d("onPaymentStarted() called with: orderId = [%s]", orderId);
        // An order id that is already stored is kept, so a second start while one payment is
        // tracked does not move checks to the new order, though the start time is still reset.
        long currentOrderId = getCurrentOrderId();
        if (currentOrderId == -1) {
            setCurrentOrderId(orderId);
        }
        setPaymentStartTime(System.currentTimeMillis());
        // The notification is shown as ongoing, so the user cannot swipe it away until a later
        // click rebuilds it as dismissable.
        showProgressNotification(orderId, true);
        scheduleAlarm();
    }

    @ServiceAction
    public void onPaymentCompleted(long orderId) {
        Timber.d("onPaymentCompleted() called with: orderId = [%s]", orderId);
        getCurrentOrderId();
        // This reuses the tag and id of the progress notification, so it replaces that
        // notification instead of adding a second one.
        showCompletedNotification(orderId);
        // Clearing the id makes any later onCheckCurrentPayment, for example from an alarm still
        // in flight, return early.
        setCurrentOrderId(-1);
        cancelAlarm();
        stopSelf();
    }

    @ServiceAction
    public void onNotificationClick(long orderId) {
        Timber.d("onNotificationClick() called with: orderId = [%s]", orderId);
        // If no start time is stored, the start is taken as now, so the elapsed time is zero and
        // the notification stays ongoing.
        if (getPaymentStartTime() == -1) {
            setPaymentStartTime(System.currentTimeMillis());
        }
        // TimeUnit.convert truncates, so 20 min 59 s gives 20, which fails the check below, while
        // 21 min gives 21, which passes it.
        final long timeSinceStartMin = TimeUnit.MINUTES.convert(System.currentTimeMillis() - getPaymentStartTime(), TimeUnit.MILLISECONDS);
        // after 20 minutes the progress notification becomes dismissable
        if (timeSinceStartMin > 20) {
            // The notification is rebuilt without the ongoing flag and with a delete intent, so
            // swiping it away sends onStopChecks.
            showProgressNotification(orderId, false);
        }
        onCheckCurrentPayment();
    }

    @ServiceAction
    public void onStopChecks() {
        // This is reached from the notification's delete intent, and it stops tracking without
        // showing a completed notification.
        setCurrentOrderId(-1);
        cancelAlarm();
        stopSelf();
    }

    @ServiceAction
    public void onCheckCurrentPayment() {
        Timber.d("onCheckCurrentPayment: ");
        final long orderId = getCurrentOrderId();
        if (orderId == -1) {
            return;
        }
        setNotificationText("проверяем статус");
        // A failed request yields UNKNOWN, which is handled like not paid, so tracking continues
        // until a later check or a stop.
        final int paymentStatus = getPaymentStatus(orderId);
        if (paymentStatus == PAYMENT_STATUS_PAYED) {
            onPaymentCompleted(orderId);
        } else {
            setNotificationText("ждём подтверждения от банка");
        }

    }

    void setNotificationText(String s) {
        Timber.d("setNotificationText() called with: text = [%s]", s);
    }

    void showProgressNotification(long orderId, boolean isOngoing) {
        Timber.d("showProgressNotification() called with: orderId = [%s]", orderId);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_status_bar_notification)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                        .setAutoCancel(false)
                        .setWhen(System.currentTimeMillis())
                        .setShowWhen(true)
                        .setOngoing(isOngoing);
        // Only the dismissable form gets a delete intent, which maps a swipe to onStopChecks.
        if (!isOngoing) {
            mBuilder.setDeleteIntent(getDeleteIntent());
        }

        mBuilder.setContentIntent(getClickIntent(orderId));
        mBuilder.setContentText("Ожидаем подтверждения вашего платежа от банка");
        mBuilder.setContentTitle("Пополнение счёта");
        // A max of zero with indeterminate set to true shows a progress bar with no fixed end.
        mBuilder.setProgress(0, 0, true);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        int defaults = Notification.DEFAULT_ALL;
        mBuilder.setSound(defaultSoundUri)
                .setDefaults(defaults);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The null tag and id -5 are shared with showCompletedNotification, so each call replaces
        // the notification posted before it.
        mNotificationManager.notify(null, -5, mBuilder.build());
    }

    void showCompletedNotification(long orderId) {
        Timber.d("showCompletedNotification() called with: orderId = [%s]", orderId);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_status_bar_notification)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                        .setWhen(System.currentTimeMillis())
                        .setShowWhen(true)
                        .setAutoCancel(true)
                        .setOngoing(false);
        // Dismissing the completed notification also sends onStopChecks, which clears the id,
        // already cleared, and cancels the alarm again.
        mBuilder.setDeleteIntent(getDeleteIntent());
        mBuilder.setContentIntent(getClickIntent(orderId));

        mBuilder.setContentTitle("Пополнение счёта");
        mBuilder.setContentText("Платёж подтверждён, деньги зачислены");
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        int defaults = Notification.DEFAULT_ALL;
        mBuilder.setSound(defaultSoundUri)
                .setDefaults(defaults);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.notify(null, -5, mBuilder.build());

    }


    PendingIntent getClickIntent(long orderId) {
        Timber.d("getClickIntent() called with: orderId = [%s]", orderId);
        Intent intent = LiqpaymentService_.intent(this)
                .onNotificationClick(orderId).get();
        // Request code 0 is shared with getDeleteIntent, but the two intents differ in action, so
        // the system keeps them as separate PendingIntents, and FLAG_UPDATE_CURRENT refreshes the
        // orderId extra when one is reused.
        return PendingIntent.getService(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    PendingIntent getDeleteIntent() {
        return PendingIntent.getService(this, 0, LiqpaymentService_.intent(this).onStopChecks().get(),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }


    int getPaymentStatus(long orderId) {
        Timber.d("getPaymentStatus() called with: orderId = [%s]", orderId);
        try {
            Response<GenericAnswer<PaymentStatusData>> req = KlumbaApiClient_.getInstance_(this)
                    .get()
                    .getPaymentStatusBlocking(orderId)
                    .execute();
            if (req != null && req.isSuccessful()) {
                Timber.d("getPaymentStatus: %s", req.body());
                // A data status of 1 maps to PAYED, and any other value maps to NOT_PAYED.
                return req.body().getData().status == 1 ? PAYMENT_STATUS_PAYED : PAYMENT_STATUS_NOT_PAYED;
            }
        } catch (IOException e) {
            Timber.e(e, "getPaymentStatus: order id %d", orderId);
        }
        // This is reached on an IOException, a null response or an unsuccessful response.
        return PAYMENT_STATUS_UNKNOWN;
    }


    void setPaymentStartTime(long timeMillis) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // apply writes to disk asynchronously, but reads of these preferences in the same process
        // see the new value at once.
        prefs.edit().putLong("payment_order_timestamp", timeMillis).apply();
    }

    long getPaymentStartTime() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        return prefs.getLong("payment_order_timestamp", -1);
    }

    void setCurrentOrderId(long orderId) {
        Timber.d("setCurrentOrderId() called with: orderId = [%s]", orderId);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.edit().putLong("payment_order_id", orderId).apply();
    }

    long getCurrentOrderId() {
        Timber.d("getCurrentOrderId: ");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        return prefs.getLong("payment_order_id", -1);
    }

    void scheduleAlarm() {
        Timber.d("scheduleAlarm: ");
        Intent intent = new Intent(getApplicationContext(), LiqpayAlarmReceiver.class);
        // The request code and the intent must match those in cancelAlarm, because cancel finds
        // the alarm through an equal PendingIntent.
        PendingIntent pIntent = PendingIntent.getBroadcast(this, 1337, intent, PendingIntent.FLAG_UPDATE_CURRENT);


        // Ten seconds become 10000 ms, used as both the first delay and the repeat period, and
        // setInexactRepeating lets the system shift the actual firings.
        long interval = TimeUnit.MILLISECONDS.convert(10, TimeUnit.SECONDS);
        Timber.d("scheduleAlarm: interval %d", interval);
        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, interval, pIntent);
    }

    void cancelAlarm() {
        Timber.d("cancelAlarm: ");
        Intent intent = new Intent(getApplicationContext(), LiqpayAlarmReceiver.class);
        PendingIntent pIntent = PendingIntent.getBroadcast(this, 1337, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(pIntent);
    }
}
