/*
 * Builds a MyItem from the cursor's current row by looking up each column by its name.
 */
package com.brirolor.auction.network.model;

import android.database.Cursor;
import android.support.annotation.NonNull;

import com.pushtorefresh.storio.sqlite.operations.get.DefaultGetResolver;

public class MyItemStorIOSQLiteGetResolver extends DefaultGetResolver<MyItem> {

    @NonNull
    @Override
    public MyItem mapFromCursor(@NonNull Cursor cursor) {
        // serverId has no column, so it stays 0 here, and winningBid's -1 default is replaced by
        // the stored value.
        MyItem object = new MyItem();

        // getColumnIndex returns -1 for a column the query did not select, so the query must
        // include every column read below.
        object.aucStartPrice = cursor.getLong(cursor.getColumnIndex(MyItem.COL_AUC_STARTPRICE));
        object.aucCommentsCount = cursor.getInt(cursor.getColumnIndex(MyItem.COL_AUC_COMMENTS_COUNT));
        object.pos = cursor.getInt(cursor.getColumnIndex(MyItem.COL_POS));
        object.startTime = cursor.getLong(cursor.getColumnIndex(MyItem.COL_STARTTIME));
        object.aucTitle = cursor.getString(cursor.getColumnIndex(MyItem.COL_AUC_TITLE));
        object.id = cursor.getLong(cursor.getColumnIndex(MyItem.COL_ID));
        object.currentPrice = cursor.getLong(cursor.getColumnIndex(MyItem.COL_AUC_CURRENT_PRICE));
        object.winningBid = cursor.getInt(cursor.getColumnIndex(MyItem.COL_AUC_WINNING_BID));
        object.aucEndTime = cursor.getLong(cursor.getColumnIndex(MyItem.COL_AUC_ENDTIME));
        object.aucId = cursor.getLong(cursor.getColumnIndex(MyItem.COL_AUC_ID));
        // A NULL column gives a null string here; the numeric reads above return 0 for NULL.
        object.aucImage = cursor.getString(cursor.getColumnIndex(MyItem.COL_AUC_IMAGE_URL));

        return object;
    }
}
