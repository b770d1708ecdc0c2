package com.brirolor.auction.network.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

/**
 * Comments of a lot. After a posted comment or bid the new one comes first.
 */
@JsonObject
public class AuctionCommentsData extends BasicData {

    @JsonField(name = "comments")
    public List<AuctionComment> auctionComments;

    @Override
    public String toString() {
        return "AuctionCommentsData{" +
                "auctionComments=" + auctionComments +
                '}';
    }
}
