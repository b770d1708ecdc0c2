/*
 * Rebuilds a Message from the cursor's current row by finding each column by name and copying it
 * into the matching field. Flags stored as integers count as true only when the stored value is
 * exactly 1. prevMessageId has no column, so it keeps the Message default of -1.
 */
package com.brirolor.auction.network.model;

import android.database.Cursor;
import android.support.annotation.NonNull;

import com.pushtorefresh.storio.sqlite.operations.get.DefaultGetResolver;

public class MessageStorIOSQLiteGetResolver extends DefaultGetResolver<Message> {

    @NonNull
    @Override
    public Message mapFromCursor(@NonNull Cursor cursor) {
        // Every field not assigned below keeps the default set by the Message initializers.
        Message typedObject = new Message();

        // The cursor's projection must include every column read here, because getColumnIndex
        // gives -1 for a column the query did not select.
        typedObject.date = cursor.getLong(cursor.getColumnIndex("date"));
        typedObject.authorName = cursor.getString(cursor.getColumnIndex("author_name"));
        // Only a stored 1 reads as true. 0, 2 or any other value reads as false, and the put
        // resolver writes these flags as 1 or 0.
        typedObject.isReaded = cursor.getInt(cursor.getColumnIndex("is_readed")) == 1;
        typedObject.isNew = cursor.getInt(cursor.getColumnIndex("is_new")) == 1;
        typedObject.imgUrl = cursor.getString(cursor.getColumnIndex("image_url"));
        typedObject.spId = cursor.getLong(cursor.getColumnIndex("item_sp"));
        typedObject.authorAvatar = cursor.getString(cursor.getColumnIndex("author_avatar"));
        typedObject.objectId = cursor.getLong(cursor.getColumnIndex("object_id"));
        typedObject.sellUrl = cursor.getString(cursor.getColumnIndex("used_url"));
        typedObject.orderStatus = cursor.getLong(cursor.getColumnIndex("order_status"));
        typedObject.threadId = cursor.getLong(cursor.getColumnIndex("thread_id"));
        typedObject.sellTitle = cursor.getString(cursor.getColumnIndex("used_title"));
        typedObject.authorUrl = cursor.getString(cursor.getColumnIndex("author_url"));
        typedObject.userId = cursor.getLong(cursor.getColumnIndex("user_id"));
        typedObject.imgPrevUrl = cursor.getString(cursor.getColumnIndex("preview_url"));
        typedObject.sellPrice = cursor.getString(cursor.getColumnIndex("used_price"));
        typedObject.autionId = cursor.getLong(cursor.getColumnIndex("item_auc"));
        typedObject.sellLocation = cursor.getString(cursor.getColumnIndex("used_location"));
        typedObject.sellImageUrl = cursor.getString(cursor.getColumnIndex("used_image_url"));
        // The key comes from "_id", the column named by COL_ID, not from "id" as in JSON.
        typedObject.id = cursor.getLong(cursor.getColumnIndex("_id"));
        typedObject.text = cursor.getString(cursor.getColumnIndex("text"));
        typedObject.authorOnline = cursor.getInt(cursor.getColumnIndex("author_online")) == 1;
        // status is read as an int to match the MESSAGE_STATUS_ constants.
        typedObject.status = cursor.getInt(cursor.getColumnIndex("status"));

        return typedObject;
    }
}
