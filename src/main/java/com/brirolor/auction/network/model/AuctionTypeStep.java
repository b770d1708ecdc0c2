/*
 * One step of an auction type: an active flag, commission, key, message, start and step, each
 * bound to the JSON key of the same name.
 */
package com.brirolor.auction.network.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class AuctionTypeStep {

    @JsonField(name = "active")
    public boolean active;

    @JsonField(name = "commission")
    public float commission;

    @JsonField(name = "key")
    public long key;

    @JsonField(name = "message")
    public String message;

    @JsonField(name = "start")
    public long start;

    @JsonField(name = "step")
    public long step;
}
