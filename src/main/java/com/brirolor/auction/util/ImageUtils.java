package com.brirolor.auction.util;

import android.content.ContentValues;
import android.content.Context;
import android.provider.MediaStore;

public class ImageUtils {

    /**
     * Registers the JPEG at path with the media store, so galleries list it.
     */
    public static void addImageToGallery(String path, Context context) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.DATA, path);
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
}
