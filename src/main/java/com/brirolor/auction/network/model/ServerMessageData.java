package com.brirolor.auction.network.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A text from the server to show the user as is.
 */
@JsonObject
public class ServerMessageData extends BasicData {

    @JsonField(name = "message")
    public String message;

    @Override
    public String toString() {
        return "ServerMessageData{" +
                "message='" + message + '\'' +
                '}';
    }
}
