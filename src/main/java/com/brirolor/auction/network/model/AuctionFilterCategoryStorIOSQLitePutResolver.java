/*
 * Maps an AuctionFilterCategory to the insert query, update query and content values that StorIO
 * uses to write an auction_filter row. The update matches the row whose _id equals the object's
 * id. The insert carries only the table name, so the six columns come from mapToContentValues.
 */
package com.brirolor.auction.network.model;

import android.content.ContentValues;
import android.support.annotation.NonNull;

import com.pushtorefresh.storio.sqlite.operations.put.DefaultPutResolver;
import com.pushtorefresh.storio.sqlite.queries.InsertQuery;
import com.pushtorefresh.storio.sqlite.queries.UpdateQuery;

public class AuctionFilterCategoryStorIOSQLitePutResolver extends DefaultPutResolver<AuctionFilterCategory> {

    @NonNull
    @Override
    public InsertQuery mapToInsertQuery(@NonNull AuctionFilterCategory object) {
        return InsertQuery.builder()
                .table("auction_filter")
                .build();
    }

    @NonNull
    @Override
    public UpdateQuery mapToUpdateQuery(@NonNull AuctionFilterCategory object) {
        return UpdateQuery.builder()
                .table("auction_filter")
                .where("_id = ?")
                .whereArgs(object.id)
                .build();
    }

    @NonNull
    @Override
    public ContentValues mapToContentValues(@NonNull AuctionFilterCategory object) {
        // A capacity of 6 matches the six columns put below. Their names must stay in step with
        // the get and delete resolvers, which spell them out the same way.
        ContentValues contentValues = new ContentValues(6);

        contentValues.put("parent_text", object.parentText);
        contentValues.put("parent_id", object.parentId);
        // order is written to display_order, the column the get resolver reads it back from.
        contentValues.put("display_order", object.order);
        contentValues.put("_id", object.id);
        contentValues.put("text", object.text);
        contentValues.put("selected", object.isSelected);

        return contentValues;
    }
}
