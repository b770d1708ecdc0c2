/*
 * Builds an AuctionFilterCategory from the current row of an auction_filter cursor, finding each
 * column by name, so every column must be in the query's projection.
 */
package com.brirolor.auction.network.model;

import android.database.Cursor;
import android.support.annotation.NonNull;

import com.pushtorefresh.storio.sqlite.operations.get.DefaultGetResolver;

public class AuctionFilterCategoryStorIOSQLiteGetResolver extends DefaultGetResolver<AuctionFilterCategory> {

    @NonNull
    @Override
    public AuctionFilterCategory mapFromCursor(@NonNull Cursor cursor) {
        AuctionFilterCategory object = new AuctionFilterCategory();

        object.parentText = cursor.getString(cursor.getColumnIndex("parent_text"));
        object.parentId = cursor.getLong(cursor.getColumnIndex("parent_id"));
        // The order field is stored in the display_order column.
        object.order = cursor.getInt(cursor.getColumnIndex("display_order"));
        object.id = cursor.getLong(cursor.getColumnIndex("_id"));
        object.text = cursor.getString(cursor.getColumnIndex("text"));
        // Only a stored value of exactly 1 reads as selected; the put resolver writes the Boolean
        // as 1 or 0.
        object.isSelected = cursor.getInt(cursor.getColumnIndex("selected")) == 1;

        return object;
    }
}
