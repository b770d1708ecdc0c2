package com.brirolor.auction.network.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Body of a login answer. The token and the user id come in the response headers.
 */
@JsonObject
public class SessionData extends BasicData {

    @JsonField(name = "name")
    public String userName;

    @JsonField(name = "avatar")
    public String avatarUrl;

    @Override
    public String toString() {
        return "SessionData{" +
                "userName='" + userName + '\'' +
                ", avatarUrl='" + avatarUrl + '\'' +
                '}';
    }
}
