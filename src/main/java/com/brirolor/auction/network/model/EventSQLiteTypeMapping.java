/*
 * Bundles the put, get and delete resolvers for Event so StorIO can store, load and remove Events
 * through a single registration.
 */
package com.brirolor.auction.network.model;

import com.pushtorefresh.storio.sqlite.SQLiteTypeMapping;

public class EventSQLiteTypeMapping extends SQLiteTypeMapping<Event> {

    public EventSQLiteTypeMapping() {
        super(
                new EventStorIOSQLitePutResolver(),
                new EventStorIOSQLiteGetResolver(),
                new EventStorIOSQLiteDeleteResolver()
        );
    }
}
