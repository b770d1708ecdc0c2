/*
 * Tells StorIO how to write a ConversationThread. mapToContentValues supplies the eight column
 * values, and StorIO applies them through either the update query, matched on _id, or the insert
 * query. isMessagingForbidden is not among the values written.
 */
package com.brirolor.auction.network.model;

import android.content.ContentValues;
import android.support.annotation.NonNull;

import com.pushtorefresh.storio.sqlite.operations.put.DefaultPutResolver;
import com.pushtorefresh.storio.sqlite.queries.InsertQuery;
import com.pushtorefresh.storio.sqlite.queries.UpdateQuery;

/**
 * Generated resolver for Put Operation
 */
public class ConversationThreadStorIOSQLitePutResolver extends DefaultPutResolver<ConversationThread> {

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public InsertQuery mapToInsertQuery(@NonNull ConversationThread object) {
        // Names only the table; the column values come from mapToContentValues.
        return InsertQuery.builder()
                .table(ConversationThread.TABLE_NAME)
                .build();
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public UpdateQuery mapToUpdateQuery(@NonNull ConversationThread object) {
        // Matches the existing row by _id, so putting a thread whose id is already stored
        // overwrites that row.
        return UpdateQuery.builder()
                .table(ConversationThread.TABLE_NAME)
                .where(ConversationThread.COL_ID + " = ?")
                .whereArgs(object.id)
                .build();
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public ContentValues mapToContentValues(@NonNull ConversationThread object) {
        // The initial capacity of 8 equals the number of columns put below.
        ContentValues contentValues = new ContentValues(8);

        contentValues.put("is_read", object.isRead);
        contentValues.put("last_message_date", object.lastMessageTimestamp);
        contentValues.put("user_online", object.userOnline);
        contentValues.put("user_id", object.userId);
        contentValues.put("user_name", object.userName);
        contentValues.put("last_message_text", object.lastMessageText);
        // _id is written explicitly, so an inserted row keeps the id from JSON instead of
        // receiving a generated one.
        contentValues.put("_id", object.id);
        contentValues.put("user_avatar_url", object.userAvatarUrl);

        return contentValues;
    }
}
