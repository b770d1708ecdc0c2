/*
 * Turns the current cursor row into a new Event. It looks up each column by name, so the column
 * order in the query does not matter.
 */
package com.brirolor.auction.network.model;

import android.database.Cursor;
import android.support.annotation.NonNull;

import com.pushtorefresh.storio.sqlite.operations.get.DefaultGetResolver;

public class EventStorIOSQLiteGetResolver extends DefaultGetResolver<Event> {

    @NonNull
    @Override
    public Event mapFromCursor(@NonNull Cursor cursor) {
        Event object = new Event();
        object.timestamp = cursor.getLong(cursor.getColumnIndex("date"));
        object.messageId = cursor.getLong(cursor.getColumnIndex("message_id"));
        object.objectId = cursor.getLong(cursor.getColumnIndex("object_id"));
        object.url = cursor.getString(cursor.getColumnIndex("url"));
        // Stored booleans come back as integers, and only 1 counts as read.
        object.isRead = cursor.getInt(cursor.getColumnIndex("is_read")) == 1;
        object.thread_id = cursor.getLong(cursor.getColumnIndex("thread_id"));
        object.used_title = cursor.getString(cursor.getColumnIndex("used_title"));
        object.objectName = cursor.getString(cursor.getColumnIndex("object_name"));
        object.actionType = cursor.getString(cursor.getColumnIndex("action"));
        // Every named column must be in the cursor, since getColumnIndex returns -1 for a missing
        // one. headerDate and headerPos are not stored, so they keep their defaults of null and 0.
        object.id = cursor.getLong(cursor.getColumnIndex("_id"));
        object.text = cursor.getString(cursor.getColumnIndex("text"));
        object.classType = cursor.getString(cursor.getColumnIndex("class"));
        object.recepientId = cursor.getLong(cursor.getColumnIndex("recipient_id"));
        return object;
    }
}
