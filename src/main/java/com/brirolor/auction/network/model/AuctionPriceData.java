/*
 * Price update for one lot: the current price, the lot id and the bid step, each mapped from its
 * own JSON key.
 */
package com.brirolor.auction.network.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class AuctionPriceData extends BasicData{

    @JsonField(name = "current_price")
    public int price;

    @JsonField(name = "lot_id")
    public long lotId;

    @JsonField(name = "lot_price")
    public int bidStep;

    /**
     * bidStep is left out of this text form.
     */
    @Override
    public String toString() {
        return "AuctionPriceData{" +
                "price=" + price +
                ", lotId=" + lotId +
                '}';
    }
}
