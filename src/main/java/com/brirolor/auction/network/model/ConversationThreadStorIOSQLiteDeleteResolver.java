/*
 * Builds the StorIO delete query for a ConversationThread. It targets the conversation table and
 * matches a single row by _id, bound to the object's id, ignoring all other fields.
 */
package com.brirolor.auction.network.model;

import android.support.annotation.NonNull;

import com.pushtorefresh.storio.sqlite.operations.delete.DefaultDeleteResolver;
import com.pushtorefresh.storio.sqlite.queries.DeleteQuery;

/**
 * Generated resolver for Delete Operation
 */
public class ConversationThreadStorIOSQLiteDeleteResolver extends DefaultDeleteResolver<ConversationThread> {

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public DeleteQuery mapToDeleteQuery(@NonNull ConversationThread object) {
        // The id goes in as a bound argument, so the where clause stays a fixed string. An id with
        // no row deletes nothing.
        return DeleteQuery.builder()
                .table(ConversationThread.TABLE_NAME)
                .where(ConversationThread.COL_ID + " = ?")
                .whereArgs(object.id)
                .build();
    }
}
