/*
 * Exposes the rows of an Android Cursor as FastAdapter items without storing a list: each item is
 * built on demand by moving the cursor to the requested row and passing it to the subclass's
 * mapFromCursor. Counts, ids and items are all read from whichever cursor is current. Replacing
 * the cursor through swapCursor or changeCursor recomputes the _id column index and tells the
 * owning FastAdapter which global positions changed, were inserted or were removed.
 */
package com.brirolor.auction.adapter.basic;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;

import com.mikepenz.fastadapter.AbstractAdapter;
import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.IItemAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract CursorAdapter class
 */

public abstract class AbstractCursorAdapter<Item extends IItem>
        extends AbstractAdapter<Item>
        implements IItemAdapter<Item> {

    private Cursor cursor;
    protected int rowIDColumn;
    /**
     * Set true whenever a non-null cursor is installed and false for null; it does not track
     * whether that cursor was closed later.
     */
    protected boolean isDataValid;

    public AbstractCursorAdapter(Cursor cursor) {
        this.cursor = cursor;
        this.isDataValid = cursor != null;
        // getColumnIndexOrThrow throws if the cursor has no _id column, so any cursor passed in
        // must include it.
        this.rowIDColumn = isDataValid ? cursor.getColumnIndexOrThrow(BaseColumns._ID) : -1;
    }

    public Cursor getCursor() {
        return cursor;
    }

    /**
     * Called after the cursor has been moved to the wanted row; implementations read that current
     * row.
     */
    @NonNull
    public abstract Item mapFromCursor(@NonNull Cursor cursor);

    @Override
    public int getOrder() {
        return 500;
    }

    @Override
    public int getAdapterItemCount() {
        return isDataValid && cursor != null ?
                cursor.getCount() : 0;
    }

    @Override
    public int getAdapterPosition(Item item) {
        // Reverse lookup from item to position is not supported; -1 is returned for every item.
        return -1;
    }

    @Override
    public int getGlobalPosition(int position) {
        // Adds the number of items the FastAdapter places before this adapter's order, e.g. 4
        // preceding items turn local position 2 into global position 6.
        return getFastAdapter().getPreItemCountByOrder(getOrder()) + position;
    }

    @Override
    public Item getAdapterItem(int position) {
        if (!isDataValid || cursor == null)
            return null;

        cursor.moveToPosition(position);
        return mapFromCursor(cursor);
    }

    @Override
    public long getItemId(int position) {
        if (isDataValid && cursor != null) {
            cursor.moveToPosition(position);
            return cursor.getLong(rowIDColumn);
        }
        return -1;
    }

    @Override
    public List<Item> getAdapterItems() {
        // Stays null rather than becoming an empty list when there is no cursor.
        List<Item> data = null;
        if (isDataValid && cursor != null) {
            data = new ArrayList<>(cursor.getCount());
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                data.add(mapFromCursor(cursor));
            }
        }
        return data;
    }

    /**
     * Change Cursor and closes old cursor
     */
    public void changeCursor(Cursor cursor) {
        // The old cursor is closed only after swapCursor has read its row count for the change
        // notifications.
        Cursor old = swapCursor(cursor);
        if (old != null)
            old.close();
    }

    /**
     * swapCursor
     * Swap in a new Cursor, returning the old Cursor. Unlike
     * {@link #changeCursor(Cursor)}, the returned old Cursor is <em>not</em>
     * closed.
     */

    public Cursor swapCursor(Cursor newCursor) {
        if (newCursor == cursor) {
            return null;
        }
        final Cursor oldCursor = cursor;
        cursor = newCursor;
        if (newCursor != null) {
            rowIDColumn = newCursor.getColumnIndexOrThrow("_id");
            isDataValid = true;
        } else {
            rowIDColumn = -1;
            isDataValid = false;
        }

        int newItemCount = newCursor == null ? 0 : newCursor.getCount();
        int oldItemCount = oldCursor == null ? 0 : oldCursor.getCount();

        int positionInGlobalList = getFastAdapter().getPreItemCountByOrder(getOrder());

        // With p as positionInGlobalList, growing from 3 to 5 rows marks p..p+2 changed and
        // inserts 2 rows at p+3.
        if (newItemCount > oldItemCount) {
            if (oldItemCount > 0)
                getFastAdapter().notifyAdapterItemRangeChanged(positionInGlobalList, oldItemCount);
            getFastAdapter().notifyAdapterItemRangeInserted(
                    positionInGlobalList + oldItemCount, newItemCount - oldItemCount);
        } else if (newItemCount > 0 && newItemCount < oldItemCount) {
            getFastAdapter().notifyAdapterItemRangeChanged(positionInGlobalList, newItemCount);
            getFastAdapter().notifyAdapterItemRangeRemoved(
                    positionInGlobalList + newItemCount, oldItemCount - newItemCount);
        } else if (newItemCount == 0) {
            getFastAdapter().notifyAdapterItemRangeRemoved(positionInGlobalList, oldItemCount);
        } else {
            getFastAdapter().notifyAdapterDataSetChanged();
        }

        return oldCursor;
    }
}
