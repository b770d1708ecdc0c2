/*
 * Builds an AuctionItem from the cursor's current row of auction_item. Each column is read by
 * name, so the order of columns in the query does not matter, but every named column must be in
 * its projection. The column names and value encodings mirror the put resolver. Integer flag
 * columns become true only when they hold 1. The in_stock and new columns are assigned only when
 * they are not NULL.
 */
package com.brirolor.auction.network.model;

import android.database.Cursor;
import android.support.annotation.NonNull;

import com.pushtorefresh.storio.sqlite.operations.get.DefaultGetResolver;

public class AuctionItemStorIOSQLiteGetResolver extends DefaultGetResolver<AuctionItem> {

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    @SuppressWarnings({"unused", "WeakerAccess"})
    public AuctionItem mapFromCursor(@NonNull Cursor cursor) {
        // A fresh object, so any field not assigned below keeps the value a new AuctionItem starts
        // with.
        AuctionItem auctionItem = new AuctionItem();

        auctionItem.authorName = cursor.getString(cursor.getColumnIndex("author_name"));
        auctionItem.advUrl = cursor.getString(cursor.getColumnIndex("advert_url"));

        //properties
        auctionItem.propGender = cursor.getInt(cursor.getColumnIndex("gender"));
        auctionItem.propColor = cursor.getString(cursor.getColumnIndex("color"));
        auctionItem.startTime = cursor.getLong(cursor.getColumnIndex("time_start"));
        // Only the value 1 counts as true; 0 and any other value give false. This matches the put
        // resolver, which writes the booleans as 1 or 0.
        auctionItem.isFavorite = cursor.getInt(cursor.getColumnIndex("in_favorites")) == 1;
        auctionItem.isUserBidForbidden = cursor.getInt(cursor.getColumnIndex("bid_forbidden")) == 1;
        auctionItem.startPrice = cursor.getInt(cursor.getColumnIndex("price_start"));

        auctionItem.winnerId = cursor.getLong(cursor.getColumnIndex("winner_id"));

        // priceStep comes from the lot_price column, the same column the put resolver writes it
        // to.
        auctionItem.priceStep = cursor.getInt(cursor.getColumnIndex("lot_price"));
        auctionItem.title= cursor.getString(cursor.getColumnIndex("title"));
        //properties
        if(!cursor.isNull(cursor.getColumnIndex("in_stock"))) {
            auctionItem.propIsInStock = cursor.getInt(cursor.getColumnIndex("in_stock")) == 1;
        }

        auctionItem.authorOpCountPositive = cursor.getInt(cursor.getColumnIndex("opinion_count_positive"));
        auctionItem.winnerAvatar = cursor.getString(cursor.getColumnIndex("winner_avatar"));
        auctionItem.text = cursor.getString(cursor.getColumnIndex("text"));
        auctionItem.endTime = cursor.getLong(cursor.getColumnIndex("time_end"));
        auctionItem.propBrand = cursor.getString(cursor.getColumnIndex("brand"));
        auctionItem.isUserOnline = cursor.getInt(cursor.getColumnIndex("author_online")) == 1;
        auctionItem.winnerUserUrl = cursor.getString(cursor.getColumnIndex("winner_url"));

        //properties
        if(!cursor.isNull(cursor.getColumnIndex("new"))) {
            auctionItem.propIsNew = cursor.getInt(cursor.getColumnIndex("new")) == 1;
        }
        auctionItem.propDelivery = cursor.getString(cursor.getColumnIndex("delivery"));
        // All image URLs are kept together in the one images column as a single string.
        auctionItem.imageUrls = cursor.getString(cursor.getColumnIndex("images"));

        auctionItem.imageUrl = cursor.getString(cursor.getColumnIndex("image_url"));
        auctionItem.winnerName = cursor.getString(cursor.getColumnIndex("winner_name"));
        auctionItem.winnerOnline = cursor.getInt(cursor.getColumnIndex("winner_online")) == 1? true : false;
        auctionItem.authorAvatar = cursor.getString(cursor.getColumnIndex("author_avatar"));
        auctionItem.authorOpCountNegative = cursor.getInt(cursor.getColumnIndex("opinion_count_negative"));
        auctionItem.authorUrl= cursor.getString(cursor.getColumnIndex("author_url"));
        auctionItem.propSize = cursor.getString(cursor.getColumnIndex("size"));
        auctionItem.commentsCount = cursor.getInt(cursor.getColumnIndex("comments_count"));
        // blizPrice comes from blitz_price, matching the put resolver.
        auctionItem.blizPrice = cursor.getInt(cursor.getColumnIndex("blitz_price"));

        auctionItem.winningBid = cursor.getInt(cursor.getColumnIndex("winner_price"));
        // _id is the key that the update and delete queries match on.
        auctionItem.id = cursor.getLong(cursor.getColumnIndex("_id"));
        auctionItem.currentPrice = cursor.getInt(cursor.getColumnIndex("current_price"));
        auctionItem.authorId= cursor.getLong(cursor.getColumnIndex("author_id"));

        return auctionItem;
    }
}
