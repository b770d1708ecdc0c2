/*
 * Progress of sending one message, as bytes or units done out of a total.
 */
package com.brirolor.auction.bus;

import com.brirolor.auction.network.model.Message;

/**
 * Sending progress of a message
 */
public class EventSendingProgress {
    public Message message;

    /**
     * Stored as given; no ratio is computed and progress is not checked against total.
     */
    public long progress;
    public long total;

    public EventSendingProgress(Message message, long progress, long total) {
        this.message = message;
        this.progress = progress;
        this.total = total;
    }

    @Override
    public String toString() {
        // Only progress and total are printed, not the message.
        return "EventSendingProgress{" +
                ", progress=" + progress +
                ", total=" + total +
                '}';
    }
}
