/*
 * Bundles the put, get and delete resolvers that StorIO uses to store AuctionSize rows in the
 * auction_size table.
 */
package com.brirolor.auction.network.model;

import com.pushtorefresh.storio.sqlite.SQLiteTypeMapping;

public class AuctionSizeSQLiteTypeMapping extends SQLiteTypeMapping<AuctionSize> {

    public AuctionSizeSQLiteTypeMapping() {
        super(new AuctionSizeStorIOSQLitePutResolver(),
                new AuctionSizeStorIOSQLiteGetResolver(),
                new AuctionSizeStorIOSQLiteDeleteResolver());
    }
}
