/*
 * Bundles the put, get and delete resolvers that StorIO uses to store LotImage rows in the
 * lot_image table.
 */
package com.brirolor.auction.network.model;

import com.pushtorefresh.storio.sqlite.SQLiteTypeMapping;

public class LotImageSQLiteTypeMapping extends SQLiteTypeMapping<LotImage> {
    public LotImageSQLiteTypeMapping() {
        super(
                new LotImageStorIOSQLitePutResolver(),
                new LotImageStorIOSQLiteGetResolver(),
                new LotImageStorIOSQLiteDeleteResolver());
    }
}
