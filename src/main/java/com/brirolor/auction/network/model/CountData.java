package com.brirolor.auction.network.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class CountData extends BasicData {

    @JsonField(name = "count")
    public int count;

    @Override
    public String toString() {
        return "CountData{" +
                "count=" + count +
                '}';
    }
}
