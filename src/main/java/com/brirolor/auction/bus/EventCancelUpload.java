/*
 * Event carrying one flag, cancelNow, set by its constructor.
 */
package com.brirolor.auction.bus;

public class EventCancelUpload {
    public boolean cancelNow = false;

    public EventCancelUpload(boolean cancelNow) {
        this.cancelNow = cancelNow;
    }
}
