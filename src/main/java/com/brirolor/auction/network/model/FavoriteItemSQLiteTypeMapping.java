/*
 * Bundles the put, get and delete resolvers that StorIO uses to store FavoriteItem rows, ready to
 * register as one type mapping.
 */
package com.brirolor.auction.network.model;

import com.pushtorefresh.storio.sqlite.SQLiteTypeMapping;

public class FavoriteItemSQLiteTypeMapping extends SQLiteTypeMapping<FavoriteItem> {
    public FavoriteItemSQLiteTypeMapping() {
        super(
                new FavoriteItemStorIOSQLitePutResolver(),
                new FavoriteItemStorIOSQLiteGetResolver(),
                new FavoriteItemStorIOSQLiteDeleteResolver());
    }
}
