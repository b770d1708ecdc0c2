/*
 * Rebuilds a PendingNotification from the current row of a cursor over pending_notification,
 * copying each column by name into the matching field.
 */
package com.brirolor.auction.network.model;

import android.database.Cursor;
import android.support.annotation.NonNull;

import com.pushtorefresh.storio.sqlite.operations.get.DefaultGetResolver;

public class PendingNotificationStorIOSQLiteGetResolver extends DefaultGetResolver<PendingNotification> {

    @NonNull
    @Override
    public PendingNotification mapFromCursor(@NonNull Cursor cursor) {
        PendingNotification object = new PendingNotification();

        // getColumnIndex returns -1 for a column missing from the query's projection, and reading
        // at that index fails. The query must therefore select all seven columns.
        object.date = cursor.getLong(cursor.getColumnIndex("date"));
        object.authorName = cursor.getString(cursor.getColumnIndex("author_name"));
        object.threadId = cursor.getLong(cursor.getColumnIndex("thread_id"));
        object.lotId = cursor.getLong(cursor.getColumnIndex("lot_id"));
        object.userId = cursor.getLong(cursor.getColumnIndex("user_id"));
        object.id = cursor.getLong(cursor.getColumnIndex("_id"));
        object.text = cursor.getString(cursor.getColumnIndex("text"));

        return object;
    }

}
