/*
 * Bundles the put, get and delete resolvers so that StorIO can register all MyItem storage with
 * one mapping.
 */
package com.brirolor.auction.network.model;

import com.pushtorefresh.storio.sqlite.SQLiteTypeMapping;

public class MyItemSQLiteTypeMapping extends SQLiteTypeMapping<MyItem> {
    public MyItemSQLiteTypeMapping() {
        super(new MyItemStorIOSQLitePutResolver(),
                new MyItemStorIOSQLiteGetResolver(),
                new MyItemStorIOSQLiteDeleteResolver());
    }
}
