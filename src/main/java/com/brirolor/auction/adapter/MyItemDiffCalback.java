/*
 * Decides, for a cursor-backed list diff, whether one of the user's bid rows changed. Identity
 * compares _id read straight from both cursors, while contents and payload rely on the parent's
 * getNewest helpers, taking -1 as "no newer value" for the comment count, start price and winning
 * bid.
 */
package com.brirolor.auction.adapter;

import android.database.Cursor;
import android.support.annotation.Nullable;

public class MyItemDiffCalback extends CursorCallback<Cursor> {

    public MyItemDiffCalback(Cursor newCursor, Cursor oldCursor) {
        super(newCursor, oldCursor);
    }

    @Override
    public boolean areRowContentsTheSame(Cursor oldItemPosition, Cursor newItemPosition) {
        // Any of the three columns reading other than -1 marks the contents as changed; all three
        // at -1 means nothing to rebind.
        if (getNewestIntValue("auc_comments_count") != -1 || getNewestLongValue("auc_price_start") != -1L
                || getNewestIntValue("winning_bid") != -1) {
            return false;
        }
        return true;
    }

    @Override
    public boolean areCursorRowsTheSame(Cursor oldItemPosition, Cursor newItemPosition) {
        // Both cursors must already sit on the rows being compared; the ids are read at their
        // current positions.
        long oldId = oldItemPosition.getLong(oldItemPosition.getColumnIndex("_id"));
        long newId = newItemPosition.getLong(newItemPosition.getColumnIndex("_id"));
        return oldId == newId;
    }

    @Override
    @Nullable
    public Object getChangePayload(Cursor newItem, Cursor oldItem) {
        // Each value stays -1 when its column has no newer value.
        int cCount = getNewestIntValue("auc_comments_count");
        int windBid = getNewestIntValue("winning_bid");
        long cPrice = getNewestLongValue("auc_price_start");
        return new ChangedPayload(cCount, windBid, cPrice);
    }


    /**
     * Payload without flag methods: commentsCount 7 with winningBid -1 and currPrice -1 says only
     * the comment count has a newer value.
     */
    public static class ChangedPayload{
        public int commentsCount = -1;
        public int winningBid = -1;
        public long currPrice = -1;

        public ChangedPayload(int commentsCount, int winningBid, long currPrice) {
            this.commentsCount = commentsCount;
            this.winningBid = winningBid;
            this.currPrice = currPrice;
        }

        @Override
        public String toString() {
            return "ChangedPayload{" +
                    "commentsCount=" + commentsCount +
                    ", winningBid=" + winningBid +
                    ", currPrice=" + currPrice +
                    '}';
        }
    }
}
