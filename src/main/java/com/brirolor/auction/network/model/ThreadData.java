package com.brirolor.auction.network.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class ThreadData extends BasicData {

    @JsonField(name = "thread")
    public ConversationThread thread;

    @Override
    public String toString() {
        return "ThreadData{" +
                "thread=" + thread +
                '}';
    }
}
