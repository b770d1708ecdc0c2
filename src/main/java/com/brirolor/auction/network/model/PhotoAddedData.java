package com.brirolor.auction.network.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class PhotoAddedData extends BasicData {

    @JsonField(name = "photo")
    public PhotoAddedInfo photo;

    @Override
    public String toString() {
        return "PhotoAddedData{" +
                "photo=" + photo +
                '}';
    }
}
