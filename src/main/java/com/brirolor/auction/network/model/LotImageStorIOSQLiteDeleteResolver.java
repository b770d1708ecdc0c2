/*
 * Tells StorIO how to delete a stored LotImage: remove the row whose _id equals the image's id.
 */
package com.brirolor.auction.network.model;

import android.support.annotation.NonNull;

import com.pushtorefresh.storio.sqlite.operations.delete.DefaultDeleteResolver;
import com.pushtorefresh.storio.sqlite.queries.DeleteQuery;

public class LotImageStorIOSQLiteDeleteResolver extends DefaultDeleteResolver<LotImage> {

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public DeleteQuery mapToDeleteQuery(@NonNull LotImage object) {
        // For an image built from a url, this id is the url's hash, so the delete matches by url.
        return DeleteQuery.builder()
                .table(LotImage.TABLE_NAME)
                .where(LotImage.COL_ID + " = ?")
                .whereArgs(object.id)
                .build();
    }

}
