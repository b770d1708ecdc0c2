/*
 * Builds an AuctionCategory from the current cursor row and looks up each column by name, so the
 * column order of the query does not matter.
 */
package com.brirolor.auction.network.model;

import android.database.Cursor;
import android.support.annotation.NonNull;

import com.pushtorefresh.storio.sqlite.operations.get.DefaultGetResolver;

//STORIO
public class AuctionCategoryStorIOSQLiteGetResolver extends DefaultGetResolver<AuctionCategory> {
    @NonNull
    @Override
    public AuctionCategory mapFromCursor(@NonNull Cursor cursor) {
        AuctionCategory object = new AuctionCategory();

        // Booleans are stored as integers; only 1 reads as true, and any other value reads as
        // false.
        object.hasNewOption = cursor.getInt(cursor.getColumnIndex(AuctionCategory.COL_HAS_NEW_OPTION)) == 1;
        object.hasGenderOption = cursor.getInt(cursor.getColumnIndex(AuctionCategory.COL_HAS_GENDER_OPTION)) == 1;
        object.filterId = cursor.getLong(cursor.getColumnIndex(AuctionCategory.COL_FILTER_ID));
        object.parentId = cursor.getLong(cursor.getColumnIndex(AuctionCategory.COL_PARENT_ID));
        object.name = cursor.getString(cursor.getColumnIndex(AuctionCategory.COL_NAME));
        // subcategories is not read, so a loaded category keeps an empty list, and its children
        // exist only as separate rows.
        object.id = cursor.getLong(cursor.getColumnIndex(AuctionCategory.COL_ID));
        object.sizesKey = cursor.getString(cursor.getColumnIndex(AuctionCategory.COL_SIZES_KEY));

        return object;
    }
}
