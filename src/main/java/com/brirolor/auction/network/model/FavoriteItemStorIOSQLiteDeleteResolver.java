/*
 * Tells StorIO how to delete a stored FavoriteItem: remove the row whose _id equals the item's id.
 */
package com.brirolor.auction.network.model;

import android.support.annotation.NonNull;

import com.pushtorefresh.storio.sqlite.operations.delete.DefaultDeleteResolver;
import com.pushtorefresh.storio.sqlite.queries.DeleteQuery;

public class FavoriteItemStorIOSQLiteDeleteResolver extends DefaultDeleteResolver<FavoriteItem> {

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public DeleteQuery mapToDeleteQuery(@NonNull FavoriteItem object) {
        // _id is the key column, so at most one row matches; this literal must stay equal to
        // FavoriteItem.COL_ID.
        return DeleteQuery.builder()
                .table(FavoriteItem.TABLE_NAME)
                .where("_id = ?")
                .whereArgs(object.id)
                .build();
    }

}
