/*
 * Base for cursor-backed lists whose rows show an image: subclasses supply factories that turn
 * rows into models and models into list items, and name the column that holds each row's image
 * URL. The class serves Glide's ListPreloader with that URL for a position and with a pixel size
 * from a ViewPreloadSizeProvider, which reports nothing until setSizeView has handed it a view.
 * One request builder, set up in the constructor, serves every preload request.
 */
package com.brirolor.auction.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.view.View;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.util.ViewPreloadSizeProvider;
import com.brirolor.auction.R;
import com.brirolor.auction.adapter.basic.GenericCursorAdapter;
import com.mikepenz.fastadapter.items.GenericAbstractItem;
import com.mikepenz.fastadapter.utils.Function;

import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public abstract class GenericPreloadCursorAdapter<Model, Item extends GenericAbstractItem<Model, Item, ?>>
        extends GenericCursorAdapter< Model, Item>
        implements ListPreloader.PreloadModelProvider<String>,
        ListPreloader.PreloadSizeProvider<String> {

    DrawableRequestBuilder<String> builder;
    boolean sizeProviderViewSetted = false;

    ViewPreloadSizeProvider<String> sizeProvider = new ViewPreloadSizeProvider<>();

    private final Function<Model, Item> itemFactory;
    private final Function<Cursor, Model> modelFactory;


    public GenericPreloadCursorAdapter(Context context, RequestManager glide, Cursor cursor) {
        super(cursor, null, null);

        // Shared request setup: no animation, one drawable for both a null URL and a failed load,
        // a placeholder while loading, and a center crop.
        builder = glide
                .fromString()
                .dontAnimate()
                .fallback(R.drawable.conversation_order_fallback)
                .error(R.drawable.conversation_order_fallback)
                .placeholder(R.drawable.conversation_order_placeholder)
                .bitmapTransform(new CenterCrop(context));

        // The subclass factory methods run inside this constructor, before subclass fields are
        // initialised, so they must not depend on subclass state.
        itemFactory = createItemFactory();
        modelFactory = createModelFactory();
    }

    public boolean isSizeSetted() {
        return sizeProviderViewSetted;
    }

    /**
     * Only the first non-null view is taken; later calls are ignored, so the size comes from one
     * measured row.
     */
    public void setSizeView(View v) {
        if (!sizeProviderViewSetted && v != null) {
            sizeProviderViewSetted = true;
            sizeProvider.setView(v);
        }
    }

    abstract Function<Model, Item> createItemFactory();
    abstract Function<Cursor, Model> createModelFactory();



    protected Item toItem(Model model) {

        return itemFactory.apply(model);
    }


    @NonNull
    public Model mapFromCursor(@NonNull Cursor cursor) {

        return modelFactory.apply(cursor);
    }


    public List<String> getPreloadItems(int position) {

        String url = null;
        // Out-of-range or invalid data still yields a one-element list holding null, after logging
        // the position and the row count, or null when there is no cursor.
        if (isDataValid() && (position < getCursor().getCount())) {
            // Moves the shared cursor, so code reading it afterwards finds it at this position.
            getCursor().moveToPosition(position);
            url = getUrlFromCursor(getCursor());
        } else {
            Timber.e("getPreloadItems: error want preload #%d of %d items", position,
                    getCursor() != null ? Integer.valueOf(getCursor().getCount()) : null);
        }

        return Collections.singletonList(url);
    }

    abstract String getUrlFromCursor(Cursor cursor);

    public GenericRequestBuilder getPreloadRequestBuilder(String item) {
        return builder.load(item);
    }


    public int[] getPreloadSize(String item, int adapterPosition, int perItemPosition) {
        // Null until setSizeView has given the provider a view.
        return sizeProviderViewSetted ? sizeProvider.getPreloadSize(item, adapterPosition, perItemPosition) : null;
    }


}
