/*
 * Builds and posts the app's system notifications for chat messages, auction events, order status
 * changes, server-pushed custom notifications and completed payments. Message and event
 * notifications build up over time. New items are appended to the pending_notification table, and
 * the whole pending list of that kind is read back. The list is rendered as one notification under
 * a fixed negative id and then rewritten to the table. Rows whose user_id is -100 are events, and
 * every other row counts as a message. A grouped notification's delete intent reaches
 * NotificationDismissedReceiver, which clears those pending rows so the next notification starts
 * from an empty list.
 */
package com.brirolor.auction.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;

import com.brirolor.auction.Application;
import com.brirolor.auction.R;
import com.brirolor.auction.activity.LotActivity_;
import com.brirolor.auction.activity.MainActivity_;
import com.brirolor.auction.activity.StartActivity;
import com.brirolor.auction.analytic.Analytics;
import com.brirolor.auction.db.KlumbaDBClient;
import com.brirolor.auction.network.model.Event;
import com.brirolor.auction.network.model.Message;
import com.brirolor.auction.network.model.PendingNotification;
import com.brirolor.auction.push.mqtt.OrderStatusChanged;
import com.brirolor.auction.util.SettingsController;
import com.pushtorefresh.storio.sqlite.queries.DeleteQuery;
import com.pushtorefresh.storio.sqlite.queries.Query;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import timber.log.Timber;

public class NotificationController {

    /**
     * Extra keys for the dismissal broadcast. The receiver reads only the type key; the id key
     * carries a long thread id or event notification id.
     */
    public static final String NOTIFICATION_ID_KEY = "brirolor.NotificationId";
    public static final String NOTIFICATION_TYPE_KEY = "brirolor.NotificationType";

    /**
     * Fixed notification ids, so each new message, custom, event or payment notification replaces
     * the previous one of its kind. The message and event values also serve as the type extra in
     * dismissal intents. Order-change notifications use the thread id instead.
     */
    public static final int NOTIF_ID_MESSAGE = -1;
    public static final int NOTIF_ID_CUSTOM = -2;
    public static final int NOTIF_ID_ORDER_CHANGED = -3;
    public static final int NOTIF_ID_EVENT = -4;
    public static final int NOTIF_ID_PAYMENT = -5;

    // write list to db
    private static void savePendingNotif(KlumbaDBClient dbc, @NonNull List<PendingNotification> newNotif) {
        // The first entry decides which kind of rows to wipe, so the list must be non-empty and
        // hold one kind only. Existing rows of that kind are deleted and the given list is written
        // in their place, so the table mirrors what is shown.
        if (newNotif.get(0).userId == PendingNotification.EVENT_USER_ID) {
            clearPendingEvents(dbc);
        } else {
            clearPendingMessages(dbc);
        }
        dbc.db()
                .put()
                .objects(newNotif)
                .prepare()
                .executeAsBlocking();
    }

    /**
     * Removes the pending rows of every message thread, using a database client it opens and
     * closes itself.
     */
    public static void clearPendingMessages(Context context) {
        clearPendingMessages(context, -1);
    }

    /**
     * Uses a short-lived client: deletes all event rows, then closes the database; a close failure
     * is only printed.
     */
    public static void clearPendingEvents(Context context) {
        KlumbaDBClient dbClient = new KlumbaDBClient(context);
        clearPendingEvents(dbClient);
        try {
            dbClient.db().close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void clearPendingMessages(Context context, long threadId) {
        KlumbaDBClient dbClient = new KlumbaDBClient(context);
        clearPendingMessages(dbClient, threadId);
        try {
            dbClient.db().close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void clearPendingMessages(KlumbaDBClient dbClient) {
        clearPendingMessages(dbClient, -1);
    }

    /**
     * A threadId of -1 selects all message threads; any other value narrows the delete. For
     * example, 42 gives the filter user_id!=-100 AND thread_id=42. Event rows are never touched.
     */
    public static void clearPendingMessages(KlumbaDBClient dbClient, long threadId) {
        DeleteQuery.CompleteBuilder deleteQueryBuilder = DeleteQuery
                .builder()
                .table("pending_notification");

        String whereString = "user_id!=-100";
        if(threadId != -1){
            whereString += " AND thread_id=" + threadId;
        }

        deleteQueryBuilder.where(whereString);
        dbClient.db()
                .delete()
                .byQuery(deleteQueryBuilder.build())
                .prepare()
                .executeAsBlocking();
    }

    public static void clearPendingEvents(KlumbaDBClient dbClient) {
        DeleteQuery.CompleteBuilder deleteQueryBuilder = DeleteQuery
                .builder()
                .table("pending_notification")
                .where("user_id=-100");
        dbClient.db()
                .delete()
                .byQuery(deleteQueryBuilder.build())
                .prepare()
                .executeAsBlocking();
    }

    /**
     * A threadId of -1 only cancels the visible message notification and leaves the pending rows
     * in place. Otherwise the thread's entries are dropped from the pending list. If none remain,
     * the rows are cleared and the notification cancelled. If some remain, they are stored back
     * and the notification is rebuilt from them. For example, pending threads 3, 3, 8 with
     * threadId 3 leave one entry and a single-message notification for thread 8.
     */
    public static void hideMessageNotification(Context context, KlumbaDBClient dbClient, long threadId){
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if(threadId == -1){
            mNotificationManager.cancel(null, NOTIF_ID_MESSAGE);
        } else {
            List<PendingNotification> pendN = getMessagePendingNotif(dbClient);

            Iterator<PendingNotification> iterator = pendN.iterator();
            while (iterator.hasNext()){
                PendingNotification p = iterator.next();
                if(p.threadId == threadId) {
                    iterator.remove();
                }
            }

            Timber.d("hideMessageNotification: pendN size " + pendN.size());

            if(pendN.size() == 0){
                clearPendingMessages(dbClient);
                mNotificationManager.cancel(null, NOTIF_ID_MESSAGE);
            } else {

                // The list is non-empty here, as savePendingNotif requires.
                savePendingNotif(dbClient, pendN);

                NotificationCompat.Builder mBuilder = createMessageNotifBuilder(context, pendN);

                // Reissued without the defaults and sound that are set when a message arrives.
                mNotificationManager.notify(null, NOTIF_ID_MESSAGE, mBuilder.build());
            }
        }
    }

    public static void hideEventsNotification(Context context){
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Only cancels the notification; the pending event rows are left in the table.
        mNotificationManager.cancel(null, NOTIF_ID_EVENT);
    }

    private static NotificationCompat.Builder createMessageNotifBuilder(Context context, @NonNull List<PendingNotification> allNotif){
        // The tap target is the shared thread when every entry belongs to one thread, and -1
        // otherwise. For example, threads 5, 5 give 5, while 5, 7 give -1 at the second entry.
        long threadId = -1;
        if(allNotif.size() > 0){
            threadId = allNotif.get(0).threadId;
        }
        for (PendingNotification notif : allNotif){
            if(notif.threadId != threadId){
                threadId = -1;
            }
        }
        Intent resultIntent = MainActivity_
                .intent(context)
                .fromNotification(true)
                .threadId(threadId)
                .get();

        NotificationCompat.Builder mBuilder = createBasicNotifBuilder(context, resultIntent);
        // A single message shows its author and text, and its delete intent carries that thread
        // id. Several messages become an inbox list of author:'text' lines under a plural count,
        // with a delete intent for thread -1.
        if (allNotif.size() == 1) {
            mBuilder.setContentTitle(allNotif.get(0).authorName)
                    .setContentText(allNotif.get(0).text)
                    .setDeleteIntent(createOnMessageDismissedIntent(context, allNotif.get(0).threadId));
        } else {
            Timber.d("createMessageNotifBuilder: multiple notif " + allNotif.size());
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.setBigContentTitle(context.getString(R.string.notification_message_group_title));
            for(PendingNotification notif : allNotif){
                inboxStyle.addLine(notif.authorName + ":'" + notif.text + "'");
            }
            mBuilder.setContentTitle(context.getResources().getString(R.string.app_name));
            mBuilder.setContentText(Application.getQuantityString(context, R.plurals.messages, allNotif.size()));
            mBuilder.setStyle(inboxStyle)
                    .setDeleteIntent(createOnMessageDismissedIntent(context, -1));
        }
        return mBuilder;
    }

    private static NotificationCompat.Builder createEventNotifBuilder(Context context, @NonNull List<PendingNotification> allNotif){
        Intent resultIntent = null;

        // Tapping opens the main screen on tab 2, unless a single event points at a lot.
        resultIntent = MainActivity_
                .intent(context)
                .fromNotification(true)
                .openTab(2)
                .get();

        NotificationCompat.Builder mBuilder = createBasicNotifBuilder(context, resultIntent);
        if (allNotif.size() == 1) {
            Timber.d("createEventNotifBuilder: single event");
            // A positive lot id replaces the content intent with one that opens that lot. Its
            // fixed request code 0 with FLAG_UPDATE_CURRENT means each such notification updates
            // the extras of the same PendingIntent.
            if(allNotif.get(0).lotId > 0){
                Intent clickintent = LotActivity_
                        .intent(context)
                        .auctionIteId(allNotif.get(0).lotId)
                        .get();
                PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, clickintent, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.setContentIntent(resultPendingIntent);
            }
            mBuilder.setContentTitle(context.getString(R.string.notification_event_title))
                    .setContentText(allNotif.get(0).text);

        } else {
            Timber.d("createEventNotifBuilder: multiple events");
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.setBigContentTitle(context.getString(R.string.notification_event_group_title));
            for(PendingNotification notif : allNotif){
                inboxStyle.addLine(notif.text);
            }
            mBuilder.setContentTitle(context.getResources().getString(R.string.app_name));
            mBuilder.setContentText(Application.getQuantityString(context, R.plurals.events, allNotif.size()));
            mBuilder.setStyle(inboxStyle);
        }
        // Set in both the single and grouped case, so dismissing either sends the event-type
        // broadcast.
        mBuilder.setDeleteIntent(createOnEventDismissedIntent(context, NOTIF_ID_EVENT));

        return mBuilder;
    }



    /**
     * Shared base for message, event and custom notifications: launcher large icon, current time,
     * auto-cancel on tap and a content intent for the given target.
     */
    private static NotificationCompat.Builder createBasicNotifBuilder(Context context, Intent intent){
        Bitmap btm = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_status_bar_notification)
                        .setLargeIcon(btm)
                        .setWhen(System.currentTimeMillis())
                        .setShowWhen(true)
                        // Dismiss the notification when it's tapped
                        .setAutoCancel(true);

        // The request code is taken from the whole intent, extras included, so notifications with
        // different targets keep their own PendingIntent instead of replacing each other's extras.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, intent.toUri(0).hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);

        return mBuilder;
    }

    // get current message notif list from db
    private static List<PendingNotification> getMessagePendingNotif(KlumbaDBClient dbc){
        // Returns a mutable ArrayList copy, which hideMessageNotification relies on when it
        // removes entries through an iterator.
        return new ArrayList<>(
                dbc.db()
                .get()
                .listOfObjects(PendingNotification.class)
                .withQuery(Query
                        .builder()
                        .table("pending_notification")
                        .where("user_id!=-100")
                        .build())
                .prepare()
                .executeAsBlocking());
    }

    // get current event notif list from db
    private static List<PendingNotification> getEventPendingNotif(KlumbaDBClient dbc){

        // Same read as for messages, but limited to rows with user_id -100.
        return new ArrayList<>(
                dbc.db()
                        .get()
                        .listOfObjects(PendingNotification.class)
                        .withQuery(Query
                                .builder()
                                .table("pending_notification")
                                .where("user_id=-100")
                                .build())
                        .prepare()
                        .executeAsBlocking());
    }

    // add to pending notifications list
    private static void addToPendingNotif(KlumbaDBClient dbc, List<PendingNotification> newNotif){

        // Appends rows without clearing anything; callers read the full list back right after.
        dbc.db()
                .put()
                .objects(newNotif)
                .prepare()
                .executeAsBlocking();

    }

    // show conversation message notification
    public static void showMessageNoification(Context context, KlumbaDBClient dbc, List<Message> messages){
        // Counted as displayed even when every message turns out muted and nothing is posted.
        Analytics.trackClick("cat_other", "notificationDisplayed", null);

        Timber.d("showMessageNoification() called with: messages = [%s]", messages);

        // generate list of new notifications
        List<PendingNotification> newNotif = new ArrayList<>();
        for (Message message : messages) {
            // Muted messages are skipped entirely and never stored. Sell messages get their text
            // replaced with the new-order string built from the sell title before conversion, so
            // that text is what both the notification and the table hold.
            if(!SettingsController.isMessageMuted(context, message)){
                if (message.isSellMessage()) {
                    message.text = context.getString(R.string.notification_new_order_text, message.sellTitle);
                }
                newNotif.add(new PendingNotification(message));
            }
        }

        if(newNotif.size() == 0) {
            return;
        }

        // New entries are stored first so the read that follows returns them together with any
        // still pending from earlier.
        addToPendingNotif(dbc, newNotif);

        List<PendingNotification> pendingNotif = getMessagePendingNotif(dbc);
        Timber.d("showMessageNoification: pending notif size " + pendingNotif.size());

        // The builder is created from the list before savePendingNotif rewrites the same rows.
        NotificationCompat.Builder mBuilder = createMessageNotifBuilder(context, pendingNotif);
        savePendingNotif(dbc, pendingNotif);

        // Only newly arrived messages get the default vibration, lights and sound; notifications
        // rebuilt in hideMessageNotification do not.
        mBuilder.setDefaults(Notification.DEFAULT_ALL)
                .setSound(getSound(context));

        // Gets an instance of the NotificationManager service
        NotificationManager mNotifyMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Builds the notification and issues it.
        mNotifyMgr.notify(null, NOTIF_ID_MESSAGE, mBuilder.build());
    }

    private static Uri getSound(Context context) {
        // The device's default notification tone, set in addition to the defaults flag.
        return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    }

    // show push notification based on it's content
    public static void showCustomNotification(Context context, CustomNotificationData notification) {

        Intent resultIntent = null;
        // action picks the tap target. 1 opens the start screen, 2 a view intent for the payload
        // as a URI, 3 the conversation whose id is the payload, and 4 the lot whose id is the
        // payload. Any other value posts nothing. For 3 and 4 the payload must parse as a long.
        if(notification.action == 1){
            resultIntent = new Intent(context, StartActivity.class);
        } else if(notification.action == 2){
            resultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(notification.payload));
        } else if (notification.action == 3){
            resultIntent = MainActivity_
                    .intent(context)
                    .fromNotification(false)
                    .threadId(Long.parseLong(notification.payload))
                    .get();
        } else if(notification.action == 4) {
            resultIntent = MainActivity_
                    .intent(context)
                    .fromNotification(false)
                    .lotId(Long.parseLong(notification.payload))
                    .get();
        } else {
            return;
        }

        NotificationCompat.Builder mBuilder = createBasicNotifBuilder(context, resultIntent);
        mBuilder.setContentTitle(notification.title)
                .setContentText(notification.text);

        // The big picture is tried only when the xhdpi URL is set; the URL actually used is chosen
        // below by screen density.
        if(notification.imageUrlXhdpi != null) {
            NotificationCompat.BigPictureStyle bigPictureNotification = new NotificationCompat.BigPictureStyle();
            bigPictureNotification
                    .setBigContentTitle(notification.title)
                    .setSummaryText(notification.text);

            String imageUrl;
            Resources resources = context.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            // Densities without a case of their own, such as DENSITY_420, fall back to the xhdpi
            // image.
            switch(metrics.densityDpi){
                case DisplayMetrics.DENSITY_MEDIUM:
                    imageUrl = notification.imageUrlMdpi;
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    imageUrl = notification.imageUrlHdpi;
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                    imageUrl = notification.imageUrlXhdpi;
                    break;
                case DisplayMetrics.DENSITY_XXHIGH:
                    imageUrl = notification.imageUrlXxhdpi;
                    break;
                case DisplayMetrics.DENSITY_XXXHIGH:
                    imageUrl = notification.imageUrlXxxhdpi;
                    break;
                default:
                    imageUrl = notification.imageUrlXhdpi;
            }

            Bitmap bmp = null;
            // The image is downloaded and decoded on the calling thread, which blocks until it
            // finishes. The stream is closed even if decoding throws.
            try {
                URL url = new URL(imageUrl);
                InputStream in = url.openConnection().getInputStream();
                try {
                    bmp = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // If the download fails or the data cannot be decoded, the notification is posted with
            // plain title and text.
            if(bmp != null){
                bigPictureNotification.bigPicture(bmp);
                mBuilder
                        .setStyle(bigPictureNotification);
            }
        }

        mBuilder.setDefaults(Notification.DEFAULT_ALL)
                .setSound(getSound(context));

        // Gets an instance of the NotificationManager service
        NotificationManager mNotifyMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Builds the notification and issues it.
        mNotifyMgr.notify(null, NOTIF_ID_CUSTOM, mBuilder.build());
    }

    // displaying events notification
    public static void showEventsNoification(Context context, KlumbaDBClient dbc, List<Event> eventList){

        // Muted events are removed from the caller's own list, so that list must be modifiable and
        // stays filtered afterwards.
        Iterator<Event> iterator = eventList.iterator();
        while (iterator.hasNext()){
            Event event = iterator.next();
            if(SettingsController.isEventsMuted(context, event)){
                iterator.remove();
            }
        }

        if(eventList.size() == 0){
            Timber.v("showEventsNoification: all events removed");
            return;
        }

        Timber.d("showEventsNoification:  called with: events = [%s]", eventList);

        // generate list of new notifications
        List<PendingNotification> newNotif = new ArrayList<>();
        for (Event event : eventList) {
                newNotif.add(new PendingNotification(event));
        }

        // Same sequence as for messages: accumulate, read back, render, then rewrite, using the
        // event rows.
        addToPendingNotif(dbc, newNotif);

        List<PendingNotification> pendingNotif = getEventPendingNotif(dbc);

        Timber.d("showEventsNoification: pending notif size " + pendingNotif.size());

        NotificationCompat.Builder mBuilder = createEventNotifBuilder(context, pendingNotif);

        savePendingNotif(dbc, pendingNotif);

        mBuilder.setDefaults(Notification.DEFAULT_ALL)
                .setSound(getSound(context));

        // Gets an instance of the NotificationManager service
        NotificationManager mNotifyMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Builds the notification and issues it.
        mNotifyMgr.notify(null, NOTIF_ID_EVENT, mBuilder.build());

    }

    // order status in a conversation changed
    public static void showOrderChangedNotification(Context context, long threadId, OrderStatusChanged orderStatusChange) {
        Timber.d("showOrderChangedNotification() called with: threadId = [%d], orderStatusChange = [%s]", threadId, orderStatusChange);

        // The notification is skipped entirely when order notifications are muted in settings.
        if(SettingsController.isOrdersMuted(context)){
            Timber.v("showOrderChangedNotification: skipped notification");
            return;
        }

        // The timestamp is multiplied by 1000 to give milliseconds; for example, 1500000000
        // becomes 1500000000000.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_status_bar_notification)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                                R.mipmap.ic_launcher))
                        // Dismiss the notification when it's tapped
                        .setAutoCancel(true)
                        .setWhen(orderStatusChange.timestamp * 1000L)
                        .setShowWhen(true);

        Uri SOUND = getSound(context);
        // The delete intent reuses the message dismissal path, so swiping this away makes the
        // receiver clear every pending message row.
        mBuilder.setDefaults(Notification.DEFAULT_ALL)
                .setSound(SOUND)
                .setDeleteIntent(createOnMessageDismissedIntent(context, threadId));


        String action = null;
        // The status picks the title; a status matched by none of these branches leaves it null. A
        // new order is handled afterwards by overwriting both title and text.
        if (orderStatusChange.status == Message.ORDER_STATUS_CONFIRMED) {
            action = context.getString(R.string.notification_order_accepted);
        } else if (orderStatusChange.status == Message.ORDER_STATUS_CONFIRMED_WITH_REVIEW) {
            action = context.getString(R.string.notification_order_accepted_with_review);
        } else if (orderStatusChange.status == Message.ORDER_STATUS_REJECTED) {
            action = context.getString(R.string.notification_order_rejected);
        } else if (orderStatusChange.status == Message.ORDER_STATUS_QUESTION) {
            action = context.getString(R.string.notification_order_question);
        }
        mBuilder.setContentTitle(action)
                .setContentText(context.getString(R.string.notification_order_title, orderStatusChange.title));

        if (orderStatusChange.status == Message.ORDER_STATUS_NEW) {
            mBuilder.setContentTitle(context.getString(R.string.notification_order_new))
                    .setContentText(context.getString(R.string.notification_order_title, orderStatusChange.title));
        }


        Intent resultIntent = MainActivity_
                .intent(context)
                .fromNotification(true)
                .threadId(threadId)
                .get();

        resultIntent.setAction("com.brirolor.fakeaction");

        // The thread id, cast to int, is both the request code and the notification id. Each
        // thread therefore keeps one order notification that later status changes replace.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, (int) threadId, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(resultPendingIntent);


        // Gets an instance of the NotificationManager service
        NotificationManager mNotifyMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Builds the notification and issues it.
        mNotifyMgr.notify((int) threadId, mBuilder.build());

    }

    // message notification was dismissed
    private static PendingIntent createOnMessageDismissedIntent(Context context, long threadId) {
        Intent intent = new Intent(context, NotificationDismissedReceiver.class);
        intent.putExtra(NOTIFICATION_ID_KEY, threadId);
        intent.putExtra(NOTIFICATION_TYPE_KEY, NOTIF_ID_MESSAGE);
        // The request code is the thread id, so dismissal intents for different threads are
        // separate PendingIntents. Flags 0 return an existing match unchanged.
        return PendingIntent.getBroadcast(context.getApplicationContext(), (int) threadId, intent, 0);
    }

    // events notification was dismissed
    private static PendingIntent createOnEventDismissedIntent(Context context, long notificationId) {
        Intent intent = new Intent(context, NotificationDismissedReceiver.class);
        intent.putExtra(NOTIFICATION_ID_KEY, notificationId);
        intent.putExtra(NOTIFICATION_TYPE_KEY, NOTIF_ID_EVENT);
        // Called only with NOTIF_ID_EVENT, so the request code is always -4.
        return PendingIntent.getBroadcast(context.getApplicationContext(), (int) notificationId, intent, 0);
    }

    public static void showPaymentCompletedNotification(Context context) {
        Timber.d("showCompletedNotification: ");

        Bitmap btm = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_status_bar_notification)
                        .setWhen(System.currentTimeMillis())
                        .setShowWhen(true)
                        .setLargeIcon(btm)
                        // Dismiss the notification when it's tapped
                        .setAutoCancel(true);


        // Creates an intent that will bring our app to the front, as if it was tapped in the app
        // launcher
        String packageName="com.brirolor.auction";
        Intent resultIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);

        // Request code 0 and no flags, so an existing matching PendingIntent is reused as is.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, 0);
        mBuilder.setContentIntent(resultPendingIntent);


        // Title and text are literal strings rather than string resources, so they do not change
        // with the device locale.
        mBuilder.setContentTitle("Пополнение счёта")
                .setContentText("Платёж подтверждён, деньги зачислены");

        mBuilder.setDefaults(Notification.DEFAULT_ALL)
                .setSound(getSound(context));

        // Gets an instance of the NotificationManager service
        NotificationManager mNotifyMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Builds the notification and issues it.
        mNotifyMgr.notify(null, NOTIF_ID_PAYMENT, mBuilder.build());
    }
}
