/*
 * Turns one row from a query on the opinion table into an Opinion, finding each column by its
 * name. Only the comma-joined imageUrls string is loaded; the LotImage list stays null until
 * getImages splits that string.
 */
package com.brirolor.auction.network.model;

import android.database.Cursor;
import android.support.annotation.NonNull;

import com.pushtorefresh.storio.sqlite.operations.get.DefaultGetResolver;

public class OpinionStorIOSQLiteGetResolver extends DefaultGetResolver<Opinion> {

    @NonNull
    @Override
    public Opinion mapFromCursor(@NonNull Cursor cursor) {
        Opinion object = new Opinion();

        // Every column is looked up by name, so the cursor must include all fourteen columns read
        // here.
        object.date = cursor.getLong(cursor.getColumnIndex(Opinion.COL_DATE));
        object.authorAvatar = cursor.getString(cursor.getColumnIndex(Opinion.COL_AUTHOR_AVATAR_URL));
        object.imageUrls = cursor.getString(cursor.getColumnIndex(Opinion.COL_IMAGES));
        // Booleans are stored as integers, and only the value 1 counts as true.
        object.isUserOnline = (cursor.getInt(cursor.getColumnIndex(Opinion.COL_AUTHOR_ONLINE)) == 1);
        object.ownerId = cursor.getLong(cursor.getColumnIndex(Opinion.COL_USER_ONWER_OPIN_ID));
        object.authorName = cursor.getString(cursor.getColumnIndex(Opinion.COL_AUTHOR_NAME));
        object.messageId = cursor.getLong(cursor.getColumnIndex(Opinion.COL_MESSAGE_ID));
        // filter and ownerId come only from the database, because the JSON has no keys for them.
        object.filter = cursor.getInt(cursor.getColumnIndex(Opinion.COL_FILTER));
        object.isNegative = (cursor.getInt(cursor.getColumnIndex(Opinion.COL_NEGATIVE)) == 1);
        object.thread_id = cursor.getLong(cursor.getColumnIndex(Opinion.COL_THREAD_ID));
        object.authorId = cursor.getLong(cursor.getColumnIndex(Opinion.COL_AUTHOR_ID));
        object.authorUrl = cursor.getString(cursor.getColumnIndex(Opinion.COL_AUTHOR_URL));
        object.id = cursor.getLong(cursor.getColumnIndex(Opinion.COL_ID));
        object.text = cursor.getString(cursor.getColumnIndex(Opinion.COL_TEXT));

        return object;
    }
}
