/*
 * Maps a MyItem to the insert query, the update query and the column values StorIO uses to store
 * it in "my_item". The update query finds the row by the local key id, and mapToContentValues
 * supplies every stored column for either query.
 */
package com.brirolor.auction.network.model;

import android.content.ContentValues;
import android.support.annotation.NonNull;

import com.pushtorefresh.storio.sqlite.operations.put.DefaultPutResolver;
import com.pushtorefresh.storio.sqlite.queries.InsertQuery;
import com.pushtorefresh.storio.sqlite.queries.UpdateQuery;

public class MyItemStorIOSQLitePutResolver extends DefaultPutResolver<MyItem> {

    @NonNull
    @Override
    public InsertQuery mapToInsertQuery(@NonNull MyItem object) {
        // Names only the table, because the values to insert come from mapToContentValues.
        return InsertQuery.builder()
                .table(MyItem.TABLE_NAME)
                .build();
    }

    @NonNull
    @Override
    public UpdateQuery mapToUpdateQuery(@NonNull MyItem object) {
        // Selects the row by id, the same key the delete resolver uses.
        return UpdateQuery.builder()
                .table(MyItem.TABLE_NAME)
                .where(MyItem.COL_ID + " = ?")
                .whereArgs(object.id)
                .build();
    }

    @NonNull
    @Override
    public ContentValues mapToContentValues(@NonNull MyItem object) {
        // The capacity of 11 equals the number of columns put below; serverId is not among them.
        final ContentValues contentValues = new ContentValues(11);
        contentValues.put(MyItem.COL_AUC_STARTPRICE, object.aucStartPrice);
        contentValues.put(MyItem.COL_AUC_COMMENTS_COUNT, object.aucCommentsCount);
        contentValues.put(MyItem.COL_POS, object.pos);
        contentValues.put(MyItem.COL_STARTTIME, object.startTime);
        contentValues.put(MyItem.COL_AUC_TITLE, object.aucTitle);
        // The key comes from the item instead of being assigned by SQLite, so two items that both
        // have id 0 point to the same row.
        contentValues.put(MyItem.COL_ID, object.id);
        contentValues.put(MyItem.COL_AUC_CURRENT_PRICE, object.currentPrice);
        contentValues.put(MyItem.COL_AUC_WINNING_BID, object.winningBid);
        contentValues.put(MyItem.COL_AUC_ENDTIME, object.aucEndTime);
        contentValues.put(MyItem.COL_AUC_ID, object.aucId);
        contentValues.put(MyItem.COL_AUC_IMAGE_URL, object.aucImage);
        return contentValues;
    }
}
