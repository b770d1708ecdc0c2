/*
 * Turns one auction_size cursor row into a new AuctionSize by reading four columns by name.
 */
package com.brirolor.auction.network.model;

import android.database.Cursor;
import android.support.annotation.NonNull;

import com.pushtorefresh.storio.sqlite.operations.get.DefaultGetResolver;

public class AuctionSizeStorIOSQLiteGetResolver extends DefaultGetResolver<AuctionSize> {

    @NonNull
    @Override
    public AuctionSize mapFromCursor(@NonNull Cursor cursor) {
        AuctionSize object = new AuctionSize();

        // Columns are looked up by name, so the query must select name, _id, value and key. Their
        // order in the result does not matter.
        object.name = cursor.getString(cursor.getColumnIndex("name"));
        object.id = cursor.getLong(cursor.getColumnIndex("_id"));
        object.value = cursor.getLong(cursor.getColumnIndex("value"));
        object.key = cursor.getString(cursor.getColumnIndex("key"));

        return object;
    }
}
