/*
 * Binds a cursor of auction rows to list items by supplying the two factories and the image lookup
 * that GenericPreloadCursorAdapter calls. Each row is mapped to an AuctionItem by a StorIO get
 * resolver, wrapped in an AuctionLotViewItem, and its image_url column feeds Glide preloading.
 */
package com.brirolor.auction.adapter;

import android.content.Context;
import android.database.Cursor;

import com.bumptech.glide.RequestManager;
import com.brirolor.auction.adapter.adapterItem.AuctionLotViewItem;
import com.brirolor.auction.network.model.AuctionItem;
import com.brirolor.auction.network.model.AuctionItemStorIOSQLiteGetResolver;
import com.mikepenz.fastadapter.utils.Function;

public class AuctionListAdapter extends GenericPreloadCursorAdapter<AuctionItem, AuctionLotViewItem> {


    public AuctionListAdapter(Context context, RequestManager glide, Cursor cursor) {

        super(context, glide, cursor);
    }

    @Override
    Function<AuctionItem, AuctionLotViewItem> createItemFactory() {
        return new ItemFactory();
    }

    @Override
    Function<Cursor, AuctionItem> createModelFactory() {
        return new ModelFactory();
    }

    @Override
    String getUrlFromCursor(Cursor cursor) {
        // Reads the adapter's own cursor, not the argument; the base class moves that cursor to
        // the wanted position just before calling.
        return getCursor().getString(getCursor().getColumnIndex("image_url"));
    }


    private static class ModelFactory implements Function<Cursor, AuctionItem> {

        /**
         * One resolver per factory, reused for every row.
         */
        AuctionItemStorIOSQLiteGetResolver auctionItemStorIOSQLiteGetResolver = new AuctionItemStorIOSQLiteGetResolver();

        public AuctionItem apply(Cursor cursor) {
            // Gives null for a cursor without columns or rows, or one positioned past its end,
            // e.g. position 10 on a 10-row cursor; only otherwise is the row mapped.
            if (cursor.getColumnCount() != 0 && cursor.getCount() != 0 && cursor.getPosition() < cursor.getCount())
                return auctionItemStorIOSQLiteGetResolver.mapFromCursor(cursor);
            else return null;
        }
    }


    private static class ItemFactory implements Function<AuctionItem, AuctionLotViewItem> {

        public AuctionLotViewItem apply(AuctionItem lot) {
            return new AuctionLotViewItem(lot);
        }
    }

}
