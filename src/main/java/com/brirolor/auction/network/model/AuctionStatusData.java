package com.brirolor.auction.network.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class AuctionStatusData extends BasicData {

    @JsonField(name = "status")
    public AuctionStatus auctionStatus;

    @Override
    public String toString() {
        return "AuctionStatusData{" +
                "auctionStatus=" + auctionStatus +
                '}';
    }
}
