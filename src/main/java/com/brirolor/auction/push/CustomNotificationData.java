package com.brirolor.auction.push;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A notification composed on the server. action: 1 opens the start screen, 2 opens payload as a
 * URI, 3 opens the thread with id payload, 4 opens the lot with id payload.
 */
@JsonObject
public class CustomNotificationData {

    @JsonField(name = "action")
    public int action;

    @JsonField(name = "payload")
    public String payload;

    @JsonField(name = "title")
    public String title;

    @JsonField(name = "text")
    public String text;

    @JsonField(name = "image_mdpi")
    public String imageUrlMdpi;

    @JsonField(name = "image_hdpi")
    public String imageUrlHdpi;

    @JsonField(name = "image_xhdpi")
    public String imageUrlXhdpi;

    @JsonField(name = "image_xxhdpi")
    public String imageUrlXxhdpi;

    @JsonField(name = "image_xxxhdpi")
    public String imageUrlXxxhdpi;

    @Override
    public String toString() {
        return "CustomNotificationData{" +
                "action=" + action +
                ", payload='" + payload + '\'' +
                ", title='" + title + '\'' +
                ", text='" + text + '\'' +
                '}';
    }
}
