/*
 * Carries a batch of received messages with the id of the last one. The PRIORITY constants give
 * three ordering values, 0 to 2.
 */
package com.brirolor.auction.bus;

import com.brirolor.auction.network.model.Message;

import java.util.List;

public class EventMessageReceivedGCM {
    /** Receivers priorities */
    public static final int PRIORITY_SYSTEM_NOTIFICATION = 0;
    public static final int PRIORITY_EVENT_DISPLAYER     = 1;
    public static final int PRIORITY_EVENT_CONSUMER      = 2;
    
    /**
     * Zero when the no-arg constructor is used.
     */
    public long lastMessageId;
    public List<Message> messages;

    public EventMessageReceivedGCM(){

    }

    public EventMessageReceivedGCM(List<Message> messages, long lastMessageId){
        this.messages      = messages;
        this.lastMessageId = lastMessageId;
    }

    @Override
    public String toString() {
        // The message list prints through each Message's toString.
        return "EventMessageReceivedGCM{" +
                ", messages=" + messages +
                ", lastMessageId=" + lastMessageId +
                '}';
    }
}
