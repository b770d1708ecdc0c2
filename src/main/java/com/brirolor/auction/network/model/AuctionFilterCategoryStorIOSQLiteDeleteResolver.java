/*
 * Turns an AuctionFilterCategory into a delete on auction_filter for the row whose _id equals the
 * object's id. The table and column names are literals here and must match those in the put and
 * get resolvers.
 */
package com.brirolor.auction.network.model;

import android.support.annotation.NonNull;

import com.pushtorefresh.storio.sqlite.operations.delete.DefaultDeleteResolver;
import com.pushtorefresh.storio.sqlite.queries.DeleteQuery;

public class AuctionFilterCategoryStorIOSQLiteDeleteResolver extends DefaultDeleteResolver<AuctionFilterCategory> {

    @NonNull
    @Override
    public DeleteQuery mapToDeleteQuery(@NonNull AuctionFilterCategory object) {
        return DeleteQuery.builder()
                .table("auction_filter")
                .where("_id = ?")
                .whereArgs(object.id)
                .build();
    }
}
