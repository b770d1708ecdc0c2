package com.brirolor.auction.db;

import android.content.ContentValues;
import android.support.annotation.NonNull;

import com.brirolor.auction.network.model.AuctionSize;
import com.brirolor.auction.network.model.AuctionSizeStorIOSQLitePutResolver;

/**
 * Extends the StorIO put resolver only to drop the -1 sentinel id, so inserts get a fresh key.
 */
public class AuctionSizePutResolver extends AuctionSizeStorIOSQLitePutResolver {
    @Override
    @NonNull
    public ContentValues mapToContentValues(@NonNull AuctionSize object) {
        ContentValues vals = super.mapToContentValues(object);
        // An id of -1 means the row is new; let SQLite assign the id
        if (object.id == -1) {
            vals.remove("_id");
        }
        return vals;
    }
}
