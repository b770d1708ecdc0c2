/*
 * Maps an AuctionCategory to an auction_category row for StorIO's default put, which uses the
 * update query's where clause to choose between updating the row with this id and inserting a new
 * one.
 */
package com.brirolor.auction.network.model;

import android.content.ContentValues;
import android.support.annotation.NonNull;

import com.pushtorefresh.storio.sqlite.operations.put.DefaultPutResolver;
import com.pushtorefresh.storio.sqlite.queries.InsertQuery;
import com.pushtorefresh.storio.sqlite.queries.UpdateQuery;

//STORIO
public class AuctionCategoryStorIOSQLitePutResolver extends DefaultPutResolver<AuctionCategory> {
    @NonNull
    @Override
    public InsertQuery mapToInsertQuery(@NonNull AuctionCategory object) {
        // The insert has no id clause; the id itself arrives through the content values.
        return InsertQuery.builder()
                .table(AuctionCategory.TABLE_NAME)
                .build();
    }

    @NonNull
    @Override
    public UpdateQuery mapToUpdateQuery(@NonNull AuctionCategory object) {
        return UpdateQuery.builder()
                .table(AuctionCategory.TABLE_NAME)
                .where(AuctionCategory.COL_ID + " = ?")
                .whereArgs(object.id)
                .build();
    }

    @NonNull
    @Override
    public ContentValues mapToContentValues(@NonNull AuctionCategory object) {
        // Capacity 7 matches the seven stored columns; subcategories has no column and is not
        // saved here.
        ContentValues contentValues = new ContentValues(7);

        // SQLite receives booleans as 1 or 0, which matches the == 1 test in the get resolver.
        contentValues.put(AuctionCategory.COL_HAS_NEW_OPTION, object.hasNewOption);
        contentValues.put(AuctionCategory.COL_HAS_GENDER_OPTION, object.hasGenderOption);
        contentValues.put(AuctionCategory.COL_FILTER_ID, object.filterId);
        contentValues.put(AuctionCategory.COL_PARENT_ID, object.parentId);
        contentValues.put(AuctionCategory.COL_NAME, object.name);
        // The server id is written explicitly as _id, so an insert keeps that id instead of
        // letting SQLite assign one.
        contentValues.put(AuctionCategory.COL_ID, object.id);
        contentValues.put(AuctionCategory.COL_SIZES_KEY, object.sizesKey);

        return contentValues;
    }
}
