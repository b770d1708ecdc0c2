/*
 * Deletes the row in table "event" whose _id equals the Event's id. An Event still holding the
 * default id -1 matches only a row stored under -1.
 */
package com.brirolor.auction.network.model;

import android.support.annotation.NonNull;

import com.pushtorefresh.storio.sqlite.operations.delete.DefaultDeleteResolver;
import com.pushtorefresh.storio.sqlite.queries.DeleteQuery;

public class EventStorIOSQLiteDeleteResolver extends DefaultDeleteResolver<Event> {

    @NonNull
    @Override
    public DeleteQuery mapToDeleteQuery(@NonNull Event object) {
        return DeleteQuery.builder()
                .table("event")
                .where("_id = ?")
                .whereArgs(object.id)
                .build();
    }
}
