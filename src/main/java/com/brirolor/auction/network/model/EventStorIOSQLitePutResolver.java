/*
 * Gives StorIO's default put an update keyed on _id and an insert into "event", plus the column
 * values both use. The default put tries the update first and inserts when no row matched.
 */
package com.brirolor.auction.network.model;

import android.content.ContentValues;
import android.support.annotation.NonNull;

import com.pushtorefresh.storio.sqlite.operations.put.DefaultPutResolver;
import com.pushtorefresh.storio.sqlite.queries.InsertQuery;
import com.pushtorefresh.storio.sqlite.queries.UpdateQuery;

public class EventStorIOSQLitePutResolver extends DefaultPutResolver<Event> {

    @NonNull
    @Override
    public InsertQuery mapToInsertQuery(@NonNull Event object) {
        return InsertQuery.builder()
                .table("event")
                .build();
    }

    @NonNull
    @Override
    public UpdateQuery mapToUpdateQuery(@NonNull Event object) {
        return UpdateQuery.builder()
                .table("event")
                .where("_id = ?")
                .whereArgs(object.id)
                .build();
    }

    @NonNull
    @Override
    public ContentValues mapToContentValues(@NonNull Event object) {
        // Thirteen columns, one per persisted field, so the capacity is sized to match.
        ContentValues contentValues = new ContentValues(13);
        contentValues.put("date", object.timestamp);
        contentValues.put("message_id", object.messageId);
        contentValues.put("object_id", object.objectId);
        contentValues.put("url", object.url);
        // The boolean is bound as 1 or 0, which the get resolver reads back with getInt == 1.
        contentValues.put("is_read", object.isRead);
        contentValues.put("thread_id", object.thread_id);
        contentValues.put("used_title", object.used_title);
        contentValues.put("object_name", object.objectName);
        contentValues.put("action", object.actionType);
        // _id is written explicitly, so an inserted row takes the Event's own id. An Event left at
        // the default -1 is stored under -1.
        contentValues.put("_id", object.id);
        contentValues.put("text", object.text);
        contentValues.put("class", object.classType);
        contentValues.put("recipient_id", object.recepientId);
        return contentValues;
    }
}
