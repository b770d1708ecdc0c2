package com.brirolor.auction.network.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class AuctionTypeData extends BasicData {

    @JsonField(name = "types")
    public AuctionType types;

    @Override
    public String toString() {
        return "AuctionTypeData{" +
                "types=" + types +
                '}';
    }
}
