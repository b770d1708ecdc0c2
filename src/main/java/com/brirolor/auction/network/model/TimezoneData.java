package com.brirolor.auction.network.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Server time in seconds and its time zone name.
 */
@JsonObject
public class TimezoneData extends BasicData {

    @JsonField(name = "timestamp")
    public long timestamp;

    @JsonField(name = "timezone")
    public String timezone;

    @Override
    public String toString() {
        return "TimezoneData{" +
                "timestamp=" + timestamp +
                ", timezone='" + timezone + '\'' +
                '}';
    }
}
