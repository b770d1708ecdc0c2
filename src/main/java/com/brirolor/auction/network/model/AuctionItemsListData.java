/*
 * Model for a block of auction lots; the initialisers give the values that are kept when the JSON
 * lacks a key.
 */
package com.brirolor.auction.network.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

@JsonObject
public class AuctionItemsListData extends BasicData {

    @JsonField(name = "hide_sort_menu")
    public boolean isHideSortMenu = false;

    /**
     * Boxed so it can hold a null read from JSON.
     */
    @JsonField(name = "is_last_block")
    public Boolean isLastBlock = true;

    @JsonField(name = "start")
    public long nextAuctionStartTime;

    @JsonField(name = "lots")
    public List<AuctionItem> auctionItems;
}
