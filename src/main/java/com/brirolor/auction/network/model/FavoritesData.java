/*
 * Payload for one page of favorites. isLastBlock starts as true, so a response without that field
 * counts as the last page.
 */
package com.brirolor.auction.network.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

@JsonObject
public class FavoritesData extends BasicData {

    @JsonField (name = "is_last_block")
    public Boolean isLastBlock = true;

    @JsonField(name = "lots")
    public List<FavoriteItem> data;

}
