/*
 * Changes the pending-notification put so that a notification with id -1 is written without its
 * _id column. Any other id is written as given.
 */
package com.brirolor.auction.db;

import android.content.ContentValues;
import android.support.annotation.NonNull;

import com.brirolor.auction.network.model.PendingNotification;
import com.brirolor.auction.network.model.PendingNotificationStorIOSQLitePutResolver;

public class PendingNotifPutResolver extends PendingNotificationStorIOSQLitePutResolver {

    @Override
    @NonNull
    public ContentValues mapToContentValues(@NonNull PendingNotification object) {
        // The parent builds the full column set, and this method then trims it.
        ContentValues vals = super.mapToContentValues(object);
        // An id of -1 leaves the column out so the database assigns one
        if (!(object.id == -1)) {
            return vals;
        } else {
            vals.remove("_id");
            return vals;
        }
    }
}
