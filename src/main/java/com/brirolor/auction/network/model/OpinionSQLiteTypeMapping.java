/*
 * Bundles the put, get and delete resolvers for Opinion into a single StorIO type mapping for the
 * opinion table.
 */
package com.brirolor.auction.network.model;

import com.pushtorefresh.storio.sqlite.SQLiteTypeMapping;

public class OpinionSQLiteTypeMapping extends SQLiteTypeMapping<Opinion> {


    public OpinionSQLiteTypeMapping() {
        super(new OpinionStorIOSQLitePutResolver(),
                new OpinionStorIOSQLiteGetResolver(),
                new OpinionStorIOSQLiteDeleteResolver());
    }
}
