/*
 * Decides, for a cursor-backed list diff, whether an auction row changed, reading the newest
 * column values through the parent's getNewestIntValue and getNewestLongValue helpers, where the
 * code takes -1 as "no newer value". Rows count as the same while the newest _id reads -1,
 * contents count as the same while none of the three tracked columns has a newer value, and the
 * payload hands the newest price and comment count to a partial rebind.
 */
package com.brirolor.auction.adapter;

import android.database.Cursor;
import android.support.annotation.Nullable;

public class AuctionItemDiffCallback extends CursorCallback<Cursor> {
    public AuctionItemDiffCallback(Cursor newCursor, Cursor oldCursor) {
        super(newCursor, oldCursor);
    }

    @Override
    public boolean areRowContentsTheSame(Cursor oldItemPosition, Cursor newItemPosition) {

        // Any one of the three columns reading other than -1 marks the contents as changed; all
        // three at -1 means nothing to rebind.
        if (getNewestIntValue("comments_count") != -1 || getNewestLongValue("current_price") != -1L
                || getNewestIntValue("winner_price") != -1) {
            return false;
        }
        return true;


    }

    @Override
    public boolean areCursorRowsTheSame(Cursor oldItemPosition, Cursor newItemPosition) {
        // A newest _id of -1 means the id did not change, so the rows are the same item.
        return getNewestLongValue("_id") == -1;
    }

    @Override
    @Nullable
    public Object getChangePayload(Cursor newItem, Cursor oldItem) {
        // A field keeps -1 when its column has no newer value, which the payload's isPriceChanged
        // and isCommentsChanged test.
        return new ChangePayload(
                getNewestLongValue("current_price"),
                getNewestIntValue("comments_count")
        );
    }

    /**
     * Partial-update payload: currentPrice 1500 with commentsCount -1 gives isPriceChanged true
     * and isCommentsChanged false.
     */
    public static class ChangePayload {
        public long currentPrice = -1;

        public int commentsCount = -1;

        public boolean isPriceChanged() {
            return currentPrice != -1;
        }

        public boolean isCommentsChanged() {
            return commentsCount != -1;
        }

        @Override
        public String toString() {
            return "ChangePayload{" +
                    "currentPrice=" + currentPrice +
                    ", commentsCount=" + commentsCount +
                    '}';
        }

        public ChangePayload(long currentPrice, int commentsCount) {
            this.currentPrice = currentPrice;
            this.commentsCount = commentsCount;
        }
    }

}
