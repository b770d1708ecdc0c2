/*
 * Tells StorIO how to save a PendingNotification into pending_notification. DefaultPutResolver
 * uses the update query's table and where clause to look for an existing row with the same _id. It
 * updates that row if found and otherwise inserts, using the values from mapToContentValues in
 * both cases.
 */
package com.brirolor.auction.network.model;

import android.content.ContentValues;
import android.support.annotation.NonNull;

import com.pushtorefresh.storio.sqlite.operations.put.DefaultPutResolver;
import com.pushtorefresh.storio.sqlite.queries.InsertQuery;
import com.pushtorefresh.storio.sqlite.queries.UpdateQuery;

public class PendingNotificationStorIOSQLitePutResolver extends DefaultPutResolver<PendingNotification> {

    @NonNull
    @Override
    public InsertQuery mapToInsertQuery(@NonNull PendingNotification object) {
        // The insert names only the table; every column, including _id, comes from
        // mapToContentValues.
        return InsertQuery.builder()
                .table(PendingNotification.TABLE_NAME)
                .build();
    }

    @NonNull
    @Override
    public UpdateQuery mapToUpdateQuery(@NonNull PendingNotification object) {
        // Binding object.id means the update touches at most the row with that key.
        return UpdateQuery.builder()
                .table(PendingNotification.TABLE_NAME)
                .where(PendingNotification.COL_ID + " = ?")
                .whereArgs(object.id)
                .build();
    }

    @NonNull
    @Override
    public ContentValues mapToContentValues(@NonNull PendingNotification object) {
        // The capacity of 7 matches the seven columns put below. Every column is written, so a
        // null text or authorName is stored as SQL NULL.
        ContentValues contentValues = new ContentValues(7);

        contentValues.put("date", object.date);
        contentValues.put("author_name", object.authorName);
        contentValues.put("thread_id", object.threadId);
        contentValues.put("lot_id", object.lotId);
        contentValues.put("user_id", object.userId);
        contentValues.put("_id", object.id);
        contentValues.put("text", object.text);

        return contentValues;
    }

}
