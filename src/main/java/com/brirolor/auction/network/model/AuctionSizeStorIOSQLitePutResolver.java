/*
 * Gives StorIO the insert query, the update query and the column values it uses to save an
 * AuctionSize into auction_size.
 */
package com.brirolor.auction.network.model;

import android.content.ContentValues;
import android.support.annotation.NonNull;

import com.pushtorefresh.storio.sqlite.operations.put.DefaultPutResolver;
import com.pushtorefresh.storio.sqlite.queries.InsertQuery;
import com.pushtorefresh.storio.sqlite.queries.UpdateQuery;

public class AuctionSizeStorIOSQLitePutResolver extends DefaultPutResolver<AuctionSize> {

    @NonNull
    @Override
    public InsertQuery mapToInsertQuery(@NonNull AuctionSize object) {
        // Only the table is set here; the content of the row comes from mapToContentValues.
        return InsertQuery.builder()
                .table("auction_size")
                .build();
    }

    @NonNull
    @Override
    public UpdateQuery mapToUpdateQuery(@NonNull AuctionSize object) {
        // Targets the row whose _id equals object.id and writes the values built by
        // mapToContentValues.
        return UpdateQuery.builder()
                .table("auction_size")
                .where("_id = ?")
                .whereArgs(object.id)
                .build();
    }

    @NonNull
    @Override
    public ContentValues mapToContentValues(@NonNull AuctionSize object) {
        // The capacity of 4 matches the four columns put below. Because _id is one of them, an
        // insert stores the object's own id.
        ContentValues contentValues = new ContentValues(4);

        contentValues.put("name", object.name);
        contentValues.put("_id", object.id);
        contentValues.put("value", object.value);
        contentValues.put("key", object.key);

        return contentValues;
    }
}
