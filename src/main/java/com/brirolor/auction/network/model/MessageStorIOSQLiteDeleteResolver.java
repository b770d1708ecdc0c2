/*
 * Tells StorIO how to delete a Message: the delete targets the message table and matches the
 * single row whose _id equals the object's id. No other field affects which row is removed.
 */
package com.brirolor.auction.network.model;

import android.support.annotation.NonNull;

import com.pushtorefresh.storio.sqlite.operations.delete.DefaultDeleteResolver;
import com.pushtorefresh.storio.sqlite.queries.DeleteQuery;

public class MessageStorIOSQLiteDeleteResolver extends DefaultDeleteResolver<Message> {

    @NonNull
    @Override
    public DeleteQuery mapToDeleteQuery(@NonNull Message object) {
        return DeleteQuery.builder()
                .table(Message.TABLE_NAME)
                .where(Message.COL_ID + " = ?")
                .whereArgs(object.id)
                .build();
    }
}
