// Stand-in for Glide's RecyclerView integration (com.github.bumptech.glide:recyclerview-integration) for Glide 3, not served by the registry (only a Glide 4 build is): only the members this app calls.
package com.bumptech.glide.integration.recyclerview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.bumptech.glide.ListPreloader;

/**
 * Feeds the visible range of a RecyclerView with a LinearLayoutManager into Glide 3's
 * ListPreloader, which loads the images of the next items in the scroll direction.
 */
public class RecyclerViewPreloader<T> extends RecyclerView.OnScrollListener {

    private final ListPreloader<T> listPreloader;

    public RecyclerViewPreloader(ListPreloader.PreloadModelProvider<T> preloadModelProvider,
                                 ListPreloader.PreloadSizeProvider<T> preloadDimensionProvider,
                                 int maxPreload) {
        listPreloader = new ListPreloader<>(preloadModelProvider, preloadDimensionProvider, maxPreload);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        int visibleCount = Math.abs(firstVisible - layoutManager.findLastVisibleItemPosition());
        int totalCount = recyclerView.getAdapter().getItemCount();
        listPreloader.onScroll(null, firstVisible, visibleCount, totalCount);
    }
}
