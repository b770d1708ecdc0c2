/*
 * Holds a thread id, a previous message id and a list of changed order statuses. The JsonField
 * annotations name the JSON keys that the companion JsonObjectMapper reads and writes.
 */
package com.brirolor.auction.bus;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.brirolor.auction.push.mqtt.OrderStatusChanged;

import java.util.List;

/**
 * Holds changed status of Order
 */
@JsonObject
public class EventOrderStatusChanged {
    @JsonField(name = "thread_id")
    public long threadId;

    /**
     * JSON key last_message_id lands here; toString labels it lastMessageId.
     */
    @JsonField(name = "last_message_id")
    public long prevMessageId;

    @JsonField(name = "orders")
    public List<OrderStatusChanged> orders;

    /**
     * Needed by the mapper's parse, which creates an empty instance before filling fields.
     */
    public EventOrderStatusChanged() {}

    public EventOrderStatusChanged(long threadId, long prevMessageId, List<OrderStatusChanged> orders) {
        this.threadId = threadId;
        this.prevMessageId = prevMessageId;
        this.orders = orders;
    }

    @Override
    public String toString() {
        return "EventOrderStatusChanged{" +
                "threadId=" + threadId +
                ", lastMessageId=" + prevMessageId +
                ", orders=" + orders +
                '}';
    }
}
