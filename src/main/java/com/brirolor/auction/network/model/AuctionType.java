/*
 * Settings for an auction type: whether commission and start are fixed, plus the list of steps
 * read from JSON.
 */
package com.brirolor.auction.network.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

@JsonObject
public class AuctionType {

    @JsonField(name = "fixedCommision")
    public boolean fixedCommision;

    @JsonField(name = "fixedStart")
    public boolean fixedStart;

    @JsonField(name = "steps")
    public List<AuctionTypeStep> steps;
}
