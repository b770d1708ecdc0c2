/*
 * Tells StorIO how to write a LotImage to the lot_image table. It supplies an insert naming only
 * the table, an update matched on _id, and three column values.
 */
package com.brirolor.auction.network.model;

import android.content.ContentValues;
import android.support.annotation.NonNull;

import com.pushtorefresh.storio.sqlite.operations.put.DefaultPutResolver;
import com.pushtorefresh.storio.sqlite.queries.InsertQuery;
import com.pushtorefresh.storio.sqlite.queries.UpdateQuery;

public class LotImageStorIOSQLitePutResolver extends DefaultPutResolver<LotImage> {

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public InsertQuery mapToInsertQuery(@NonNull LotImage object) {
        return InsertQuery.builder()
                .table(LotImage.TABLE_NAME)
                .build();
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public UpdateQuery mapToUpdateQuery(@NonNull LotImage object) {
        // Matched on the url-derived id, so an update touches only the row holding that key.
        return UpdateQuery.builder()
                .table(LotImage.TABLE_NAME)
                .where(LotImage.COL_ID + " = ?")
                .whereArgs(object.id)
                .build();
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public ContentValues mapToContentValues(@NonNull LotImage object) {
        // Capacity 3 fits the three columns; _id is included so an inserted row keeps the
        // url-based key.
        ContentValues contentValues = new ContentValues(3);

        contentValues.put(LotImage.COL_IMAGE, object.image);
        contentValues.put(LotImage.COL_LOT_ID, object.lotId);
        contentValues.put(LotImage.COL_ID, object.id);
        return contentValues;
    }

}
