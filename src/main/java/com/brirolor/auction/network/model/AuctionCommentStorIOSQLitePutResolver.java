/*
 * Maps an AuctionComment to the insert query, update query and content values that StorIO uses to
 * write a row of auction_comment. The update targets the row whose _id equals the object's id. The
 * insert names only the table, so the columns written come solely from mapToContentValues.
 */
package com.brirolor.auction.network.model;

import android.content.ContentValues;
import android.support.annotation.NonNull;

import com.pushtorefresh.storio.sqlite.operations.put.DefaultPutResolver;
import com.pushtorefresh.storio.sqlite.queries.InsertQuery;
import com.pushtorefresh.storio.sqlite.queries.UpdateQuery;

public class AuctionCommentStorIOSQLitePutResolver extends DefaultPutResolver<AuctionComment> {

    @NonNull
    @Override
    public InsertQuery mapToInsertQuery(@NonNull AuctionComment object) {
        return InsertQuery.builder()
                .table(AuctionComment.TABLE_NAME)
                .build();
    }

    @NonNull
    @Override
    public UpdateQuery mapToUpdateQuery(@NonNull AuctionComment object) {
        return UpdateQuery.builder()
                .table(AuctionComment.TABLE_NAME)
                .where(AuctionComment.COL_ID + " = ?")
                .whereArgs(object.id)
                .build();
    }

    @NonNull
    @Override
    public ContentValues mapToContentValues(@NonNull AuctionComment object) {
        // A capacity of 12 matches the twelve columns put below. winner has no column and is not
        // written.
        ContentValues contentValues = new ContentValues(12);

        contentValues.put(AuctionComment.COL_TIMESTAMP, object.timestamp);
        contentValues.put(AuctionComment.COL_AUTHOR_NAME, object.authorName);
        contentValues.put(AuctionComment.COL_AUTHOR_URL, object.authorUrl);
        contentValues.put(AuctionComment.COL_PARENT_ID, object.parentId);
        // Booleans go in as Boolean values, which SQLite stores as 1 or 0, the form the get
        // resolver compares against.
        contentValues.put(AuctionComment.COL_IS_BID, object.isBid);
        contentValues.put(AuctionComment.COL_AUCTION_ID, object.auctionId);
        // The id is written as the _id value, so the row keeps the id the caller supplied, such as
        // -1 for a local placeholder.
        contentValues.put(AuctionComment.COL_ID, object.id);
        contentValues.put(AuctionComment.COL_TEXT, object.text);
        contentValues.put(AuctionComment.COL_AUTHOR_ID, object.authorId);
        contentValues.put(AuctionComment.COL_AUTHOR_AVATAR_URL, object.authorAvatar);
        contentValues.put(AuctionComment.COL_AUTHOR_ONLINE, object.isAuthorOnline);
        contentValues.put(AuctionComment.COL_STATUS, object.status);

        return contentValues;
    }
}
