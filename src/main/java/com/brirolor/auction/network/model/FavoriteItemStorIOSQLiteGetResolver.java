/*
 * Turns one row of the favorite_item table into a FavoriteItem for StorIO, reading each column by
 * name.
 */
package com.brirolor.auction.network.model;

import android.database.Cursor;
import android.support.annotation.NonNull;

import com.pushtorefresh.storio.sqlite.operations.get.DefaultGetResolver;

public class FavoriteItemStorIOSQLiteGetResolver extends DefaultGetResolver<FavoriteItem> {

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public FavoriteItem mapFromCursor(@NonNull Cursor cursor) {
        // Columns are found by name, so their order in the cursor doesn't matter, but each column
        // read below must be in the query's projection.
        FavoriteItem object = new FavoriteItem();
        // Only the joined url string is read here; the LotImage list is rebuilt from it later,
        // when getImages is first called.
        object.imageUrls = cursor.getString(cursor.getColumnIndex(FavoriteItem.COL_IMAGES));
        object.startTime = cursor.getLong(cursor.getColumnIndex(FavoriteItem.COL_STARTTIME));
        object.imageUrl = cursor.getString(cursor.getColumnIndex(FavoriteItem.COL_IMAGE_URL));
        object.startPrice = cursor.getInt(cursor.getColumnIndex(FavoriteItem.COL_STARTPRICE));
        object.priceStep = cursor.getInt(cursor.getColumnIndex(FavoriteItem.COL_PRICESTEP));
        object.title = cursor.getString(cursor.getColumnIndex(FavoriteItem.COL_TITLE));
        object.pos = cursor.getInt(cursor.getColumnIndex(FavoriteItem.COL_POS));
        object.commentsCount = cursor.getInt(cursor.getColumnIndex(FavoriteItem.COL_COMMENTS_COUNT));
        object.blizPrice = cursor.getInt(cursor.getColumnIndex(FavoriteItem.COL_BLIZPRICE));
        object.id = cursor.getLong(cursor.getColumnIndex(FavoriteItem.COL_ID));
        object.currentPrice = cursor.getInt(cursor.getColumnIndex(FavoriteItem.COL_CURRENTPRICE));
        object.endTime = cursor.getLong(cursor.getColumnIndex(FavoriteItem.COL_ENDTIME));
        object.winningBid = cursor.getInt(cursor.getColumnIndex(FavoriteItem.COL_WINNER_BID));
        return object;
    }

}
