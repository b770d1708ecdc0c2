package com.brirolor.auction.adapter;

import android.database.Cursor;
import android.support.annotation.Nullable;

/**
 * Diff callback over two cursors, in the manner of DiffUtil.Callback: rows are compared first,
 * then contents, and a payload is asked for only when contents differ. The caller moves both
 * cursors to the rows being compared before each call.
 */
public abstract class CursorCallback<C extends Cursor> {

    protected final C newCursor;
    protected final C oldCursor;

    public CursorCallback(C newCursor, C oldCursor) {
        this.newCursor = newCursor;
        this.oldCursor = oldCursor;
    }

    /**
     * The column's value in the new row, or -1 when it equals the value in the old row.
     */
    protected int getNewestIntValue(String column) {
        int newValue = newCursor.getInt(newCursor.getColumnIndex(column));
        int oldValue = oldCursor.getInt(oldCursor.getColumnIndex(column));
        return newValue != oldValue ? newValue : -1;
    }

    /**
     * The column's value in the new row, or -1 when it equals the value in the old row.
     */
    protected long getNewestLongValue(String column) {
        long newValue = newCursor.getLong(newCursor.getColumnIndex(column));
        long oldValue = oldCursor.getLong(oldCursor.getColumnIndex(column));
        return newValue != oldValue ? newValue : -1L;
    }

    public abstract boolean areRowContentsTheSame(C oldItemPosition, C newItemPosition);

    public abstract boolean areCursorRowsTheSame(C oldItemPosition, C newItemPosition);

    @Nullable
    public abstract Object getChangePayload(C newItem, C oldItem);
}
