/*
 * Bundles the put, get and delete resolvers for PendingNotification into one StorIO type mapping,
 * so a StorIOSQLite instance that registers it can insert, query and delete these objects.
 */
package com.brirolor.auction.network.model;

import com.pushtorefresh.storio.sqlite.SQLiteTypeMapping;

public class PendingNotificationSQLiteTypeMapping extends SQLiteTypeMapping<PendingNotification>{

    public PendingNotificationSQLiteTypeMapping() {
        super(new PendingNotificationStorIOSQLitePutResolver(),
                new PendingNotificationStorIOSQLiteGetResolver(),
                new PendingNotificationStorIOSQLiteDeleteResolver()
        );
    }

}
