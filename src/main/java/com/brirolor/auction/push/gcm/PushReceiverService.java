package com.brirolor.auction.push.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brirolor.auction.bus.EventDisplayNotification;
import com.brirolor.auction.bus.EventMessageReceivedGCM;
import com.brirolor.auction.bus.EventOrderStatusChanged;
import com.brirolor.auction.db.KlumbaDBClient;
import com.brirolor.auction.db.KlumbaDBClient_;
import com.brirolor.auction.debug.PushFileLumberYard;
import com.brirolor.auction.network.model.Event;
import com.brirolor.auction.network.model.Message;
import com.brirolor.auction.push.CustomNotificationData;
import com.brirolor.auction.push.MessagesController;
import com.brirolor.auction.push.NotificationController;
import com.brirolor.auction.push.mqtt.OrderStatusChanged;

import de.greenrobot.event.EventBus;

import java.util.List;

import timber.log.Timber;

/**
 * Receives one push data message, its keys as string extras:
 * "messages" (JSON array of Message) with "prev_message_id";
 * "orders" (JSON array or one OrderStatusChanged) with "thread_id" and "last_message_id";
 * "events" (JSON array or one Event); "notification" (JSON array of CustomNotificationData).
 * New data is stored and then posted on the default EventBus from this worker thread, where
 * visible screens may take it before Application turns it into a system notification.
 */
public class PushReceiverService extends IntentService {

    public static final String KEY_MESSAGES = "messages";
    public static final String KEY_PREV_MESSAGE_ID = "prev_message_id";
    public static final String KEY_ORDERS = "orders";
    public static final String KEY_THREAD_ID = "thread_id";
    public static final String KEY_LAST_MESSAGE_ID = "last_message_id";
    public static final String KEY_EVENTS = "events";
    public static final String KEY_NOTIFICATION = "notification";

    public PushReceiverService() {
        super("PushReceiverService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        Timber.tag(PushFileLumberYard.TAG).d("push with keys %s", extras.keySet());
        KlumbaDBClient db = KlumbaDBClient_.getInstance_(this);

        List<Message> messages = MessagesController.parseMessages(extras.getString(KEY_MESSAGES));
        if (messages != null) {
            onMessagesReceived(this, messages, parseLong(extras.getString(KEY_PREV_MESSAGE_ID)));
        }

        List<OrderStatusChanged> orders = MessagesController.parseOrders(extras.getString(KEY_ORDERS));
        if (orders != null) {
            onOrdersReceived(this, new EventOrderStatusChanged(parseLong(extras.getString(KEY_THREAD_ID)),
                    parseLong(extras.getString(KEY_LAST_MESSAGE_ID)), orders));
        }

        List<Event> events = MessagesController.parseEvents(extras.getString(KEY_EVENTS));
        if (events != null) {
            List<Event> newEvents = MessagesController.onEventReceived(db, events);
            if (newEvents.size() > 0) {
                EventBus.getDefault().post(new EventDisplayNotification(NotificationController.NOTIF_ID_EVENT, newEvents));
            }
        }

        // Shown from here, as it downloads its picture on the calling thread.
        CustomNotificationData notification = MessagesController.parseCustomNotification(extras.getString(KEY_NOTIFICATION));
        if (notification != null) {
            NotificationController.showCustomNotification(this, notification);
        }
    }

    /**
     * -1 for a missing id.
     */
    private static long parseLong(String value) {
        return value == null ? -1 : Long.parseLong(value);
    }

    /**
     * Shared with the MQTT service: stores the messages and posts the ones new to this device.
     */
    public static void onMessagesReceived(Context context, List<Message> messages, long prevMessageId) {
        List<Message> newMessages = MessagesController.onMessageReceived(KlumbaDBClient_.getInstance_(context), messages, prevMessageId);
        if (newMessages != null && newMessages.size() > 0) {
            EventBus.getDefault().post(new EventMessageReceivedGCM(newMessages, prevMessageId));
        }
    }

    /**
     * Shared with the MQTT service: stores the order changes and posts those that made an event.
     */
    public static void onOrdersReceived(Context context, EventOrderStatusChanged event) {
        List<OrderStatusChanged> left = MessagesController.onOrderChangedReceived(KlumbaDBClient_.getInstance_(context), event);
        if (left.size() > 0) {
            EventBus.getDefault().post(event);
        }
    }
}
