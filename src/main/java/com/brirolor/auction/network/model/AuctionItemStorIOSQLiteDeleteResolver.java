/*
 * Tells StorIO how to delete one AuctionItem: a delete on auction_item limited to the row whose
 * _id equals the object's id.
 */
package com.brirolor.auction.network.model;

import android.support.annotation.NonNull;

import com.pushtorefresh.storio.sqlite.operations.delete.DefaultDeleteResolver;
import com.pushtorefresh.storio.sqlite.queries.DeleteQuery;

public class AuctionItemStorIOSQLiteDeleteResolver extends DefaultDeleteResolver<AuctionItem> {

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public DeleteQuery mapToDeleteQuery(@NonNull AuctionItem object) {
        return DeleteQuery.builder()
                .table("auction_item")
                .where("_id = ?")
                .whereArgs(object.id)
                .build();
    }
}
