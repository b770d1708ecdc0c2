/*
 * Bundles the put, get and delete resolvers so StorIO can store, load and remove AuctionCategory
 * rows in the auction_category table.
 */
package com.brirolor.auction.network.model;

import com.pushtorefresh.storio.sqlite.SQLiteTypeMapping;

//STORIO
public class AuctionCategorySQLiteTypeMapping extends SQLiteTypeMapping<AuctionCategory> {
    public AuctionCategorySQLiteTypeMapping() {
        super(new AuctionCategoryStorIOSQLitePutResolver(),
                new AuctionCategoryStorIOSQLiteGetResolver(),
                new AuctionCategoryStorIOSQLiteDeleteResolver());
    }
}
