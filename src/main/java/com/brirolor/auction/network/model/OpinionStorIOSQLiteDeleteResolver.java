/*
 * Tells StorIO how to delete an Opinion: it removes the row of the opinion table whose _id equals
 * the object's id. Only id needs to be set on the object passed in.
 */
package com.brirolor.auction.network.model;

import android.support.annotation.NonNull;

import com.pushtorefresh.storio.sqlite.operations.delete.DefaultDeleteResolver;
import com.pushtorefresh.storio.sqlite.queries.DeleteQuery;

public class OpinionStorIOSQLiteDeleteResolver extends DefaultDeleteResolver<Opinion> {

    @NonNull
    @Override
    public DeleteQuery mapToDeleteQuery(@NonNull Opinion object) {
        return DeleteQuery.builder()
                .table("opinion")
                .where("_id = ?")
                .whereArgs(object.id)
                .build();
    }
}
