/*
 * Groups the put, get and delete resolvers for AuctionFilterCategory into one StorIO mapping. Each
 * of them names the auction_filter table and its columns as string literals rather than shared
 * constants.
 */
package com.brirolor.auction.network.model;

import com.pushtorefresh.storio.sqlite.SQLiteTypeMapping;

public class AuctionFilterCategorySQLiteTypeMapping extends SQLiteTypeMapping<AuctionFilterCategory> {
    public AuctionFilterCategorySQLiteTypeMapping() {
        super(
                new AuctionFilterCategoryStorIOSQLitePutResolver(),
                new AuctionFilterCategoryStorIOSQLiteGetResolver(),
                new AuctionFilterCategoryStorIOSQLiteDeleteResolver()
        );
    }
}
