package com.brirolor.auction.network.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Live price of a lot, the payload of its MQTT price topic.
 */
@JsonObject
public class MaxBidPush {

    @JsonField(name = "lot_id")
    public long lotId;

    @JsonField(name = "current_price")
    public long currentPrice;

    @JsonField(name = "comments_count")
    public long commentsCount;

    /**
     * The bid step, as in AuctionPriceData.
     */
    @JsonField(name = "lot_price")
    public int lotPrice;

    @Override
    public String toString() {
        return "MaxBidPush{" +
                "lotId=" + lotId +
                ", currentPrice=" + currentPrice +
                ", commentsCount=" + commentsCount +
                ", lotPrice=" + lotPrice +
                '}';
    }
}
