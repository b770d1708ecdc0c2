/*
 * Asks for deletion of one temporarily uploaded image, held as its PhotoAddedInfo.
 */
package com.brirolor.auction.bus;

import com.brirolor.auction.network.model.PhotoAddedInfo;

/**
 * Delete temporarily uploaded image
 */
public class EventUploadImageDelete {
    public PhotoAddedInfo uploadedLotImage;

    public EventUploadImageDelete(PhotoAddedInfo lotImage) {
        this.uploadedLotImage = lotImage;
    }
}
