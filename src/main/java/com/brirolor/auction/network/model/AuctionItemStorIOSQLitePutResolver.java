/*
 * Tells StorIO how to write an AuctionItem to auction_item. DefaultPutResolver chooses between the
 * insert query and the update query; the update targets the row whose _id equals the item's id.
 * Both carry the same column values from mapToContentValues, whose names and encodings match the
 * get resolver.
 */
package com.brirolor.auction.network.model;

import android.content.ContentValues;
import android.support.annotation.NonNull;

import com.pushtorefresh.storio.sqlite.operations.put.DefaultPutResolver;
import com.pushtorefresh.storio.sqlite.queries.InsertQuery;
import com.pushtorefresh.storio.sqlite.queries.UpdateQuery;

public class AuctionItemStorIOSQLitePutResolver extends DefaultPutResolver<AuctionItem> {

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public InsertQuery mapToInsertQuery(@NonNull AuctionItem object) {
        // The insert names only the table; all of its column values come from mapToContentValues.
        return InsertQuery.builder()
                .table("auction_item")
                .build();
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public UpdateQuery mapToUpdateQuery(@NonNull AuctionItem object) {
        return UpdateQuery.builder()
                .table("auction_item")
                .where("_id = ?")
                .whereArgs(object.id)
                .build();
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public ContentValues mapToContentValues(@NonNull AuctionItem object) {
        // 34 is only an initial capacity; the map grows if more values are put.
        ContentValues contentValues = new ContentValues(34);

        contentValues.put("author_name", object.authorName);
        contentValues.put("advert_url", object.advUrl);
        contentValues.put("gender", object.propGender);
        contentValues.put("color", object.propColor);

        contentValues.put("time_start", object.startTime);
        // ContentValues stores booleans, and SQLite keeps them as 1 or 0, which the get resolver
        // reads back with == 1.
        contentValues.put("in_favorites", object.isFavorite);
        contentValues.put("bid_forbidden", object.isUserBidForbidden);
        contentValues.put("price_start", object.startPrice);
        contentValues.put("winner_id", object.winnerId);
        // priceStep is written to lot_price, where the get resolver reads it from.
        contentValues.put("lot_price", object.priceStep);
        contentValues.put("title", object.title);

        // If this value is null, the column gets SQL NULL, which the get resolver skips instead of
        // reading as false. The same applies to new.
        contentValues.put("in_stock", object.propIsInStock);
        contentValues.put("opinion_count_positive", object.authorOpCountPositive);
        contentValues.put("winner_avatar", object.winnerAvatar);
        contentValues.put("text", object.text);
        contentValues.put("time_end", object.endTime);
        contentValues.put("brand", object.propBrand);
        contentValues.put("author_online", object.isUserOnline);
        contentValues.put("winner_url", object.winnerUserUrl);

        contentValues.put("new", object.propIsNew);
        contentValues.put("delivery", object.propDelivery);
        contentValues.put("images", object.imageUrls);
        contentValues.put("image_url", object.imageUrl);
        contentValues.put("winner_name", object.winnerName);
        contentValues.put("winner_online", object.winnerOnline);
        contentValues.put("author_avatar", object.authorAvatar);
        contentValues.put("opinion_count_negative", object.authorOpCountNegative);
        contentValues.put("author_url", object.authorUrl);
        contentValues.put("size", object.propSize);
        contentValues.put("comments_count", object.commentsCount);
        contentValues.put("blitz_price", object.blizPrice);

        contentValues.put("winner_price", object.winningBid);
        // _id is written as well, so an inserted row keeps the item's own id and later updates and
        // deletes match it.
        contentValues.put("_id", object.id);
        contentValues.put("current_price", object.currentPrice);
        contentValues.put("author_id", object.authorId);

        return contentValues;
    }
}
