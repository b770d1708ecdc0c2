/*
 * Deletes the auction_category row whose _id equals the object's id; other fields are ignored, and
 * rows of its subcategories are not touched.
 */
package com.brirolor.auction.network.model;

import android.support.annotation.NonNull;

import com.pushtorefresh.storio.sqlite.operations.delete.DefaultDeleteResolver;
import com.pushtorefresh.storio.sqlite.queries.DeleteQuery;

public class AuctionCategoryStorIOSQLiteDeleteResolver extends DefaultDeleteResolver<AuctionCategory> {
    @NonNull
    @Override
    public DeleteQuery mapToDeleteQuery(@NonNull AuctionCategory object) {
        return DeleteQuery.builder()
                .table(AuctionCategory.TABLE_NAME)
                .where(AuctionCategory.COL_ID + " = ?")
                .whereArgs(object.id)
                .build();
    }
}
