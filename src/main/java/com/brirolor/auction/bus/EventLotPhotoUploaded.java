/*
 * Result of a lot photo upload: upload info plus an error that the one-argument constructor leaves
 * null.
 */
package com.brirolor.auction.bus;

import com.brirolor.auction.network.model.PhotoAddedInfo;

public class EventLotPhotoUploaded {
    public PhotoAddedInfo photoAddedInfo;
    public Throwable error;

    public EventLotPhotoUploaded(PhotoAddedInfo photoAddedInfo, Throwable error) {
        this.photoAddedInfo = photoAddedInfo;
        this.error = error;
    }

    public EventLotPhotoUploaded(PhotoAddedInfo photoAddedInfo) {
        this.photoAddedInfo = photoAddedInfo;
    }
}
