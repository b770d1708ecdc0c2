package com.brirolor.auction.network.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Number of lots newer than the first one in the list.
 */
@JsonObject
public class AuctionLotCountData extends BasicData {

    @JsonField(name = "count")
    public int count;

    @Override
    public String toString() {
        return "AuctionLotCountData{" +
                "count=" + count +
                '}';
    }
}
