/*
 * Bundles the put, get and delete resolvers so StorIO can store, read and delete AuctionItem rows
 * through one mapping.
 */
package com.brirolor.auction.network.model;

import com.pushtorefresh.storio.sqlite.SQLiteTypeMapping;

public class AuctionItemSQLiteTypeMapping extends SQLiteTypeMapping<AuctionItem> {

    public AuctionItemSQLiteTypeMapping() {
        super(new AuctionItemStorIOSQLitePutResolver(),
                new AuctionItemStorIOSQLiteGetResolver(),
                new AuctionItemStorIOSQLiteDeleteResolver());
    }
}
