/*
 * Shows the user's favorite lots as a list read from the local favorite_item table, with rows
 * ordered by pos. The fragment gives its list base class the hooks it calls: the server request,
 * page mapping, the last-block test, the delete query and the objects to store. mapData numbers
 * each page's items from currentOffset, so stored rows keep the server's order across pages. Each
 * cursor the table query emits is swapped into the adapter, and the realtime price subscriber is
 * then re-subscribed to the new rows. Tapping a row opens the lot screen for that item's id.
 */
package com.brirolor.auction.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader;
import com.brirolor.auction.activity.MainActivity;
import com.brirolor.auction.R;
import com.brirolor.auction.activity.LotActivity_;
import com.brirolor.auction.adapter.FavoritesAdapter;
import com.brirolor.auction.adapter.adapterItem.FavViewItem;
import com.brirolor.auction.bus.EventLotPriceChanged;
import com.brirolor.auction.fragment.base.Interfaces;
import com.brirolor.auction.network.model.FavoriteItem;
import com.brirolor.auction.network.model.FavoritesData;
import com.brirolor.auction.network.responce.GenericAnswer;
import com.brirolor.auction.util.RealtimeLotPriceSubscriber;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.mikepenz.fastadapter.AbstractAdapter;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IAdapter;
import com.pushtorefresh.storio.sqlite.queries.DeleteQuery;
import com.pushtorefresh.storio.sqlite.queries.Query;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;

import rx.Single;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

@EFragment(R.layout.my_bids_fragment)
public class FavoritesFragment extends AbstractListFragment<Cursor, FavoritesData> implements Interfaces.RefreshableFragment,
            com.brirolor.auction.activity.base.Interfaces.OnBackPressedListener {

    /**
     * Holds the cursor given in swapCursor and wraps fastAdapter for the list. It also acts as
     * both the model provider and the size provider of the Glide preloader.
     */
    FavoritesAdapter adapter;
    FastAdapter<FavViewItem> fastAdapter;
    @Bean
    RealtimeLotPriceSubscriber realtimeLotPriceSubscriber;
    /**
     * Set from each mapped page to the id of that page's last item. It is 0 after an empty page
     * and after resetWebrequestState.
     */
    long last_id = 0;

    @Override
    void addItemDecorations(SuperRecyclerView recyclerView) {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registers only when the host supports back-press listeners; onDestroy removes it under
        // the same check, so add and remove stay paired.
        if(activity instanceof com.brirolor.auction.activity.base.Interfaces.OnBackPressedActivity) {
            ((com.brirolor.auction.activity.base.Interfaces.OnBackPressedActivity)activity).addOnBackPressedListener(this);
        }
    }

    @Override
    public void onDestroy() {
        if(getActivity() instanceof com.brirolor.auction.activity.base.Interfaces.OnBackPressedActivity) {
            ((com.brirolor.auction.activity.base.Interfaces.OnBackPressedActivity)getActivity()).removeOnBackPressedListener(this);
        }
        super.onDestroy();
    }

    @Override
    public boolean isRefreshViewAfterPause() {
        return true;
    }

    @Override
    Subscription createDataSubscription() {
        // Sorting by pos ASC shows rows in the numbering mapData gave them. The query runs on the
        // io scheduler, and every new cursor is delivered on the main thread to updateAdapterData.
        return dbClient.getCursorObservableWithQuery(Query.builder()
                        .table("favorite_item")
                        .orderBy("pos ASC")
                        .build(),
                this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Cursor>() {
                    @Override
                    public void call(Cursor data) {
                        updateAdapterData(data);
                    }
                });
    }

    @AfterViews
    void initRealtimePrice() {
        // In FavoritesFragment_ this runs right after rvList is bound and init() has returned, so
        // both rvList and adapter are read after that setup.
        realtimeLotPriceSubscriber.setupRecuclerView(rvList.getRecyclerView(), adapter);
    }

    @Override
    FavoritesData mapData(FavoritesData data) {
        // A null page, or one with a null or empty list, is replaced by an empty block marked
        // last, so the code below never meets a null list.
        if (data == null || data.data == null || data.data.size() == 0) {
            FavoritesData tmp = new FavoritesData();
            tmp.isLastBlock = true;
            tmp.data = new ArrayList<>();
            data = tmp;
        }
        if (data.data != null && data.data.size() > 0) {
            // After the replacement above, data.data is never null here, so only the size decides
            // between the last id and 0.
            last_id = data.data.get(data.data.size() - 1).id;
        } else {
            last_id = 0;
        }
        // Positions continue from currentOffset. For example, with currentOffset 20, a page of
        // three items gets pos 20, 21 and 22, so it sorts after the earlier rows.
        int pos = currentOffset;
        for (FavoriteItem favoriteItem : data.data) {
            favoriteItem.pos = pos++;
        }
        

        if (data.data.size() == 0) {
            // This can run off the main thread; the override in FavoritesFragment_ posts it to the
            // UI thread when needed.
            updateEmptyText();
        }
        return data;
    }

    @Override
    Single<GenericAnswer<FavoritesData>> createRequest(int page) {
        Timber.d("createRequest() called with: offset = [%s]", page);
        return apiClient.get().getFavoritesLots(page);
    }

    @Override
    DeleteQuery createDeleteQuery() {
        // With no where clause, this query targets every row of favorite_item.
        return DeleteQuery.builder().table("favorite_item").build();
    }

    @Override
    boolean isLastBlock(FavoritesData data) {
        // An empty or null list ends paging even when the server did not set isLastBlock.
        return data == null || data.isLastBlock || data.data == null || data.data.size() == 0;
    }

    @Override
    List<?> getObjectsForSavingToDb(FavoritesData data) {
        // These are the same items mapData numbered, so their pos values are what the table query
        // sorts by.
        return data.data;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is updated only when this tab is the one on screen. setUserVisibleHint calls
        // through unconditionally, but onUserVisibilityChanged checks again.
        if (isCurrentlyVisible()) {
            onUserVisibilityChanged();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        onUserVisibilityChanged();
    }

    /**
     * The cast requires a host activity that implements TabActivity; any other host throws
     * ClassCastException once the first two checks pass.
     */
    boolean isCurrentlyVisible() {
        // page 4 is the favorites tab
        return getActivity() != null
                && getUserVisibleHint()
                && ((com.brirolor.auction.activity.base.Interfaces.TabActivity)getActivity()).getCurrentPage() == MainActivity.PAGE_FAVORITES;
    }

    /**
     * With REUSE, the method runs inline on the main thread and is posted otherwise. The null
     * checks cover calls made after onDestroyView has cleared rvList.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void updateEmptyText() {
        if (rvList != null && rvList.getEmptyView() != null)
            ((TextView) rvList.getEmptyView().findViewById(R.id.tvEmptyText)).setText("Лоты отсутствуют");
    }

    private void onUserVisibilityChanged() {
        if (isCurrentlyVisible()) {
            getActivity().setTitle("Избранное");
        }
    }

    @Override
    AbstractAdapter createAdapter() {
        // Both bind overloads do the same check, so the first view holder bound under either path
        // gives its preload image view to adapter. That happens only while isSizeSetted is false.
        fastAdapter = new FastAdapter<FavViewItem>() {

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
                super.onBindViewHolder(holder, position, payloads);
                if (!adapter.isSizeSetted()) {
                    adapter.setSizeView(FavViewItem.findPreloadImageView(holder.itemView));
                }
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                if (!adapter.isSizeSetted()) {
                    adapter.setSizeView(FavViewItem.findPreloadImageView(holder.itemView));
                }
            }

        };
        adapter = new FavoritesAdapter(getContext(), Glide.with(this), null);
        fastAdapter.setHasStableIds(true);
        // Registers the item type so fastAdapter can create view holders for it; the null model is
        // never shown.
        fastAdapter.registerTypeInstance(new FavViewItem(null));
        fastAdapter.withOnClickListener(new FastAdapter.OnClickListener<FavViewItem>() {
            @Override
            public boolean onClick(View v, IAdapter<FavViewItem> adapter, FavViewItem item, int position) {
                // Returning true consumes the click after starting LotActivity_ with the model's
                // id.
                LotActivity_.intent(getActivity()).auctionIteId(((FavoriteItem) item.getModel()).id).start();
                return true;
            }
        });
        // Preloads images for five items ahead while scrolling. A new listener is added to the
        // recycler view each time createAdapter runs.
        RecyclerViewPreloader<String> preloader = new RecyclerViewPreloader<>(adapter, adapter, 5);
        rvList.getRecyclerView().addOnScrollListener(preloader);
        return adapter.wrap(fastAdapter);
    }




    @Override
    int getItemsCount(Cursor data) {
        return data == null ? 0 : data.getCount();
    }

    @Override
    void updateAdapterData(Cursor data) {
        // Unlike getItemsCount, this has no null check, so data must be non-null here.
        Log.d("AbstractListFragmentTAG", "updateAdapterData: " + data.getCount());
        if (data.getCount() == 0) {
            updateEmptyText();
        }
        super.updateAdapterData(data);
        adapter.swapCursor(data);
        // Unsubscribing first keeps a single price subscription, which is bound to the rows of the
        // newest cursor.
        realtimeLotPriceSubscriber.unsubscribe();
        realtimeLotPriceSubscriber.subscribe(rvList.getRecyclerView(), adapter);

    }

    @Override
    public void onStop() {
        super.onStop();
        // Price updates stop while the fragment is stopped; the next updateAdapterData subscribes
        // again.
        realtimeLotPriceSubscriber.stop();
    }

    @Override
    void resetWebrequestState() {
        // last_id is cleared before the base resets its own paging state.
        last_id = 0;
        super.resetWebrequestState();
    }

    @Override
    public void OnRefreshContent() {
        // Only turns the swipe indicator on; no request is started in this method.
        rvList.getSwipeToRefresh().setRefreshing(true);
    }

    @Override
    public boolean onBackPressed() {
        // Always returns false, so this fragment never consumes the back press.
        return false;
    }

    @UiThread
    public void onEvent(EventLotPriceChanged eventLotPriceChanged) {
        // Runs on the UI thread because the subscriber works on the recycler view;
        // FavoritesFragment_ posts each event there.
        realtimeLotPriceSubscriber.onEvent(eventLotPriceChanged, rvList.getRecyclerView());
    }
}
