/*
 * Bundles the put, get and delete resolvers for AuctionComment into the one mapping that StorIO
 * SQLite is registered with. All three work on the auction_comment table and its shared column
 * constants.
 */
package com.brirolor.auction.network.model;

import com.pushtorefresh.storio.sqlite.SQLiteTypeMapping;

public class AuctionCommentSQLiteTypeMapping extends SQLiteTypeMapping<AuctionComment> {
    public AuctionCommentSQLiteTypeMapping() {
        super(
                new AuctionCommentStorIOSQLitePutResolver(),
                new AuctionCommentStorIOSQLiteGetResolver(),
                new AuctionCommentStorIOSQLiteDeleteResolver()
        );
    }
}
