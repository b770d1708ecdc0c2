package com.brirolor.auction.push.mqtt;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.brirolor.auction.network.model.Event;

/**
 * New status of an order message (-1 rejected, 0 question, 1 new, 10 confirmed, 40 confirmed
 * with review). id is the id of the order message.
 */
@JsonObject
public class OrderStatusChanged {

    @JsonField(name = "id")
    public long id;

    @JsonField(name = "thread_id")
    public long threadId;

    @JsonField(name = "object_id")
    public long objectId;

    @JsonField(name = "status")
    public int status;

    /**
     * Seconds.
     */
    @JsonField(name = "date")
    public long timestamp;

    @JsonField(name = "title")
    public String title;

    /**
     * The "updateOrder" event of the events list for this change.
     */
    public Event convertToEvent() {
        Event event = new Event();
        event.classType = "used";
        event.actionType = Event.ACTION_UPDATE_ORDER;
        event.timestamp = timestamp;
        event.objectId = objectId;
        event.objectName = title;
        event.used_title = title;
        event.text = "Изменён статус заказа " + title;
        event.thread_id = threadId;
        event.messageId = id;
        return event;
    }

    @Override
    public String toString() {
        return "OrderStatusChanged{" +
                "id=" + id +
                ", threadId=" + threadId +
                ", objectId=" + objectId +
                ", status=" + status +
                ", timestamp=" + timestamp +
                ", title='" + title + '\'' +
                '}';
    }
}
