/*
 * Reports the outcome of sending a chat message: the message, a success flag, an optional error,
 * and the message and thread ids.
 */
package com.brirolor.auction.bus;

import com.brirolor.auction.network.model.Message;

public class EventMessageSended {
    public long messageId;
    public long threadId;

    public Message message;
    public boolean success;
    /**
     * Null unless a constructor that takes an error sets it.
     */
    public Throwable throwable = null;

    public EventMessageSended(Message message, boolean success) {
        this.message = message;
        this.success = success;

        // Read from the message, so a null message throws NullPointerException.
        this.messageId = message.id;
        this.threadId = message.threadId;
    }

    public EventMessageSended(Message message, boolean success, Throwable throwable){
        this(message, success);
        this.throwable = throwable;
    }

    /**
     * The delegated constructor first copies message.threadId; the assignment below runs after it,
     * so the passed threadId replaces that value.
     */
    public EventMessageSended(long threadId, Message message, boolean success, Throwable e) {
        this(message, success);
        this.throwable = e;
        this.threadId = threadId;
    }

    @Override
    public String toString() {
        return "EventMessageSended{" +
                "\n messageId = " + messageId +
                ",\n threadId = " + threadId +
                ",\n message = " + message +
                ",\n success = " + success +
                ",\n throwable = " + throwable +
                '}';
    }
}
