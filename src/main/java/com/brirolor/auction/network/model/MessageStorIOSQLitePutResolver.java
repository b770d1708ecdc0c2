/*
 * Tells StorIO how to write a Message to the message table. The insert query names only the table.
 * The update query targets the row whose _id equals the object's id. mapToContentValues supplies
 * the column values for both, covering every stored column except prevMessageId, which has no
 * column.
 */
package com.brirolor.auction.network.model;

import android.content.ContentValues;
import android.support.annotation.NonNull;

import com.pushtorefresh.storio.sqlite.operations.put.DefaultPutResolver;
import com.pushtorefresh.storio.sqlite.queries.InsertQuery;
import com.pushtorefresh.storio.sqlite.queries.UpdateQuery;

public class MessageStorIOSQLitePutResolver extends DefaultPutResolver<Message> {

  @NonNull
  @Override
  public InsertQuery mapToInsertQuery(@NonNull Message object) {
    // No columns are named here, because the values for an insert come entirely from
    // mapToContentValues.
    return InsertQuery.builder()
        .table(Message.TABLE_NAME)
        .build();
  }

  @NonNull
  @Override
  public UpdateQuery mapToUpdateQuery(@NonNull Message object) {
    // A single where argument, the message id, selects the row to update, so two messages with the
    // same id share one row.
    return UpdateQuery.builder()
        .table(Message.TABLE_NAME)
        .where(Message.COL_ID + " = ?")
        .whereArgs(object.id)
        .build();
  }

  @NonNull
  @Override
  public ContentValues mapToContentValues(@NonNull Message object) {
    // The initial capacity matches the 23 columns put below.
    ContentValues contentValues = new ContentValues(23);

    contentValues.put("date", object.date);
    contentValues.put("author_name", object.authorName);
    // Booleans go in as Boolean values and are stored by Android's SQLite binding as 1 or 0. The
    // get resolver reads them back by comparing with 1.
    contentValues.put("is_readed", object.isReaded);
    contentValues.put("is_new", object.isNew);
    contentValues.put("image_url", object.imgUrl);
    contentValues.put("item_sp", object.spId);
    contentValues.put("author_avatar", object.authorAvatar);
    contentValues.put("object_id", object.objectId);
    contentValues.put("used_url", object.sellUrl);
    contentValues.put("order_status", object.orderStatus);
    contentValues.put("thread_id", object.threadId);
    contentValues.put("used_title", object.sellTitle);
    contentValues.put("author_url", object.authorUrl);
    contentValues.put("user_id", object.userId);
    contentValues.put("preview_url", object.imgPrevUrl);
    contentValues.put("used_price", object.sellPrice);
    contentValues.put("item_auc", object.autionId);
    contentValues.put("used_location", object.sellLocation);
    contentValues.put("used_image_url", object.sellImageUrl);
    // _id is written explicitly, so the row keeps the message's own id and SQLite does not assign
    // a new one.
    contentValues.put("_id", object.id);
    contentValues.put("text", object.text);
    contentValues.put("author_online", object.authorOnline);
    contentValues.put("status", object.status);

    return contentValues;
  }
}
