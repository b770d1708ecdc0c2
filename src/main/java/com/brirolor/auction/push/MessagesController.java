/*
 * Merges pushed chat messages, user events and order-status changes into the local database, and
 * also provides LoganSquare JSON parsers for the push payloads. Incoming messages are deduplicated
 * by id, and a new order message also produces an event that goes through the same event merge.
 * Events are deduplicated by an exact match or folded into an event of the same day that matches
 * them. The static refresh flags on Application are set and an EventNeedToWebRequery is posted
 * when the local copy may be out of date. The public entry points that change data are
 * synchronized on the class, and calls between them on the same thread can re-enter because Java
 * monitors are reentrant.
 */
package com.brirolor.auction.push;

import android.support.annotation.NonNull;

import com.bluelinelabs.logansquare.LoganSquare;
import com.brirolor.auction.Application;
import com.brirolor.auction.bus.EventNeedToWebRequery;
import com.brirolor.auction.bus.EventOrderStatusChanged;
import com.brirolor.auction.db.KlumbaDBClient;
import com.brirolor.auction.network.model.ConversationThread;
import com.brirolor.auction.network.model.Event;
import com.brirolor.auction.network.model.MaxBidPush;
import com.brirolor.auction.network.model.Message;
import com.brirolor.auction.push.mqtt.OrderStatusChanged;
import com.brirolor.auction.util.DateUtil;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import timber.log.Timber;

public class MessagesController {

    /**
     * Returns null for an empty input list; otherwise it returns the messages that were actually
     * new, which may be an empty list.
     */
    public synchronized static List<Message> onMessageReceived(@NonNull KlumbaDBClient db, @NonNull List<Message> changedMessages, long prevMessageId) {

        Timber.d("onMessageReceived() called with: " + " messages = [" + changedMessages + "], prevMessageId = [" + prevMessageId + "]");
        List<Message> newMessages = null;
        if (changedMessages.size() > 0) {
            // The whole batch is assumed to belong to the thread of the first message.
            long threadId = changedMessages.get(0).threadId;
            // The last stored id is read before saving, so it shows the state before this batch
            // for the gap check in setThreadLastMessage.
            Message lastMess = db.getLastMessage(threadId);
            long lastMessId = lastMess == null ? -1 : lastMess.id;
            newMessages = saveMessages(db, changedMessages);
            if (newMessages.size() > 0) {
                boolean needRefresh = setThreadLastMessage(db, threadId, lastMessId, prevMessageId);
                if (needRefresh) {
                    Timber.d("onMessageReceived: need refresh threads");
                    Application.needRefreshThreadList = true;
                    Application.needRefreshThread = true;
                    EventBus.getDefault().post(new EventNeedToWebRequery(true, threadId));
                }

                ArrayList<Event> ordersEvents = new ArrayList<>();
                for (Message newMess : newMessages) {
                    // Only new messages in the new-order status that have a sell title become
                    // events, and they are stored as already read.
                    if (newMess.orderStatus == Message.ORDER_STATUS_NEW && newMess.sellTitle != null) {
                        Event event = new Event();
                        event.classType = "used";
                        event.timestamp = newMess.date;
                        event.objectName = newMess.sellTitle;
                        event.actionType = "newOrder";
                        event.text = "\u041d\u043e\u0432\u044b\u0439 \u0437\u0430\u043a\u0430\u0437 " + newMess.sellTitle;
                        event.thread_id = newMess.threadId;
                        event.objectId = newMess.objectId;
                        event.isRead = true;
                        Timber.d("newMessage : created order event %s", event);
                        ordersEvents.add(event);
                    }
                }
                if (ordersEvents.size() > 0) onEventReceived(db, ordersEvents);
            }
        }

        return newMessages;
    }


    public synchronized static List<Event> onEventReceived(@NonNull KlumbaDBClient db, @NonNull List<Event> events) {

        Timber.d("onEventReceived() called with: " + " events = [" + events + "]");

        List<Event> newEvents = new ArrayList<>();
        if (events.size() > 0) {
            for (Event e : events) {
                // The exact-match query keys on class, object, timestamp, and, when present,
                // action and thread (-1 means no thread).
                String params = "class='" + escapeSql(e.classType) + "' AND object_id='" + e.objectId + "' AND date='" + (e.timestamp) + "'";
                if (e.actionType != null) params += " AND action='" + escapeSql(e.actionType) + "'";
                if (e.thread_id != -1) params += " AND thread_id='" + e.thread_id + "'";

                List<Event> foundE = db.getEvents(params);
                if (foundE.size() > 0) {
                    Timber.d("onEventReceived: same already in db");
                    // An identical stored event is skipped; a differing one takes the stored id so
                    // the later put replaces that row instead of adding one.
                    if (!foundE.get(0).equals(e)) {
                        e.id = foundE.get(0).id; // to make a replace
                        newEvents.add(e);
                    }
                    continue;
                }
                // Day bounds are computed in ms, then turned into seconds like the date column.
                long timeStart = DateUtil.getStartOfDay(e.timestamp * 1000) / 1000;
                long timeEnd = DateUtil.getEndOfDay(e.timestamp * 1000) / 1000;
                params = "class='" + escapeSql(e.classType) + "' AND object_id='" + e.objectId + "' AND date BETWEEN '" + (timeStart) + "' AND '" + (timeEnd) + "'";
                if (e.actionType != null) params += " AND action='" + escapeSql(e.actionType) + "'";
                if (e.thread_id != -1) params += " AND thread_id='" + e.thread_id + "'";
                List<Event> groups = db.getEvents(params);
                if (groups.size() > 0) {
                    // group with the event of the same day
                    Timber.d("onEventReceived: found group");

                    // When grouped, the stored row, not the incoming event, is saved again, marked
                    // unread and moved to the new time; the incoming event's other fields are
                    // dropped.
                    groups.get(0).isRead = false;
                    groups.get(0).timestamp = e.timestamp;
                    newEvents.add(groups.get(0));

                } else {
                    Timber.d("onEventReceived: nothing found - added as single ");
                    newEvents.add(e);
                }

            }

        }

        // store
        if (newEvents.size() > 0) {
            // All merged events are written in one blocking put; an empty result writes nothing.
            db.db().put().objects(newEvents).prepare().executeAsBlocking();
        }

        return newEvents;
    }

    // doubles single quotes so a value cannot break out of its SQL string literal
    private static String escapeSql(String value) {
        // A null value stays null, and the string concatenation then puts the literal text null
        // inside the quotes.
        return value == null ? null : value.replace("'", "''");
    }

    public synchronized  static List<OrderStatusChanged> onOrderChangedReceived(@NonNull KlumbaDBClient db, @NonNull EventOrderStatusChanged event) {
        Timber.d("onOrderChangedReceived() called with eventOrderStatusChanged = [%s]", event);

        List<Event> tobeConvertedToAdded = new ArrayList<>();
        for (OrderStatusChanged osc : event.orders) {
            Message m = db.getMessage(osc.id);
            // Only orders whose message is unknown, or whose stored status differs, become events.
            if (m == null || m.status != osc.status)
                tobeConvertedToAdded.add(osc.convertToEvent());
        }

        List<Event> userEvents = onEventReceived(db, tobeConvertedToAdded);

        // drop orders that did not produce a stored event
        if (userEvents.size() != event.orders.size()) {
            Timber.d("onOrderChangedReceived: newEvents != eventOrderStatusChanged.orders, iterating");
            for (Iterator<OrderStatusChanged> iterator = event.orders.iterator(); iterator.hasNext();) {
                OrderStatusChanged ord = iterator.next();
                boolean found = false;
                for (Event e : userEvents) {
                    if (ord.objectId == e.objectId && ord.threadId == e.thread_id) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    Timber.d("onOrderChangedReceived: NOT FOUND %s", ord.toString());
                    iterator.remove();
                }
            }
        }

        // The refresh flags and the requery are set even when no order produced an event.
        Application.needRefreshThreadList = true;
        Application.needRefreshThread = true;
        EventBus.getDefault().post(new EventNeedToWebRequery(true, event.threadId));

        return event.orders;
    }

    /**
     * @param lastMessageId last messageId before save
     * @param prevMessageId previous messageId
     * @return true if the thread list needs a refresh
     */
    private static boolean setThreadLastMessage(@NonNull KlumbaDBClient db, long threadId, long lastMessageId, long prevMessageId) {
        // Returns true when the thread or its last message is missing, or when the last id before
        // the save differs from prevMessageId: with 40 stored and a previous id of 40 it is false,
        // with a previous id of 38 it is true.
        ConversationThread thread = db.getThread(threadId);
        Message m = db.getLastMessage(threadId);

        boolean bufferHasChanged = true;
        if(thread != null && m != null) {
            // The thread's last message is set from the database after the save, not from the
            // pushed batch.
            db.setThreadLastMessage(threadId, m, false);
            Timber.d("setThreadLastMessage: message for thread " + thread.userName + " message " + m.text);
            bufferHasChanged = lastMessageId != prevMessageId;
        } else
            Timber.e("setThreadLastMessage: " + ((thread == null) ? "thread was null" : "") + ((m == null) ? " message was null " : "" ));

        return bufferHasChanged;
    }

    private static List<Message> saveMessages(KlumbaDBClient dbClient, List<Message> messages) {
        ArrayList<Message> messagesToSave = new ArrayList<>();
        // Messages whose id is already stored are dropped, so a repeated push saves and returns
        // nothing.
        for (Message m : messages) {
            Message oldMess = dbClient.getMessage(m.id);
            if (oldMess == null) {
                messagesToSave.add(m);
                Timber.d("saveMessages: new Message #" + m.id + " " + m.text);
            }
        }

        dbClient.db().put().objects(messagesToSave).prepare().executeAsBlocking();
        return messagesToSave;
    }

    /**
     * Each parser returns null for null input and when parsing fails, logging the stack trace
     * instead of throwing.
     */
    public static List<Message> parseMessages(String str) {
        List<Message> list = null;
        if (str == null) return null;
        try {
            list = LoganSquare.parseList(str, Message.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static Message parseMessage(byte[] bytes) {
        Message message = null;
        if (bytes == null || bytes.length == 0) return message;

        try {
            // The bytes are decoded as UTF-8 before JSON parsing; an empty array returns null
            // without parsing.
            message = LoganSquare.parse(new String(bytes, "utf-8"), Message.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return message;
    }

    public static MaxBidPush parseMaxBidPush(byte[] bytes) {
        MaxBidPush message = null;
        if (bytes == null || bytes.length == 0) return message;

        try {
            message = LoganSquare.parse(new String(bytes, "utf-8"), MaxBidPush.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return message;
    }

    public static OrderStatusChanged parceOrderStatusChanged(String str) {
        if (str == null) return null;
        OrderStatusChanged ordStatChanged = null;
        try {
            ordStatChanged = LoganSquare.parse(str, OrderStatusChanged.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ordStatChanged;
    }

    public static List<OrderStatusChanged> parseOrders(String str) {
        if (str == null) return null;
        List<OrderStatusChanged> orders = null;
        try {
            // If the payload is not a JSON list, it is parsed as one object and wrapped in a
            // one-element list; if that also fails, the result is null.
            orders = LoganSquare.parseList(str, OrderStatusChanged.class);
        } catch (IOException e) {
            e.printStackTrace();

            // if error try to parse one element
            OrderStatusChanged order = parceOrderStatusChanged(str);
            if (order != null) {
                orders = new ArrayList<>();
                orders.add(order);
            }

        }
        return orders;
    }

    public static Event parseEvent(String str) {
        if (str == null) return null;
        Event event = null;
        try {
            event = LoganSquare.parse(str, Event.class);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return event;
    }

    public static List<Event> parseEvents(String str) {
        if (str == null) return null;
        List<Event> events = null;
        try {
            // Works like parseOrders: a payload that fails as a list is retried as a single event.
            events = LoganSquare.parseList(str, Event.class);
        } catch (IOException e) {

            Event event = parseEvent(str);
            if (event != null) {
                events = new ArrayList<>();
                events.add(event);
            }

            e.printStackTrace();
        }

        return events;
    }

    public static CustomNotificationData parseCustomNotification(String str) {
        if (str == null) return null;
        CustomNotificationData notif = null;
        try {
            List<CustomNotificationData> data = LoganSquare.parseList(str, CustomNotificationData.class);
            // Only the first element of the parsed list is used; an empty list gives null.
            if (data != null && data.size() > 0)
                notif = data.get(0);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return notif;

    }
}
