/*
 * Turns PhotoAddedInfo objects into LotUploadedImageViewItems, each built with the width passed to
 * the latest adapter constructor.
 */
package com.brirolor.auction.adapter;

import com.brirolor.auction.adapter.adapterItem.LotUploadedImageViewItem;
import com.brirolor.auction.network.model.PhotoAddedInfo;
import com.mikepenz.fastadapter.adapters.GenericItemAdapter;
import com.mikepenz.fastadapter.utils.Function;

public class LotUploadedImagesAdapter extends GenericItemAdapter<PhotoAddedInfo, LotUploadedImageViewItem> {

    /**
     * Static, so every instance and every item it creates share the width from the newest
     * constructor call.
     */
    public static int width = 0;

    public LotUploadedImagesAdapter(int width) {
        super(itemFactory);
        LotUploadedImagesAdapter.width = width;
    }

    /**
     * Reads width when each item is created, not when this factory is built.
     */
    private static Function<PhotoAddedInfo, LotUploadedImageViewItem> itemFactory = new Function<PhotoAddedInfo, LotUploadedImageViewItem>() {
        public LotUploadedImageViewItem apply(PhotoAddedInfo lotImage) {
            return new LotUploadedImageViewItem(lotImage, width);
        }
    };
}
