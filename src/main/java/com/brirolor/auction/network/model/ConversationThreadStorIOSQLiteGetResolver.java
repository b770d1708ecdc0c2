/*
 * Turns one cursor row of the conversation table into a ConversationThread. Each column is located
 * by name, so the column order in the query does not matter. Fields without a column, such as
 * isMessagingForbidden, keep their constructor defaults.
 */
package com.brirolor.auction.network.model;

import android.database.Cursor;
import android.support.annotation.NonNull;

import com.pushtorefresh.storio.sqlite.operations.get.DefaultGetResolver;

/**
 * Generated resolver for Get Operation
 */
public class ConversationThreadStorIOSQLiteGetResolver extends DefaultGetResolver<ConversationThread> {

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public ConversationThread mapFromCursor(@NonNull Cursor cursor) {
        ConversationThread object = new ConversationThread();

        // The put resolver stores booleans, which SQLite keeps as integers. Here only exactly 1
        // reads back as true.
        object.isRead = cursor.getInt(cursor.getColumnIndex("is_read")) == 1;
        object.lastMessageTimestamp = cursor.getLong(cursor.getColumnIndex("last_message_date"));
        object.userOnline = cursor.getInt(cursor.getColumnIndex("user_online")) == 1;
        object.userId = cursor.getLong(cursor.getColumnIndex("user_id"));
        object.userName = cursor.getString(cursor.getColumnIndex("user_name"));
        object.lastMessageText = cursor.getString(cursor.getColumnIndex("last_message_text"));
        object.id = cursor.getLong(cursor.getColumnIndex("_id"));
        // Read as stored, since onParceComplete runs only after JSON parsing.
        object.userAvatarUrl = cursor.getString(cursor.getColumnIndex("user_avatar_url"));

        return object;
    }
}
