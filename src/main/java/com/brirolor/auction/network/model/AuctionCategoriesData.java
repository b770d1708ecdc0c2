package com.brirolor.auction.network.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

@JsonObject
public class AuctionCategoriesData extends BasicData {

    @JsonField(name = "categories")
    public List<AuctionCategory> categories;

    @Override
    public String toString() {
        return "AuctionCategoriesData{" +
                "categories=" + categories +
                '}';
    }
}
