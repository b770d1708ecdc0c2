/*
 * Turns one lot_image row into a LotImage, reading image, lot_id and _id by column name.
 */
package com.brirolor.auction.network.model;

import android.database.Cursor;
import android.support.annotation.NonNull;

import com.pushtorefresh.storio.sqlite.operations.get.DefaultGetResolver;

public class LotImageStorIOSQLiteGetResolver extends DefaultGetResolver<LotImage> {

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public LotImage mapFromCursor(@NonNull Cursor cursor) {
        // Uses the empty constructor, so id is taken from the row rather than recomputed from the
        // url.
        LotImage object = new LotImage();
        object.image = cursor.getString(cursor.getColumnIndex(LotImage.COL_IMAGE));
        object.lotId = cursor.getLong(cursor.getColumnIndex(LotImage.COL_LOT_ID));
        object.id = cursor.getLong(cursor.getColumnIndex(LotImage.COL_ID));
        return object;
    }

}
