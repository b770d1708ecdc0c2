package com.brirolor.auction.network.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class MyLotData extends BasicData {

    @JsonField(name = "lot")
    public MyLotInfo lotInfo;

    @Override
    public String toString() {
        return "MyLotData{" +
                "lotInfo=" + lotInfo +
                '}';
    }
}
