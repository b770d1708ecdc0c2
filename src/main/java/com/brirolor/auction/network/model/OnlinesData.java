package com.brirolor.auction.network.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

/**
 * Ids of the asked users that are online now. null unless the value is an array.
 */
@JsonObject
public class OnlinesData extends BasicData {

    @JsonField(name = "online")
    public List<Long> onlineUsersIdss;

    @Override
    public String toString() {
        return "OnlinesData{" +
                "onlineUsersIdss=" + onlineUsersIdss +
                '}';
    }
}
