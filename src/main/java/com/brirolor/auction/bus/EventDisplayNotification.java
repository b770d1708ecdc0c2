/*
 * Notification request built either from title, text and a click Intent, or from an id plus an
 * untyped payload.
 */
package com.brirolor.auction.bus;

import android.content.Intent;

public class EventDisplayNotification {
    public long id;

    public String title;
    public String text;
    public Intent clickIntent;

    /**
     * Set only by the id-and-payload constructor; the other constructors leave it null.
     */
    public Object payload;

    public EventDisplayNotification(){

    }

    public EventDisplayNotification(long id, String title, String text, Intent clickIntent){
        this.id = id;
        this.title = title;
        this.text = text;
        this.clickIntent = clickIntent;
    }

    public EventDisplayNotification(long id, Object payload){
        this.id = id;
        this.payload = payload;
    }
}
