/*
 * Tells StorIO how to delete one PendingNotification: it removes the pending_notification row
 * whose _id equals the object's id, passed as a bound argument. An id that matches no row deletes
 * nothing.
 */
package com.brirolor.auction.network.model;

import android.support.annotation.NonNull;

import com.pushtorefresh.storio.sqlite.operations.delete.DefaultDeleteResolver;
import com.pushtorefresh.storio.sqlite.queries.DeleteQuery;

public class PendingNotificationStorIOSQLiteDeleteResolver extends DefaultDeleteResolver<PendingNotification> {

    @NonNull
    @Override
    public DeleteQuery mapToDeleteQuery(@NonNull PendingNotification object) {
        return DeleteQuery.builder()
                .table(PendingNotification.TABLE_NAME)
                .where(PendingNotification.COL_ID + " = ?")
                .whereArgs(object.id)
                .build();
    }


}
