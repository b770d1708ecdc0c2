/*
 * Shows the user's auction entries in one list that switches between two sources, bids and own
 * lots, through a switch added to the host toolbar while this tab is visible. API pages for the
 * selected source are numbered with pos and handed to the superclass for storing in my_item; the
 * list reads that table through a cursor ordered by pos, and each new cursor is swapped into the
 * adapter and re-subscribed for live prices. A source change asked for before the switch exists
 * waits in pendingSwitchSource. The action button appears only for the lots source.
 */
package com.brirolor.auction.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader;
import com.brirolor.auction.R;
import com.brirolor.auction.activity.CreateLotActivity_;
import com.brirolor.auction.activity.LotActivity_;
import com.brirolor.auction.activity.MainActivity;
import com.brirolor.auction.activity.base.ToolbarActivity;
import com.brirolor.auction.adapter.MyBidsListAdapter;
import com.brirolor.auction.adapter.adapterItem.MyBidViewItem;
import com.brirolor.auction.bus.EventLotPriceChanged;
import com.brirolor.auction.fragment.base.Interfaces;
import com.brirolor.auction.network.model.MyItem;
import com.brirolor.auction.network.model.MyItemsData;
import com.brirolor.auction.network.responce.GenericAnswer;
import com.brirolor.auction.service.LotCurrentPriceCollector_;
import com.brirolor.auction.util.RealtimeLotPriceSubscriber;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.mikepenz.fastadapter.AbstractAdapter;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IAdapter;
import com.pushtorefresh.storio.sqlite.queries.DeleteQuery;
import com.pushtorefresh.storio.sqlite.queries.Query;

import io.github.yavski.fabspeeddial.FabSpeedDial;
import io.github.yavski.fabspeeddial.SimpleMenuListenerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;

import rx.Single;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

@EFragment(R.layout.my_bids_fragment)
public class MyBidsFragment
        extends AbstractListFragment<Cursor, MyItemsData>
        implements Interfaces.RefreshableFragment,
                   com.brirolor.auction.activity.base.Interfaces.OnBackPressedListener {

    /**
     * Keeps shown rows' prices live: set up with the list after views are bound, re-subscribed on
     * each new cursor, stopped in onStop and fed price-change events.
     */
    @Bean
    public RealtimeLotPriceSubscriber realtimeLotPriceSubscriber;
    MyBidsListAdapter               adapter;
    SwitchCompat                    swBidsLots;
    FabSpeedDial                    fabSpeedDial;
    FastAdapter<MyBidViewItem>      fastAdapter;
    /**
     * Id of the last item in the most recent page, or 0 after an empty page or a state reset.
     */
    long last_id = 0;
    /**
     * Source codes; currentlySelectedSource holds one of them, and createRequest throws
     * IllegalArgumentException for any other value.
     */
    int  SOURCE_MY_BIDS = 1;
    int  SOURCE_MY_LOTS = 2;
    /**
     * Saved across re-creation, so a restored fragment keeps requesting the same source.
     */
    @InstanceState
    int currentlySelectedSource = SOURCE_MY_BIDS;
    /**
     * Checked means own lots, unchecked means bids; the toolbar labels and switchSource also act
     * through setChecked, so source changes from the toolbar reach changeSelectedSource through
     * this listener.
     */
    CompoundButton.OnCheckedChangeListener switchSourceListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            changeSelectedSource(isChecked ? SOURCE_MY_LOTS : SOURCE_MY_BIDS);
        }
    };
    /**
     * Source to apply once the toolbar switch exists; -1 means none. It is cleared when applied
     * and whenever the tab stops being visible.
     */
    @InstanceState
    int               pendingSwitchSource = -1;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registered only when the activity supports back-press listeners; onDestroy removes it
        // under the same check.
        if (activity instanceof com.brirolor.auction.activity.base.Interfaces.OnBackPressedActivity) {
            ((com.brirolor.auction.activity.base.Interfaces.OnBackPressedActivity) activity)
                    .addOnBackPressedListener(this);
        }
    }

    @Override
    public void onDestroy() {
        if (getActivity() instanceof com.brirolor.auction.activity.base.Interfaces.OnBackPressedActivity) {
            ((com.brirolor.auction.activity.base.Interfaces.OnBackPressedActivity) getActivity())
                    .removeOnBackPressedListener(this);
        }
        super.onDestroy();
    }

    // region superclass implementation

    @AfterViews
    void initRealtimePrice() {
        // Needs rvList's RecyclerView, which is only available once views are bound.
        realtimeLotPriceSubscriber
                .setupRecuclerView(rvList.getRecyclerView(), adapter);
    }

    @Override
    public boolean isRefreshViewAfterPause() {
        return true;
    }

    @Override
    Subscription createDataSubscription() {
        // The query runs on io threads and each cursor is delivered on the main thread, where
        // updateAdapterData swaps it in.
        return dbClient.
                getCursorObservableWithQuery(Query.builder()
                                                  .table("my_item")
                                                  .orderBy("pos ASC")
                                                  .build(), this)
                       .subscribeOn(Schedulers.io())
                       .observeOn(AndroidSchedulers.mainThread())
                       .subscribe(new Action1<Cursor>() {
                           @Override
                           public void call(Cursor cursor) {
                               updateAdapterData(cursor);
                           }
                       });

    }

    @Override
    MyItemsData mapData(MyItemsData data) {

        // A null or empty response becomes an empty block marked last, which stops paging; a
        // non-empty page is always marked not last, whatever the server sent.
        boolean isEmptyData = data == null || data.data == null || data.data.size() == 0;
        if(isEmptyData) {
            data = new MyItemsData();
            data.isLastBlock = true;
            data.data = new ArrayList<>();
        } else {
            data.isLastBlock = false;
        }

        if (data.data != null && data.data.size() > 0) {
            last_id = data.data.get(data.data.size() - 1).id;
        } else {
            last_id = 0;
        }

        // pos continues from currentOffset so later pages sort after earlier ones; with offset 20
        // and three items they get pos 20, 21 and 22, matching the pos ASC cursor order.
        int pos = currentOffset;
        for (MyItem bid : data.data) {
            bid.pos = pos;
            pos++;
        }

        if(isEmptyData) {
            updateEmptyText();
        }

        return data;
    }

    @Override
    Single<GenericAnswer<MyItemsData>> createRequest(int offset) {
        Timber.d("createRequest() called with: offset = [%s]", offset);
        Single<GenericAnswer<MyItemsData>> request;
        // Only the two known sources produce a request; the offset is passed on unchanged.
        if (currentlySelectedSource == SOURCE_MY_BIDS) {
            request = apiClient.get().getMyBiddedLots(offset);
        } else if (currentlySelectedSource == SOURCE_MY_LOTS) {
            request = apiClient.get().getMyLots(offset);
        } else {
            throw new IllegalArgumentException();
        }
        return request;
    }

    @Override
    DeleteQuery createDeleteQuery() {
        // No where clause, so the whole my_item table is cleared regardless of which source filled
        // it.
        return DeleteQuery.builder()
                          .table("my_item")
                          .build();
    }

    @Override
    boolean isLastBlock(MyItemsData data) {
        // Null or empty data also counts as last here, besides the isLastBlock flag mapData sets.
        return data == null || data.isLastBlock || data.data == null || data.data.size() == 0;
    }

    @Override
    List<?> getObjectsForSavingToDb(MyItemsData data) {
        // Same list that mapData numbered, so stored rows carry their pos values.
        return data.data;
    }
    // endregion

    @Override
    void addItemDecorations(SuperRecyclerView rvList) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming while this tab is shown puts the toolbar switch back.
        if (isCurrentlyVisible()) {
            onUserVisibilityChanged();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Compared before super updates the hint; the FAB changes only on a real change, while
        // toolbar handling runs on every call.
        boolean changed = isVisibleToUser != getUserVisibleHint();
        Log.d("AbstractListFragmentTAG", "setUserVisibleHint: " + isVisibleToUser + " " + getUserVisibleHint());
        super.setUserVisibleHint(isVisibleToUser);
        if (changed) {
            updateFABVisibility();
        }
        onUserVisibilityChanged();
    }

    /**
     * True only when attached, hinted visible and the activity's current page is the my-bids page;
     * an activity not implementing TabActivity makes the cast throw ClassCastException.
     */
    boolean isCurrentlyVisible() {
        return getActivity() != null && getUserVisibleHint()
                && ((com.brirolor.auction.activity.base.Interfaces.TabActivity) getActivity()).getCurrentPage() == MainActivity.PAGE_MY_BIDS;
    }

    // region source changimng
    void changeSelectedSource(int newSource) {
        Timber.d("changeSelectedSource: current %d new %d", currentlySelectedSource, newSource);
        // Choosing the current source again does nothing, so re-setting the switch to its current
        // state never reloads.
        if (currentlySelectedSource != newSource) {
            currentlySelectedSource = newSource;
            updateFABVisibility();
            // Posted to the list view so scrolling up and starting the refresh happen after the
            // current event; the refresh then requests pages for the new source.
            rvList.getRecyclerView().post(new Runnable() {
                @Override
                public void run() {
                    OnScrollToTop();
                    rvList.getSwipeToRefresh().setRefreshing(true);
                    onRefreshPulled();
                }
            });
        }
    }

    void updateFABVisibility() {
        Log.d("AbstractListFragmentTAG", "updateFABVisibility: " + isCurrentlyVisible());
        if (fabSpeedDial != null) {
            // Shown for the lots source or while a switch to lots is still pending, so the FAB
            // appears before the toolbar switch has applied the change.
            if (isCurrentlyVisible() && (currentlySelectedSource == SOURCE_MY_LOTS || pendingSwitchSource == SOURCE_MY_LOTS)) {
                fabSpeedDial.show();
            } else {
                fabSpeedDial.closeMenu();
                fabSpeedDial.setVisibility(View.GONE);
            }
        } else {
            Log.e("AbstractListFragmentTAG", "updateFABVisibility: FAB Was null");
        }
    }

    /**
     * REUSE runs the body inline when already on the main thread and posts it otherwise.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void updateEmptyText() {
        if (rvList != null && rvList.getEmptyView() != null) {
            ((TextView) rvList.getEmptyView().findViewById(R.id.tvEmptyText))
                    .setText("Лоты отсутствуют");
        }
    }

    // endregion

    // region toolbar
    private void onUserVisibilityChanged() {
        // When visible, the switch layout is added to the toolbar once and found by id afterwards,
        // then its state and listeners are refreshed; when hidden, it is removed and the pending
        // source dropped.
        if (isCurrentlyVisible()) {
            getActivity().setTitle(null);
            Toolbar toolbar = ((ToolbarActivity) getActivity()).getToolbar();
            View switchLay = toolbar.findViewById(R.id.llBidsLotsSwitch);
            if (switchLay == null) {
                switchLay = getLayoutInflater(null)
                        .inflate(R.layout.my_bids_switch_toolbar, toolbar, false);
                toolbar.addView(switchLay);
            }
            swBidsLots = (SwitchCompat) switchLay.findViewById(R.id.swBidsLotsSwitch);
            // Mirrors currentlySelectedSource on the switch before the listener is attached below.
            swBidsLots.setChecked(currentlySelectedSource == SOURCE_MY_LOTS);
            swBidsLots.setOnCheckedChangeListener(switchSourceListener);
            Timber.d("onUserVisibilityChanged: pendingSource %d", pendingSwitchSource);
            if (pendingSwitchSource != -1) {
                // The switch now exists, so the waiting source is applied; switchSource posts the
                // setChecked and the listener then reloads the list.
                switchSource(pendingSwitchSource);
                pendingSwitchSource = -1;
            }
            // Tapping either label only sets the switch, so the reload still goes through
            // switchSourceListener.
            switchLay.findViewById(R.id.tvMyBids).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    swBidsLots.setChecked(false);
                }
            });
            switchLay.findViewById(R.id.tvMyLots).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    swBidsLots.setChecked(true);
                }
            });
        } else if (isAdded() && getActivity() != null) {
            // Dropping the switch reference means a later switchSource only records a pending
            // value until the tab is shown again.
            pendingSwitchSource = -1;
            swBidsLots = null;
            Toolbar toolbar = ((ToolbarActivity) getActivity()).getToolbar();
            if (toolbar != null) {
                View switchLay = toolbar.findViewById(R.id.llBidsLotsSwitch);
                Timber.d("onUserVisibilityChanged: on remove %s", switchLay);
                toolbar.removeView(switchLay);
            } else {
                Timber.d("onUserVisibilityChanged: toolbar was null");
            }
        } else {
            Timber.d("onUserVisibilityChanged: is added %b  act %s", isAdded(), getActivity());
        }
    }

    private void switchSource(final int source) {
        Timber.d("switchSource() called with: source = [%s] %s", source, swBidsLots);
        // With no toolbar switch, as while another tab is shown, the request is remembered;
        // otherwise setChecked is posted to the switch and its listener reloads.
        if (swBidsLots == null) {
            pendingSwitchSource = source;
            Timber.d("switchSource: setted pendingSource %d", pendingSwitchSource);
        } else {
            pendingSwitchSource = -1;
            swBidsLots.post(new Runnable() {
                @Override
                public void run() {
                    swBidsLots.setChecked(source == SOURCE_MY_LOTS);
                }
            });
        }
    }

    /**
     * Asks for the lots source; if the switch is not available yet, the change waits in
     * pendingSwitchSource.
     */
    public void showMyLots() {
        Timber.d("showMyLots() called");
        switchSource(SOURCE_MY_LOTS);
    }

    @Override
    AbstractAdapter createAdapter() {
        // Both bind overloads pass the bound row's preload image view to adapter.setSizeView until
        // isSizeSetted reports true, so this happens for the first bound row only.
        fastAdapter = new FastAdapter<MyBidViewItem>() {
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, List<Object> payloads) {
                super.onBindViewHolder(viewHolder, position, payloads);
                if (!adapter.isSizeSetted()) {
                    adapter.setSizeView(MyBidViewItem.findPreloadImageView(viewHolder.itemView));
                }
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                if (!adapter.isSizeSetted()) {
                    adapter.setSizeView(MyBidViewItem.findPreloadImageView(holder.itemView));
                }
            }
        };
        // Assigned before any row is bound, so the bind overrides above can reach it.
        adapter = new MyBidsListAdapter(getContext(), Glide.with(this), null);
        fastAdapter.setHasStableIds(true);
        fastAdapter.registerTypeInstance(new MyBidViewItem(null));
        fastAdapter.withOnClickListener(new FastAdapter.OnClickListener<MyBidViewItem>() {
            @Override
            public boolean onClick(View v, IAdapter<MyBidViewItem> adapter, MyBidViewItem item, int position) {
                LotActivity_.intent(getActivity()).auctionIteId(item.getModel().aucId).start();
                return true;
            }
        });

        // Glide preloader using the adapter as both model and size provider, preloading up to 5
        // items ahead while the list scrolls.
        final RecyclerViewPreloader<String> viewPreloader = new RecyclerViewPreloader<>(adapter, adapter, 5);
        rvList.getRecyclerView().addOnScrollListener(viewPreloader);
        // The list receives MyBidsListAdapter wrapping fastAdapter, not fastAdapter itself.
        return adapter.wrap(fastAdapter);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Live price updates stop whenever the fragment is no longer visible on screen.
        realtimeLotPriceSubscriber.stop();
    }

    // endregion

    @Override
    int getItemsCount(Cursor adapterData) {
        // A null cursor counts as zero items.
        return adapterData == null ? 0 : adapterData.getCount();
    }

    @Override
    void updateAdapterData(Cursor cursor) {
        super.updateAdapterData(cursor);
        // The new cursor replaces the old one first, then the price subscription is dropped and
        // rebuilt for the rows it now shows.
        adapter.swapCursor(cursor);
        realtimeLotPriceSubscriber.unsubscribe();
        realtimeLotPriceSubscriber.subscribe(rvList.getRecyclerView(), adapter);
    }

    @Override
    void resetWebrequestState() {
        // Cleared before the superclass resets its own paging state.
        last_id = 0;
        super.resetWebrequestState();
    }

    @Override
    public void OnRefreshContent() {
        // Only shows the refresh indicator here.
        rvList.getSwipeToRefresh().setRefreshing(true);
    }

    @Override
    public boolean onBackPressed() {
        // Never consumes the back press.
        return false;
    }

    /**
     * Moves price events onto the main thread before they touch the RecyclerView.
     */
    @UiThread
    public void onEvent(EventLotPriceChanged event) {
        realtimeLotPriceSubscriber.onEvent(event, rvList.getRecyclerView());
    }

    @AfterViews
    void initFab() {
        // The activity must implement FABAcivity for this cast; a null FAB skips the menu setup
        // and updateFABVisibility logs it.
        fabSpeedDial = ((com.brirolor.auction.activity.base.Interfaces.FABAcivity) getActivity()).getFAB();
        if (fabSpeedDial != null) {
            fabSpeedDial.setMenuListener(new SimpleMenuListenerAdapter() {
                @Override
                public boolean onMenuItemSelected(MenuItem menuItem) {
                    Log.d("AbstractListFragmentTAG", "onMenuItemSelected() called with: menuItem = [" + menuItem + "]");
                    boolean handled = true;
                    // Unknown menu ids report not handled.
                    if (menuItem.getItemId() == R.id.menuAuctionAddNew) {
                        addNewLot();
                    } else if (menuItem.getItemId() == R.id.menuAuctionRePost) {
                        addRePostLot();
                    } else {
                        handled = false;
                    }
                    return handled;
                }
            });
        }
        updateFABVisibility();
        LotCurrentPriceCollector_.getInstance_(getContext()).toString();
    }

    void addNewLot() {
        CreateLotActivity_.intent(this).start();
    }

    /**
     * The host must be a MainActivity for this cast.
     */
    void addRePostLot() {
        ((MainActivity) getActivity()).showMyLots(false);
    }

}
