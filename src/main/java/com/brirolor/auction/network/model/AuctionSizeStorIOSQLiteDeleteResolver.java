/*
 * Builds the query that StorIO runs to delete an AuctionSize from the auction_size table.
 */
package com.brirolor.auction.network.model;

import android.support.annotation.NonNull;

import com.pushtorefresh.storio.sqlite.operations.delete.DefaultDeleteResolver;
import com.pushtorefresh.storio.sqlite.queries.DeleteQuery;

public class AuctionSizeStorIOSQLiteDeleteResolver extends DefaultDeleteResolver<AuctionSize> {

    @NonNull
    @Override
    public DeleteQuery mapToDeleteQuery(@NonNull AuctionSize object) {
        // Matches on the _id column, so only the row whose _id equals object.id is removed. If no
        // row matches, nothing is deleted.
        return DeleteQuery.builder()
                .table("auction_size")
                .where("_id = ?")
                .whereArgs(object.id)
                .build();
    }
}
