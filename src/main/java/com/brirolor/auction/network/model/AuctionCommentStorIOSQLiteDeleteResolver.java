/*
 * Turns an AuctionComment into a delete on auction_comment for the row whose _id equals the
 * comment's id. No other field takes part, so two objects with the same id delete the same row.
 */
package com.brirolor.auction.network.model;

import android.support.annotation.NonNull;

import com.pushtorefresh.storio.sqlite.operations.delete.DefaultDeleteResolver;
import com.pushtorefresh.storio.sqlite.queries.DeleteQuery;

public class AuctionCommentStorIOSQLiteDeleteResolver extends DefaultDeleteResolver<AuctionComment> {

    @NonNull
    @Override
    public DeleteQuery mapToDeleteQuery(@NonNull AuctionComment object) {
        return DeleteQuery.builder()
                .table(AuctionComment.TABLE_NAME)
                .where(AuctionComment.COL_ID + " = ?")
                .whereArgs(object.id)
                .build();
    }
}
