/*
 * Builds an AuctionComment from the current row of a cursor over auction_comment. Each column is
 * looked up by name, so the column order of the query does not matter.
 */
package com.brirolor.auction.network.model;

import android.database.Cursor;
import android.support.annotation.NonNull;

import com.pushtorefresh.storio.sqlite.operations.get.DefaultGetResolver;

public class AuctionCommentStorIOSQLiteGetResolver extends DefaultGetResolver<AuctionComment> {

    @NonNull
    @Override
    public AuctionComment mapFromCursor(@NonNull Cursor cursor) {
        AuctionComment object = new AuctionComment();

        // Each column read here must be in the cursor's projection, since its index comes from
        // getColumnIndex by name.
        object.timestamp = cursor.getLong(cursor.getColumnIndex(AuctionComment.COL_TIMESTAMP));
        object.authorName = cursor.getString(cursor.getColumnIndex(AuctionComment.COL_AUTHOR_NAME));
        object.authorUrl = cursor.getString(cursor.getColumnIndex(AuctionComment.COL_AUTHOR_URL));
        object.parentId = cursor.getLong(cursor.getColumnIndex(AuctionComment.COL_PARENT_ID));
        // Booleans are stored as integers, and only a value of exactly 1 reads as true; the put
        // resolver stores true as 1.
        object.isBid = cursor.getInt(cursor.getColumnIndex(AuctionComment.COL_IS_BID)) == 1;
        object.auctionId = cursor.getLong(cursor.getColumnIndex(AuctionComment.COL_AUCTION_ID));
        object.id = cursor.getLong(cursor.getColumnIndex(AuctionComment.COL_ID));
        object.text = cursor.getString(cursor.getColumnIndex(AuctionComment.COL_TEXT));
        object.authorId = cursor.getLong(cursor.getColumnIndex(AuctionComment.COL_AUTHOR_ID));
        object.authorAvatar = cursor.getString(cursor.getColumnIndex(AuctionComment.COL_AUTHOR_AVATAR_URL));
        object.isAuthorOnline = cursor.getInt(cursor.getColumnIndex(AuctionComment.COL_AUTHOR_ONLINE)) == 1;
        // winner has no column, so it keeps its default of false.
        object.status = cursor.getInt(cursor.getColumnIndex(AuctionComment.COL_STATUS));

        return object;
    }
}
