/*
 * Tells StorIO how to write an Opinion: as an insert into the opinion table, or as an update of
 * the row whose _id equals object.id. Both use the same column values built from the object's
 * fields.
 */
package com.brirolor.auction.network.model;

import android.content.ContentValues;
import android.support.annotation.NonNull;

import com.pushtorefresh.storio.sqlite.operations.put.DefaultPutResolver;
import com.pushtorefresh.storio.sqlite.queries.InsertQuery;
import com.pushtorefresh.storio.sqlite.queries.UpdateQuery;

public class OpinionStorIOSQLitePutResolver extends DefaultPutResolver<Opinion> {

    @NonNull
    @Override
    public InsertQuery mapToInsertQuery(@NonNull Opinion object) {
        // The insert needs only the table name, because the values come from mapToContentValues.
        return InsertQuery.builder()
                .table("opinion")
                .build();
    }

    @NonNull
    @Override
    public UpdateQuery mapToUpdateQuery(@NonNull Opinion object) {
        return UpdateQuery.builder()
                .table("opinion")
                .where("_id = ?")
                .whereArgs(object.id)
                .build();
    }

    @NonNull
    @Override
    public ContentValues mapToContentValues(@NonNull Opinion object) {
        // The capacity of 14 matches the number of columns put below.
        ContentValues contentValues = new ContentValues(14);

        contentValues.put(Opinion.COL_DATE, object.date);
        contentValues.put(Opinion.COL_AUTHOR_AVATAR_URL, object.authorAvatar);
        // Only the comma-joined string is stored. It is set through setImages, or when the row is
        // loaded, so a list that was never passed through setImages leaves this column null.
        contentValues.put(Opinion.COL_IMAGES, object.imageUrls);
        // ContentValues keeps the Boolean, and SQLite stores it as 1 or 0, which the get resolver
        // compares with 1.
        contentValues.put(Opinion.COL_AUTHOR_ONLINE, object.isUserOnline);
        contentValues.put(Opinion.COL_USER_ONWER_OPIN_ID, object.ownerId);
        contentValues.put(Opinion.COL_AUTHOR_NAME, object.authorName);
        contentValues.put(Opinion.COL_MESSAGE_ID, object.messageId);
        contentValues.put(Opinion.COL_FILTER, object.filter);
        contentValues.put(Opinion.COL_NEGATIVE, object.isNegative);
        contentValues.put(Opinion.COL_THREAD_ID, object.thread_id);
        contentValues.put(Opinion.COL_AUTHOR_ID, object.authorId);
        contentValues.put(Opinion.COL_AUTHOR_URL, object.authorUrl);
        // _id is included so an inserted row keeps the opinion's own id rather than one assigned
        // by SQLite.
        contentValues.put(Opinion.COL_ID, object.id);
        contentValues.put(Opinion.COL_TEXT, object.text);

        return contentValues;
    }
}
