/*
 * Reports a click on a chat item: the Message clicked and which of six actions was chosen.
 */
package com.brirolor.auction.bus;

import android.support.annotation.NonNull;

import com.brirolor.auction.network.model.Message;

public class EventRecyclerViewItemClicked {
    public static final int ACTION_REJECT      = 1;
    public static final int ACTION_ACCEPT      = 2;
    public static final int ACTION_ERROR_RETRY = 3;
    public static final int ACTION_SHOW_URL    = 4;
    public static final int ACTION_SHOW_IMAGE  = 5;
    public static final int ACTION_SHOW_LOT    = 6;

    /**
     * One of the ACTION_ values 1 to 6; the constructor does not check it.
     */
    public int action;
    public Message message;

    /**
     * message is annotated NonNull, so callers should never pass null.
     */
    public EventRecyclerViewItemClicked(int action, @NonNull Message message){
        this.action = action;
        this.message = message;
    }

    @Override
    public String toString() {
        return "EventRecyclerViewItemClicked{" +
                "action=" + action +
                ", message=" + message +
                '}';
    }
}
