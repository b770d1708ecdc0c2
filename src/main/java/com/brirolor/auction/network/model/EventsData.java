/*
 * A page of events with the is_last_block flag, which stays true when the JSON leaves the key out.
 */
package com.brirolor.auction.network.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

@JsonObject
public class EventsData extends BasicData {

    @JsonField(name = "events")
    public List<Event> events;

    @JsonField(name = "is_last_block")
    public Boolean isLastBlock = true;

}
