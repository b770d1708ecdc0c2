/*
 * Binds a cursor of the user's bid rows to list items by supplying the factories and image lookup
 * that GenericPreloadCursorAdapter calls. Each row becomes a MyItem through a StorIO get resolver
 * and is wrapped in a MyBidViewItem; the auc_image_url column feeds Glide preloading.
 */
package com.brirolor.auction.adapter;

import android.content.Context;
import android.database.Cursor;

import com.bumptech.glide.RequestManager;
import com.brirolor.auction.adapter.adapterItem.MyBidViewItem;
import com.brirolor.auction.network.model.MyItem;
import com.brirolor.auction.network.model.MyItemStorIOSQLiteGetResolver;
import com.mikepenz.fastadapter.utils.Function;

public class MyBidsListAdapter extends GenericPreloadCursorAdapter<MyItem, MyBidViewItem> {


    public MyBidsListAdapter(Context context, RequestManager glide, Cursor cursor) {
        super(context, glide, cursor);
    }

    @Override
    Function<MyItem, MyBidViewItem> createItemFactory() {
        return new ItemFactory();
    }

    @Override
    Function<Cursor, MyItem> createModelFactory() {
        return new ModelFactory();
    }

    @Override
    String getUrlFromCursor(Cursor cursor) {
        // Reads the adapter's own cursor, which the base class has just moved to the wanted
        // position.
        return getCursor().getString(getCursor().getColumnIndex("auc_image_url"));
    }

    private static class ModelFactory implements Function<Cursor, MyItem> {

        /**
         * One resolver per factory, reused for every row.
         */
        MyItemStorIOSQLiteGetResolver myItemStorIOSQLiteGetResolver = new MyItemStorIOSQLiteGetResolver();

        public MyItem apply(Cursor cursor) {
            // Only a cursor without columns or rows gives null; the position is not checked
            // against the row count.
            if (cursor.getColumnCount() != 0 && cursor.getCount() != 0)
                return myItemStorIOSQLiteGetResolver.mapFromCursor(cursor);
            else return null;
        }
    }


    private static class ItemFactory implements Function<MyItem, MyBidViewItem> {

        public MyBidViewItem apply(MyItem lot) {
            return new MyBidViewItem(lot);
        }
    }

}
