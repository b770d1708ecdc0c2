/*
 * Presents the rows of an Android Cursor as read-only FastAdapter items through two supplied
 * functions: modelFactory turns the cursor's current row into a model, and itemFactory turns that
 * model into an item. Every read first moves the shared cursor to the requested row, so nothing is
 * cached and results reflect the current cursor. Data is replaced only by installing another
 * cursor through swapCursor, changeCursor or setCursor. The list-editing methods of IItemAdapter
 * throw IllegalAccessError.
 */
package com.brirolor.auction.adapter.basic;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.mikepenz.fastadapter.AbstractAdapter;
import com.mikepenz.fastadapter.IExpandable;
import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.IItemAdapter;
import com.mikepenz.fastadapter.ISubItem;
import com.mikepenz.fastadapter.items.GenericAbstractItem;
import com.mikepenz.fastadapter.utils.Function;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Read-only CursorAdapter that maps each row to a model and then to an item
 * through the given factories
 */

public class GenericCursorAdapter<Model, Item extends GenericAbstractItem<Model, Item, ?>>
        extends AbstractAdapter<Item>
        implements IItemAdapter<Item> {

    private Cursor cursor;

    /**
     * Applied on each item or model request; the cursor passed to modelFactory is already on the
     * wanted row.
     */
    private final Function<Cursor, Model> modelFactory;
    private final Function<Model, Item> itemFactory;

    protected int rowIDColumn;

    public GenericCursorAdapter(Cursor cursor, Function<Model, Item> itemFactory, Function<Cursor, Model> modelFactory) {
        this.cursor = cursor;
        this.rowIDColumn = cursor != null ? cursor.getColumnIndexOrThrow(BaseColumns._ID) : -1;
        this.itemFactory = itemFactory;
        this.modelFactory = modelFactory;
    }

    public Cursor getCursor() {
        return cursor;
    }

    @Override
    public int getOrder() {
        return 500;
    }

    @Override
    public int getAdapterItemCount() {
        return isDataValid() ? cursor.getCount() : 0;
    }

    @Nullable
    public Model getModel(int position) {
        Model item = null;
        if (isDataValid()) {
            cursor.moveToPosition(position);
            item = mapFromCursor(cursor);
        }
        return item;
    }

    @Override
    public List<Item> getAdapterItems() {
        Timber.e("getAdapterItems: ");
        // Null, not an empty list, is returned when there is no open cursor; otherwise each row is
        // mapped to a model first, then to an item.
        List<Item> data = null;
        if (isDataValid()) {
            data = new ArrayList<>(cursor.getCount());
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                data.add(toItem(mapFromCursor(cursor)));
            }
        }
        return data;
    }

    /**
     * Position lookup by item or by identifier is not supported; both overloads return -1.
     */
    @Override
    public int getAdapterPosition(Item item) {
        Timber.d("getAdapterPosition: ");
        return -1;
    }

    @Override
    public int getAdapterPosition(long identifier) {
        Timber.d("getAdapterPosition: ");
        return -1;
    }

    @Override
    public int getGlobalPosition(int position) {
        return getFastAdapter().getPreItemCountByOrder(getOrder()) + position;
    }

    @NonNull
    public Model mapFromCursor(@NonNull Cursor cursor) {
        return modelFactory.apply(cursor);
    }

    @Override
    public Item getAdapterItem(int position) {
        Item item = null;
        if (isDataValid()) {
            cursor.moveToPosition(position);
            item = toItem(mapFromCursor(cursor));
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        if (isDataValid()) {
            cursor.moveToPosition(position);
            return cursor.getLong(rowIDColumn);
        }
        return -1;
    }

    /**
     * Validity is checked live, so a cursor closed elsewhere yields zero items and null reads.
     */
    protected boolean isDataValid() {
        return cursor != null && !cursor.isClosed();
    }

    /**
     * Change Cursor and closes old cursor
     */
    public void changeCursor(Cursor cursor) {
        // The close happens after swapCursor so that the old row count can still be read for the
        // notifications; swapCursor returns null for the same cursor, which keeps it from being
        // closed.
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
        // Installing the current cursor again is a no-op that returns null, so the caller gets
        // back no cursor to close.
        if (newCursor == cursor) {
            return null;
        }

        final Cursor oldCursor = cursor;
        cursor = newCursor;
        if (newCursor != null) {
            rowIDColumn = newCursor.getColumnIndexOrThrow("_id");
        } else {
            rowIDColumn = -1;
        }

        // Both counts are read before any notification is sent, so the old cursor must still be
        // open at this point.
        int newItemCount = newCursor == null ? 0 : newCursor.getCount();
        int oldItemCount = oldCursor == null ? 0 : oldCursor.getCount();

        // Local positions are shifted by this offset; getFastAdapter() is dereferenced, so the
        // adapter has to be attached to a FastAdapter before swapping.
        int positionInGlobalList = getFastAdapter().getPreItemCountByOrder(getOrder());

        // With offset p, 3 old rows and 5 new rows mark p..p+2 changed and insert 2 rows at p+3; 5
        // old rows and 2 new rows mark p..p+1 changed and remove 3 rows from p+2.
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

    /**
     * Installs a cursor and closes the previous one without sending any change notification, so
     * the owning FastAdapter must be refreshed separately.
     */
    public void setCursor(Cursor newCursor) {
        if (newCursor == cursor) {
            return;
        }

        final Cursor oldCursor = cursor;
        cursor = newCursor;
        if (newCursor != null) {
            rowIDColumn = newCursor.getColumnIndexOrThrow("_id");
        } else {
            rowIDColumn = -1;
        }

        if (oldCursor != null)
            oldCursor.close();
    }

    // Methods for item listings

    protected Item toItem(Model model) {
        return itemFactory.apply(model);
    }

    @Override
    public IItemAdapter<Item> set(List<Item> items) {
        // Items come only from the cursor, so every list mutator throws instead of editing.
        throw new IllegalAccessError();
    }

    @Override
    public IItemAdapter<Item> setNewList(List<Item> items) {
        throw new IllegalAccessError();
    }

    @Override
    public IItemAdapter<Item> add(Item... items) {
        throw new IllegalAccessError();
    }

    @Override
    public IItemAdapter<Item> add(List<Item> items) {
        throw new IllegalAccessError();
    }

    @Override
    public IItemAdapter<Item> add(int position, Item... items) {
        throw new IllegalAccessError();
    }

    @Override
    public IItemAdapter<Item> add(int position, List<Item> items) {
        throw new IllegalAccessError();
    }

    @Override
    public <T extends IItem & IExpandable<T, S>, S extends IItem & ISubItem<Item, T>> T setSubItems(T collapsible, List<S> items) {
        // Only attaches the sub-items to the given item; the cursor and this adapter's count are
        // left untouched.
        return (T) collapsible.withSubItems(items);
    }

    @Override
    public IItemAdapter<Item> set(int position, Item item) {
        throw new IllegalAccessError();
    }

    @Override
    public IItemAdapter<Item> remove(int position) {
        throw new IllegalAccessError();
    }

    @Override
    public IItemAdapter<Item> removeRange(int position, int itemCount) {
        throw new IllegalAccessError();
    }

    @Override
    public IItemAdapter<Item> clear() {
        throw new IllegalAccessError();
    }

}
