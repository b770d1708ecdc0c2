/*
 * Binds a cursor of favorite rows to list items by supplying the factories and image lookup that
 * GenericPreloadCursorAdapter calls. Each row becomes a FavoriteItem through a StorIO get resolver
 * and is wrapped in a FavViewItem; the image_url column feeds Glide preloading.
 */
package com.brirolor.auction.adapter;

import android.content.Context;
import android.database.Cursor;

import com.bumptech.glide.RequestManager;
import com.brirolor.auction.adapter.adapterItem.FavViewItem;
import com.brirolor.auction.network.model.FavoriteItem;
import com.brirolor.auction.network.model.FavoriteItemStorIOSQLiteGetResolver;
import com.mikepenz.fastadapter.utils.Function;

public class FavoritesAdapter extends GenericPreloadCursorAdapter<FavoriteItem, FavViewItem> {


    public FavoritesAdapter(Context context, RequestManager glide, Cursor cursor) {
        super(context, glide, cursor);
    }

    @Override
    Function<FavoriteItem, FavViewItem> createItemFactory() {
        return new ItemFactory();
    }

    @Override
    Function<Cursor, FavoriteItem> createModelFactory() {
        return new ModelFactory();
    }

    @Override
    String getUrlFromCursor(Cursor cursor) {
        // Reads the adapter's own cursor, which the base class has just moved to the wanted
        // position.
        return getCursor().getString(getCursor().getColumnIndex("image_url"));
    }


    private static class ModelFactory implements Function<Cursor, FavoriteItem> {

        /**
         * One resolver per factory, reused for every row.
         */
        FavoriteItemStorIOSQLiteGetResolver favoriteItemStorIOSQLiteGetResolver = new FavoriteItemStorIOSQLiteGetResolver();

        public FavoriteItem apply(Cursor cursor) {
            // Only a cursor without columns or rows gives null; unlike the auction list's factory
            // there is no check of the position against the row count.
            if (cursor.getColumnCount() != 0 && cursor.getCount() != 0)
                return favoriteItemStorIOSQLiteGetResolver.mapFromCursor(cursor);
            else return null;
        }
    }


    private static class ItemFactory implements Function<FavoriteItem, FavViewItem> {

        public FavViewItem apply(FavoriteItem lot) {
            return new FavViewItem(lot);
        }
    }


}
