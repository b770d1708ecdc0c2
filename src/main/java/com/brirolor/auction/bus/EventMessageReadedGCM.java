/*
 * Wraps one Message whose status changed to read.
 */
package com.brirolor.auction.bus;

import com.brirolor.auction.network.model.Message;

/**
 * Message status changed to "Readed"
 */
public class EventMessageReadedGCM {
    public Message message;

    public EventMessageReadedGCM(Message message){
        this.message = message;
    }
}
