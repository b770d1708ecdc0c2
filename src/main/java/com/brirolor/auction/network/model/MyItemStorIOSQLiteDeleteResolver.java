/*
 * Tells StorIO how to delete a MyItem row from the "my_item" table.
 */
package com.brirolor.auction.network.model;

import android.support.annotation.NonNull;

import com.pushtorefresh.storio.sqlite.operations.delete.DefaultDeleteResolver;
import com.pushtorefresh.storio.sqlite.queries.DeleteQuery;

public class MyItemStorIOSQLiteDeleteResolver extends DefaultDeleteResolver<MyItem> {

    @NonNull
    @Override
    public DeleteQuery mapToDeleteQuery(@NonNull MyItem object) {
        // Matches rows on the local primary key id only; aucId and the other fields play no part.
        return DeleteQuery.builder()
                .table(MyItem.TABLE_NAME)
                .where(MyItem.COL_ID + " = ?")
                .whereArgs(object.id)
                .build();
    }
}
