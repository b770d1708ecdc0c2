/*
 * Maps a cursor of opinion rows to OpinViewItems by handing its item and model factories straight
 * to GenericCursorAdapter.
 */
package com.brirolor.auction.adapter;

import android.database.Cursor;

import com.brirolor.auction.adapter.adapterItem.OpinViewItem;
import com.brirolor.auction.adapter.basic.GenericCursorAdapter;
import com.brirolor.auction.network.model.Opinion;
import com.brirolor.auction.network.model.OpinionStorIOSQLiteGetResolver;
import com.mikepenz.fastadapter.utils.Function;

public class OpinAdapter extends GenericCursorAdapter<Opinion, OpinViewItem> {

    public OpinAdapter(Cursor cursor) {
        super(cursor, new ItemFactory(), new ModelFactory());
    }

    private static class ModelFactory implements Function<Cursor, Opinion> {

        /**
         * One resolver per factory, reused for every row.
         */
        OpinionStorIOSQLiteGetResolver opinionStorIOSQLiteGetResolver = new OpinionStorIOSQLiteGetResolver();
        public Opinion apply(Cursor cursor) {
            // Only a cursor without columns or rows gives null; the position is not checked
            // against the row count.
            if (cursor.getColumnCount() != 0 && cursor.getCount() != 0)
                return opinionStorIOSQLiteGetResolver.mapFromCursor(cursor);
            else return null;
        }
    }

    private static class ItemFactory implements Function<Opinion, OpinViewItem> {

        public OpinViewItem apply(Opinion rate) {
            return new OpinViewItem(rate);
        }
    }
}
