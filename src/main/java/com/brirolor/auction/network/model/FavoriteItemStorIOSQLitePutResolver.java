/*
 * Tells StorIO how to write a FavoriteItem to the favorite_item table. It supplies an insert
 * query, an update query matched on _id, and the column values both share.
 */
package com.brirolor.auction.network.model;

import android.content.ContentValues;
import android.support.annotation.NonNull;

import com.pushtorefresh.storio.sqlite.operations.put.DefaultPutResolver;
import com.pushtorefresh.storio.sqlite.queries.InsertQuery;
import com.pushtorefresh.storio.sqlite.queries.UpdateQuery;

public class FavoriteItemStorIOSQLitePutResolver extends DefaultPutResolver<FavoriteItem> {

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public InsertQuery mapToInsertQuery(@NonNull FavoriteItem object) {
        // Only the table is named; the values to insert come from mapToContentValues.
        return InsertQuery.builder()
                .table(FavoriteItem.TABLE_NAME)
                .build();
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public UpdateQuery mapToUpdateQuery(@NonNull FavoriteItem object) {
        // Matched on the key column, so an update touches only the row holding this item's id.
        return UpdateQuery.builder()
                .table(FavoriteItem.TABLE_NAME)
                .where("_id = ?")
                .whereArgs(object.id)
                .build();
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public ContentValues mapToContentValues(@NonNull FavoriteItem object) {
        // Capacity 13 matches the thirteen columns put below. images goes in as the comma-joined
        // imageUrls; the LotImage list itself is not written here.
        ContentValues contentValues = new ContentValues(13);

        contentValues.put(FavoriteItem.COL_IMAGES, object.imageUrls);
        contentValues.put(FavoriteItem.COL_STARTTIME, object.startTime);
        contentValues.put(FavoriteItem.COL_IMAGE_URL, object.imageUrl);
        contentValues.put(FavoriteItem.COL_STARTPRICE, object.startPrice);
        contentValues.put(FavoriteItem.COL_PRICESTEP, object.priceStep);
        contentValues.put(FavoriteItem.COL_TITLE, object.title);
        contentValues.put(FavoriteItem.COL_POS, object.pos);
        contentValues.put(FavoriteItem.COL_COMMENTS_COUNT, object.commentsCount);
        contentValues.put(FavoriteItem.COL_BLIZPRICE, object.blizPrice);
        // The id is among the values, so an insert stores the item's own id as the row key.
        contentValues.put(FavoriteItem.COL_ID, object.id);
        contentValues.put(FavoriteItem.COL_CURRENTPRICE, object.currentPrice);
        contentValues.put(FavoriteItem.COL_ENDTIME, object.endTime);
        contentValues.put(FavoriteItem.COL_WINNER_BID, object.winningBid);

        return contentValues;
    }
}
