/*
 * Shows the auction lot list as one page of a tabbed activity. Server pages of lots are stored in
 * the local auction_item table and displayed from a database cursor ordered by end time, while a
 * filter popup and a two-way sort menu change what is requested. Paging goes by the id of the last
 * loaded lot, and the first page's top id feeds a 30-second poll that shows a new-lots banner when
 * the server reports newer lots. The next auction's start time, which arrives with each page,
 * drives a countdown panel and a minute-aligned timer. Whether the auction is active gates the
 * sort menu, the filter popup, the FAB and the end-of-list footer, and bids go through a dialog
 * that first makes sure auction info and a current price are known.
 */
package com.brirolor.auction.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.brirolor.auction.R;
import com.brirolor.auction.activity.CreateLotActivity_;
import com.brirolor.auction.activity.LotActivity_;
import com.brirolor.auction.activity.MainActivity;
import com.brirolor.auction.activity.base.Interfaces.FABAcivity;
import com.brirolor.auction.activity.base.Interfaces.OnBackPressedActivity;
import com.brirolor.auction.activity.base.Interfaces.OnBackPressedListener;
import com.brirolor.auction.activity.base.Interfaces.TabActivity;
import com.brirolor.auction.adapter.AuctionListAdapter;
import com.brirolor.auction.adapter.adapterItem.AuctionLotViewItem;
import com.brirolor.auction.adapter.adapterItem.AuctionNoMoreItemsViewItem;
import com.brirolor.auction.analytic.Analytics;
import com.brirolor.auction.bus.EventAuctionFilterClear;
import com.brirolor.auction.bus.EventCommentSended;
import com.brirolor.auction.bus.EventDisplayBidDialog;
import com.brirolor.auction.bus.EventDisplayNotification;
import com.brirolor.auction.bus.EventLotPriceChanged;
import com.brirolor.auction.fragment.base.Interfaces;
import com.brirolor.auction.fragment.base.NetworkRxFragment;
import com.brirolor.auction.network.model.AuctionCommentsData;
import com.brirolor.auction.network.model.AuctionInfo;
import com.brirolor.auction.network.model.AuctionItem;
import com.brirolor.auction.network.model.AuctionItemsListData;
import com.brirolor.auction.network.model.AuctionLotCountData;
import com.brirolor.auction.network.model.AuctionPriceData;
import com.brirolor.auction.network.responce.GenericAnswer;
import com.brirolor.auction.rx.SingleTerminateSubscriber;
import com.brirolor.auction.service.LotCurrentPriceCollector_;
import com.brirolor.auction.util.DateUtil;
import com.brirolor.auction.util.Dialogs;
import com.brirolor.auction.util.RealtimeLotPriceSubscriber;
import com.brirolor.auction.util.ViewUtils;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.mikepenz.fastadapter.AbstractAdapter;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.adapters.FooterAdapter;
import com.pushtorefresh.storio.sqlite.queries.DeleteQuery;
import com.pushtorefresh.storio.sqlite.queries.Query;

import hugo.weaving.DebugLog;

import io.github.yavski.fabspeeddial.FabSpeedDial;
import io.github.yavski.fabspeeddial.SimpleMenuListenerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.UiThreadExecutor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.adapter.rxjava.HttpException;

import rx.Single;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

@EFragment(R.layout.auction_fragment)
public class AuctionFragment extends AbstractListFragment<Cursor, AuctionItemsListData>
        implements Interfaces.RefreshableFragment, OnBackPressedListener {

    /**
     * Id of the last lot in the most recently mapped page, sent as the paging cursor by
     * createRequest. 0 means the next page is the first one, which is also how mapData knows to
     * set newestId.
     */
    @InstanceState
    long lastId = 0;
    /**
     * The id of the first item of the first page, which the new-lot poll compares against. 0
     * stops the poll loop on its next tick.
     */
    @InstanceState
    long newestId = 0;

    /**
     * Mirrors the server's isHideSortMenu flag from the latest page; isSortEnabled reads it when
     * the options menu is built.
     */
    @InstanceState
    boolean hideSortMenu = false;

    @ViewById(R.id.flNoActiveAuctions)
    View flNoActiveAuction;

    /**
     * The sort menu's icon item, set in createCustomMenu; changeSort tints it, so the menu must
     * have been built before a sort item is chosen.
     */
    MenuItem sortMenuItem;

    /**
     * Current new-lot count request. doOnTerminate keeps the poll going only while this is
     * non-null and still subscribed, so stopNewLotChecking ends the loop by unsubscribing and
     * clearing it.
     */
    Subscription newLotCheckRequest;

    @ViewById(R.id.tvGotNewLots)
    TextView tvGotNewLots;

    @Bean
    RealtimeLotPriceSubscriber realtimeLotPriceSubscriber;

    /**
     * The two sort choices in the order [new first, ending first], filled by createCustomMenu and
     * recoloured together by changeSort.
     */
    MenuItem[] menuItems;

    /**
     * Start time of the next auction in seconds (it is multiplied by 1000 before comparing with
     * currentTimeMillis). -1 means no time is known yet, which isAuctionActive treats as active.
     */
    long startTime = -1;

    /**
     * Category id copied from filterValues.catId right before each list or count request, so both
     * calls use the same category.
     */
    @InstanceState
    long sortTagId = 0;

    /**
     * Plain toolbar title text; getCurrentFilterTitle adds a drop-down arrow to it, and
     * filterChangedListener rebuilds it from the chosen filter.
     */
    @InstanceState
    String currentFilterTitle = "Все лоты";
    /**
     * true orders lots by end time descending and sends sort value 0; false orders ascending and
     * sends 1.
     */
    @InstanceState
    boolean sortNewFirst = true;
    FastAdapter<AuctionLotViewItem> fastAdapter;
    AuctionListAdapter adapter;
    FooterAdapter<AuctionNoMoreItemsViewItem> footerNoMoreLotsAdapter;
    FabSpeedDial fabSpeedDial;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Needed for onCreateOptionsMenu to be called, which is where the sort menu is built.
        setHasOptionsMenu(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    void addItemDecorations(SuperRecyclerView rvList) {
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registers for back presses only when the host activity supports it; onDestroy removes
        // the listener with the same check.
        if (activity instanceof OnBackPressedActivity) {
            ((OnBackPressedActivity) activity).addOnBackPressedListener(this);
        }
    }

    @Override
    public void onDestroy() {
        Timber.d("onDestroy: ");
        if (getActivity() instanceof OnBackPressedActivity) {
            ((OnBackPressedActivity) getActivity()).removeOnBackPressedListener(this);
        }
        // Cancels any pending poll tick and the in-flight count request so no callback runs after
        // the fragment is gone.
        stopNewLotChecking();
        toolbarTitle = null;
        super.onDestroy();
    }


    @AfterViews
    void initScrollSubscription() {
        // Hooks the realtime price subscriber to the list's RecyclerView and adapter;
        // updateAdapterData resubscribes it each time a new cursor arrives.
        realtimeLotPriceSubscriber.setupRecuclerView(rvList.getRecyclerView(), adapter);
    }

    @AfterViews
    void initFab() {
        Timber.d("initFab() called");
        // Assumes the host activity implements FABAcivity; the FAB itself may be null, and every
        // later use checks for that.
        fabSpeedDial = ((FABAcivity) getActivity()).getFAB();
        if (fabSpeedDial != null)
            fabSpeedDial.setMenuListener(new SimpleMenuListenerAdapter() {
                @Override
                public boolean onMenuItemSelected(android.view.MenuItem menuItem) {
                    Timber.d("onMenuItemSelected() called with: " + "menuItem = [" + menuItem + "]");
                    // Only the add-new and re-post items are handled; returning false for any
                    // other item leaves it unconsumed.
                    boolean consumed = true;
                    if (menuItem.getItemId() == R.id.menuAuctionAddNew)
                        addNewLot();
                    else if (menuItem.getItemId() == R.id.menuAuctionRePost)
                        addRePostLot();
                    else
                        consumed = false;

                    return consumed;
                }
            });

        LotCurrentPriceCollector_
                .getInstance_(getContext()).toString();
        // Updates FAB visibility 200 ms after views are ready, using the same visibility and
        // active-auction checks as onUserVisibilityChanged.
        UiThreadExecutor.runTask(null, new Runnable() {
            @Override
            public void run() {
                updateFabVisibility();
            }
        }, 200);

    }

    void addNewLot() {
        CreateLotActivity_.intent(this).start();
    }

    void addRePostLot() {
        ((MainActivity) getActivity()).showMyLots(false);
    }


    @UiThread(delay = 6000)
    void scroll() {
        if (rvList != null) {
            rvList.getRecyclerView().smoothScrollBy(0, ViewUtils.dpToPx(640));
        }
        scroll();
    }


    @DebugLog
    void showGotNewLots() {
        // The view may be null if views are not bound yet; the fade-in runs only when the banner
        // is not already visible, so repeated calls do not replay the animation.
        if (tvGotNewLots != null) {
            tvGotNewLots.setText("Новые лоты");
            if (tvGotNewLots.getVisibility() != View.VISIBLE)
                YoYo.with(Techniques.FadeInUp)
                        .showBefore()
                        .duration(150)
                        .playOn(tvGotNewLots);
        }
    }

    @DebugLog
    void hideGotNewLots() {
        if (tvGotNewLots != null) {
            YoYo.with(Techniques.FadeOutUp)
                    .hideAfter()
                    .duration(150)
                    .playOn(tvGotNewLots);
        }
    }


    @DebugLog
    @Click(R.id.tvGotNewLots)
    void onClickGotNewLots() {
        // Stops polling before the refresh; mapData starts it again once the reloaded first page
        // sets a new newestId.
        hideGotNewLots();
        stopNewLotChecking();
        onRefreshPulled();
        if (rvList != null) {
            // Shows the spinner by hand because this refresh was not started by a pull gesture;
            // also scrolls the list to the top and tells MainActivity about it.
            rvList.getSwipeToRefresh().setRefreshing(true);
            rvList.getRecyclerView().scrollToPosition(0);
            ((MainActivity) getActivity()).onScrollToTop();
        }
    }


    @DebugLog
    void startNewLotChecking() {
        Timber.d("startNewLotChecking() called");
        // Through the @UiThread delay, this only schedules the first tick 30 seconds from now
        // under the id "checkNewLotCount", which cancelAll can later remove.
        checkNewLotCount();

    }

    // Polls the server every 30 seconds for lots newer than newestId.
    @DebugLog
    @UiThread(delay = 30000, id = "checkNewLotCount")
    void checkNewLotCount() {
        Timber.d("checkNewLotCount: newest id " + newestId);
        // newestId is 0 before any page has loaded or after an empty page or a reset, so there is
        // no reference id to compare against and the loop ends here.
        if (newestId == 0) {
            UiThreadExecutor.cancelAll("checkNewLotCount");
            return;
        }
        sortTagId = filterValues.catId;
        RequestData data = RequestData.calc(filterValues);
        // Sends the same filter, category and sort values as createRequest, so the count covers
        // only lots the current list would show. Binding to the destroy event ends the request
        // with the fragment.
        newLotCheckRequest = apiClient.get()
                .getAuctionItemsCount(newestId, sortTagId, data.isNewFilter, data.genderFilter, data.sizesFilter, sortNewFirst ? 0 : 1)
                .compose(bindUntilDestroyEvent().forSingle())
                .compose(NetworkRxFragment.<AuctionLotCountData>applyErrorHandlingSingle())
                .subscribe(new SingleTerminateSubscriber<AuctionLotCountData>() {
                    @Override
                    public void doOnTerminate() {
                        // cancelAll first clears any tick already pending under this id, so each
                        // pass leaves at most one scheduled tick; a stopped or cleared request
                        // ends the loop instead.
                        if (newLotCheckRequest != null && !newLotCheckRequest.isUnsubscribed()) {
                            UiThreadExecutor.cancelAll("checkNewLotCount");
                            checkNewLotCount();
                        }
                    }

                    @Override
                    public void doOnSuccess(AuctionLotCountData auctionLotCountData) {
                        // With newer lots found, polling stops and the banner stays up until the
                        // user taps it; a count of 0 hides it again.
                        if (auctionLotCountData.count > 0) {
                            showGotNewLots();
                            stopNewLotChecking();
                        } else {
                            hideGotNewLots();

                        }
                    }

                    @Override
                    public void doOnError(Throwable error) {

                    }
                });
    }

    void stopNewLotChecking() {
        Timber.d("stopNewLotChecking: ");
        // Removes any pending tick first, then unsubscribes the request so its doOnTerminate sees
        // an unsubscribed or cleared subscription and does not reschedule.
        UiThreadExecutor.cancelAll("checkNewLotCount");
        if (newLotCheckRequest != null) {
            newLotCheckRequest.unsubscribe();
            newLotCheckRequest = null;
        }
    }


    @Override
    public boolean isRefreshViewAfterPause() {
        return true;
    }

    @Override
    @DebugLog
    Subscription createDataSubscription() {
        // _id is the tie-breaker for lots with the same end time, and it follows the same
        // direction, so rows keep a stable order between cursor updates.
        String orderBy = sortNewFirst ? "time_end DESC, _id DESC" : "time_end ASC, _id ASC";
        Timber.d("createDataSubscription: orderBy %s", orderBy);
        final String orderByCopy = orderBy;
        // Observes the whole auction_item table; every write to it, such as a saved page or a bid
        // update in makeBid, emits a new cursor on the main thread that goes to updateAdapterData.
        return dbClient.
                getCursorObservableWithQuery(
                        Query
                                .builder()
                                .table("auction_item")
                                .orderBy(orderBy)
                                .build(),
                        this
                ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Cursor>() {
                    @Override
                    public void call(Cursor cursor) {
                        Timber.d("in data suscribtion : order by %s got cursor %d", orderByCopy, cursor == null ? -1 : cursor.getCount());
                        updateAdapterData(cursor);
                    }
                });
    }

    @Override
    @DebugLog
    AuctionItemsListData mapData(AuctionItemsListData auctionItemsListData) {
        // Read before the null check below, because a null page is replaced by a fresh object; a
        // missing page yields -1, which updateNexxtAuctionstartTime treats as no upcoming auction.
        long nextStartTime = auctionItemsListData != null ? auctionItemsListData.nextAuctionStartTime : -1;
        // Null data, a null list and an empty list all become an empty page marked as last, so the
        // rest of the method and isLastBlock never see a null list. Any page with lots is marked
        // not last, leaving the size check in isLastBlock to decide.
        if (auctionItemsListData == null
                || auctionItemsListData.auctionItems == null
                || (auctionItemsListData.auctionItems != null && auctionItemsListData.auctionItems.size() == 0)) {
            auctionItemsListData = new AuctionItemsListData();
            auctionItemsListData.isLastBlock = true;
            auctionItemsListData.auctionItems = new ArrayList<>();
        } else
            auctionItemsListData.isLastBlock = false;

        // The menu is rebuilt only when the server flag actually flips, which keeps repeated pages
        // from re-inflating it.
        if (auctionItemsListData.isHideSortMenu != hideSortMenu) {
            hideSortMenu = auctionItemsListData.isHideSortMenu;
            getActivity().supportInvalidateOptionsMenu();
        }

        // The first item of the first page (lastId still 0) becomes newestId and the last item's id
        // becomes lastId. For a first page with ids 105 to 86, polling asks for lots newer than 105
        // and the next page starts after 86.
        if (auctionItemsListData.auctionItems != null && auctionItemsListData.auctionItems.size() > 0) {
            if (lastId == 0) newestId = auctionItemsListData.auctionItems.get(0).id;
            lastId = auctionItemsListData.auctionItems.get(auctionItemsListData.auctionItems.size() - 1).id;
            // Each non-empty page restarts the 30-second poll; an empty page zeroes both ids, so a
            // tick that is already pending stops at its newestId check.
            startNewLotChecking();
        } else {
            lastId = 0;
            newestId = 0;
        }
        Timber.d("mapData: nextTime %d, hide sort %b, last id %d, new id %d", nextStartTime, hideSortMenu, lastId, newestId);
        // Logs each lot's id and the first ten characters of its title; Math.min guards titles
        // shorter than ten characters.
        for (int i = 0; i < auctionItemsListData.auctionItems.size(); i++) {
            Timber.d("mapData: #%d\t id %d\t %s", i, auctionItemsListData.auctionItems.get(i).id,
                    auctionItemsListData.auctionItems.get(i).title.substring(0, Math.min(10, auctionItemsListData.auctionItems.get(i).title.length())));
        }

        // Runs before super.mapData so the countdown panel and active state are current before the
        // page is handed on.
        updateNexxtAuctionstartTime(nextStartTime);
        return super.mapData(auctionItemsListData);
    }

    @Override
    Single<GenericAnswer<AuctionItemsListData>> createRequest(int offset) {
        // The offset argument is not sent: paging is driven by lastId, which is 0 for the first
        // page and otherwise the id of the last lot already loaded.
        sortTagId = filterValues.catId;
        Timber.d("createRequest() called with: offset %d , lastid %d, sort id %d, sortnew %b", offset, lastId, sortTagId, sortNewFirst);
        RequestData data = RequestData.calc(filterValues);
        return apiClient.get().getAuctionItemsList(lastId, sortTagId, data.isNewFilter, data.genderFilter, data.sizesFilter, sortNewFirst ? 0 : 1);
    }


    @Override
    DeleteQuery createDeleteQuery() {
        // A delete query with only a table name removes every row of auction_item.
        return DeleteQuery.builder()
                .table("auction_item")
                .build();
    }

    @Override
    @DebugLog
    boolean isLastBlock(@Nullable AuctionItemsListData data) {
        // A page counts as last when mapData marked it so, when it has no lots, or when its size
        // is not a multiple of 20. For example 20 or 40 lots allow another request, while 13 lots
        // end paging. A final page of exactly 20 lots therefore needs one more request that
        // returns nothing.
        return data == null
                || data.isLastBlock
                || (data.auctionItems == null || data.auctionItems.size() == 0)
                || data.auctionItems.size() % 20 != 0;
    }

    @Override
    List<?> getObjectsForSavingToDb(AuctionItemsListData data) {
        Timber.d("getObjectsForSavingToDb() called with: data count %d, last %s",
                data.auctionItems.size(),
                data.auctionItems.size() == 0 ? "null" : data.auctionItems.get(data.auctionItems.size() - 1).id);
        // Returns the page's lot list as is; mapData has already replaced a null list with an
        // empty one.
        return data.auctionItems;
    }


    /**
     * REUSE runs the body at once when already on the UI thread, so calls from timerRunnable and
     * mapData update views without waiting.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void updateNexxtAuctionstartTime(long startTime) {
        Timber.d("updateNexxtAuctionstartTime() called with: " + "startTime = [" + startTime + "]");
        // The active state is read before startTime changes, so that a change caused by the new
        // value can be detected at the end.
        boolean currentlyActive = isAuctionActive();
        this.startTime = startTime;
        // 0 or -1 means no upcoming auction: the panel is hidden and the countdown timer is
        // stopped. With startTime 0, isAuctionActive still returns true because 0 * 1000 is always
        // in the past.
        if (startTime <= 0) {
            hideNoAuctionToday();
            timerHandler.removeCallbacks(timerRunnable);
            timerStarted = false;
        } else {
            // The panel and timer need an attached fragment; timerStarted keeps a second start
            // from posting a duplicate runnable chain.
            if (isAdded()) {
                showNoAuctionToday(startTime);
                if (!timerStarted) {
                    timerStarted = true;
                    timerHandler.post(timerRunnable);
                }
            }
        }
        if (currentlyActive != isAuctionActive()) {
            onAuctionActivChanged(isAuctionActive());
        }
    }

    @DebugLog
    void showNoAuctionToday(long startTimeNextAuction) {
        Timber.d("showNoAuctionToday() called with: " + "startTimeNextAuction = [" + startTimeNextAuction + "]");
        // The injected view can still be null here, so it is looked up in the fragment's root view
        // when one exists.
        if (flNoActiveAuction == null && getView() != null)
            flNoActiveAuction = getView().findViewById(R.id.flNoActiveAuctions);
        if (flNoActiveAuction != null) {
            TextView textView = (TextView) flNoActiveAuction.findViewById(R.id.tvText);
            String timerText = "";
            // startTimeNextAuction is in seconds. The countdown text is added only while the start
            // is still in the future, so a passed start shows just the fixed message.
            if (startTimeNextAuction * 1000 - System.currentTimeMillis() > 0) {
                timerText = String.format(getContext().getString(R.string.auction_empty_countdown_text), DateUtil.getTimeToNowString(getContext(), startTimeNextAuction * 1000));
            }
            textView.setText("Сегодня аукциона нет. " + timerText);
            flNoActiveAuction.setVisibility(View.VISIBLE);
        }

    }

    @DebugLog
    void hideNoAuctionToday() {
        Timber.d("hideNoAuctionToday: ");
        if (flNoActiveAuction == null && getView() != null)
            flNoActiveAuction = getView().findViewById(R.id.flNoActiveAuctions);
        if (flNoActiveAuction != null) {
            flNoActiveAuction.setVisibility(View.GONE);
        }

    }

    boolean isAuctionActive() {
        // The auction counts as active when no time is known (-1) or once the clock passes the
        // start time. For example, startTime 1000 becomes active when currentTimeMillis exceeds
        // 1,000,000.
        return startTime == -1 || System.currentTimeMillis() > startTime * 1000;
    }

    @DebugLog
    void onAuctionActivChanged(boolean currentlyActive) {
        // Rebuilding the menu re-runs onCreateOptionsMenu, where isSortEnabled now sees the new
        // active state.
        if (isAdded() && getActivity() != null)
            getActivity().invalidateOptionsMenu();
        if (fabSpeedDial != null) {
            fabSpeedDial.setVisibility(currentlyActive ? View.VISIBLE : View.GONE);
        }

    }


    /**
     * Created with the fragment, so posted runnables run on the thread that created it, which for
     * a fragment is the main thread.
     */
    Handler timerHandler = new Handler();
    boolean timerStarted = false;

    // Ticks on minute boundaries to refresh the countdown until the next auction starts.
    Runnable timerRunnable = new Runnable() {
        private static final int INTERVAL_SECS = 60;

        @Override
        public void run() {
            // Seconds left until the next auction, negative once it has started. Java's remainder
            // keeps the sign, so after the start seconds is negative or 0 and the first branch is
            // skipped.
            long secodsToNextAuction = startTime - System.currentTimeMillis() / 1000;

            int seconds = (int) (secodsToNextAuction % 60);
            // Aligns to a whole minute first. With 150 s left, 150 % 60 = 30, so the next run is
            // in 30 s; then 120 s left gives 0 seconds and 2 minutes, so it waits 60 s and
            // refreshes the text.
            if (seconds > 0) {
                timerHandler.postDelayed(this, seconds * 1000);
            } else {
                long minutes = secodsToNextAuction / 60;
                if (minutes > 0)
                    timerHandler.postDelayed(this, INTERVAL_SECS * 1000);
                else if (startTime * 1000 > System.currentTimeMillis()) {
                    long left = startTime * 1000 - System.currentTimeMillis();
                    timerHandler.postDelayed(this, left);
                }

                // Re-enters the update with the same startTime to redraw the countdown and fire
                // onAuctionActivChanged when the start passes; timerStarted is already true, so no
                // extra runnable is posted.
                updateNexxtAuctionstartTime(startTime);

            }

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        if (isCurrentlyVisible()) {
            onUserVisibilityChanged();
        }
        // Restarts the countdown removed in onPause whenever a start time has been received, even
        // 0, which the next run then hides.
        if (startTime != -1) {
            timerHandler.post(timerRunnable);
            timerStarted = true;
        }


    }

    @Override
    public void onPause() {
        super.onPause();
        timerHandler.removeCallbacks(timerRunnable);
        timerStarted = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Compared before calling super, because afterwards getUserVisibleHint already returns the
        // new value.
        boolean changed = isVisibleToUser != getUserVisibleHint();
        super.setUserVisibleHint(isVisibleToUser);
        if (changed) {
            onUserVisibilityChanged();
        }
    }

    boolean isCurrentlyVisible() {
        // Visible only when the user-visible hint is set and the host, assumed to be a
        // TabActivity, shows the auction page.
        return getActivity() != null
                && getUserVisibleHint()
                && ((TabActivity) getActivity()).getCurrentPage() == MainActivity.PAGE_AUCTION;
    }


    private void onUserVisibilityChanged() {
        Timber.d("onUserVisibilityChanged: %b %s", isCurrentlyVisible(), fabSpeedDial);
        updateFabVisibility();
        if (isCurrentlyVisible()) {
            updateToolbar(isCurrentlyVisible());
            // Polling runs only while this tab is on screen; switching away stops it.
            startNewLotChecking();
        } else {
            stopNewLotChecking();
        }
    }

    void updateFabVisibility() {
        if (fabSpeedDial != null && isAdded()) {
            // The FAB is shown only on the visible auction tab while the auction is active;
            // otherwise its menu is closed before it is hidden.
            if (isCurrentlyVisible() && isAuctionActive()) {
                fabSpeedDial.show();
                Timber.d("updateFabVisibility: fab showed");
            } else {
                Timber.d("updateFabVisibility: fab hided");
                fabSpeedDial.closeMenu();
                fabSpeedDial.setVisibility(View.GONE);
            }
        }
    }

    void updateToolbar(boolean currentlyVisible) {
        Timber.d("updateToolbar() called with: " + "currentlyVisible = [" + currentlyVisible + "]");
        if (currentlyVisible) {
            getActivity().setTitle(getCurrentFilterTitle());
            Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
            // Finds the toolbar's title view so it can open the filter popup on click.
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                if (toolbar.getChildAt(i) instanceof TextView) {
                    if (((TextView) toolbar.getChildAt(i)).getText().toString().equalsIgnoreCase(getCurrentFilterTitle().toString())) {
                        toolbarTitle = (TextView) toolbar.getChildAt(i);
                        toolbarTitle.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                        toolbarTitle.setOnClickListener(toolbarTitleClickListener);
                    }
                }
            }
        } else if (toolbarTitle != null) {
            // Clears the click so the title does not open the lot filter while another page is
            // shown.
            toolbarTitle.setOnClickListener(null);
        }
    }


    TextView toolbarTitle;
    View.OnClickListener toolbarTitleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isAuctionActive()) {
                ((LinearLayoutManager) rvList.getRecyclerView().getLayoutManager()).scrollToPositionWithOffset(0, 0);

                // Posted so the popup is shown after the scroll to the top has been applied,
                // because it is anchored to toolbarTitle.
                rvList.post(new Runnable() {
                    @Override
                    public void run() {
                        showFilter();
                    }
                });
            }
        }
    };

    /**
     * Kept across recreation so requests, the toolbar title and the footer text follow the same
     * filter.
     */
    @InstanceState
    AuctionFilterView.FilterValues filterValues = new AuctionFilterView.FilterValues();

    AuctionFilterView.OnFilterChangedListener filterChangedListener = new AuctionFilterView.OnFilterChangedListener() {
        @Override
        public void onFilterChanged(AuctionFilterView.FilterValues values) {
            Timber.d("onFilterChanged() called with: values = [%s]", values);
            filterValues = values;
            // A category name replaces the whole title; otherwise the default title gets suffixes,
            // condition 1 for new and any other set value for used, then one for gender.
            if (values.categoryName != null) {
                currentFilterTitle = values.categoryName;

            } else {
                currentFilterTitle = "Все лоты";
                if (values.condition != -1) {
                    currentFilterTitle += values.condition == 1 ? ", новое" : ", б/у";
                }
                if (values.gender == AuctionItem.GENDER_MALE) {
                    currentFilterTitle += ", на мальчика";
                } else if (values.gender == AuctionItem.GENDER_FEMALE) {
                    currentFilterTitle += ", на девочку";
                } else if (values.gender == AuctionItem.GENDER_BOTH) {
                    currentFilterTitle += ", унисекс";
                }
            }

            // Reloads before updating the toolbar, which needs the new title text to find and
            // rebind the title view.
            onSortOrFilterChanged();
            updateToolbar(true);
            if (popupFilterWindow != null)
                popupFilterWindow.dismiss();

        }

        @Override
        public void onFilterCleared() {

        }
    };

    AuctionFilterView filterView;
    PopupWindow popupFilterWindow;

    private static class RequestData {
        public static RequestData calc(AuctionFilterView.FilterValues filterValues) {
            // Fields left null stand for filters that are not set, where the filter value is -1 or
            // the sizes are null.
            RequestData data = new RequestData();
            if (filterValues.condition != -1) {
                data.isNewFilter = filterValues.condition;
            }
            if (filterValues.gender != -1) {
                // unisex (5) matches both boys (1) and girls (4)
                if (filterValues.gender == AuctionItem.GENDER_BOTH) {
                    data.genderFilter = "1,4";
                } else {
                    data.genderFilter = String.valueOf(filterValues.gender);
                }
            }
            if (filterValues.sizes != null) data.sizesFilter = filterValues.sizes;
            return data;
        }

        public Integer isNewFilter = null;
        public String sizesFilter = null;
        public String genderFilter = null;
    }

    private
    @NonNull
    SpannableString getCurrentFilterTitle() {
        // Two trailing spaces give the arrow a place of its own: for "Abc" the text is "Abc  " of
        // length 5, and the span covers index 3, leaving a final space after the arrow.
        SpannableString ss = new SpannableString(currentFilterTitle + "  ");
        Drawable d = getResources().getDrawable(R.drawable.ic_arrow_drop_down_black_18dp);
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        ImageSpan span = new ImageSpan(d, DynamicDrawableSpan.ALIGN_BASELINE);
        ss.setSpan(span, ss.length() - 2, ss.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return ss;
    }

    @OptionsItem(R.id.menuAuctionFilter)
    void showFilter() {
        // Built from the current filterValues so the popup opens with the filters already in use.
        filterView = AuctionFilterView_.build(getActivity(), filterValues);
        filterView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        filterView.setOnFilterChangedListener(filterChangedListener);
        popupFilterWindow = new PopupWindow(
                filterView,
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                true);
        // A transparent background together with an outside-touchable, focusable window lets a tap
        // outside the popup dismiss it.
        Drawable drawable = new ColorDrawable(0);
        popupFilterWindow.setBackgroundDrawable(drawable);
        popupFilterWindow.setOutsideTouchable(true);
        // Anchored below toolbarTitle, which updateToolbar sets when the auction tab becomes
        // visible.
        popupFilterWindow.showAsDropDown(toolbarTitle);
    }


    @OptionsItem({R.id.menuAuctionSortEndingFirst, R.id.menuAuctionSortNewFirst})
    void changeSort(MenuItem menuItem) {
        // Sorting is ignored while no auction is active, matching isSortEnabled, which hides the
        // menu then.
        if (isAuctionActive()) {
            menuItem.setChecked(!menuItem.isChecked());
            // Repaints both choices from their checked state, using the highlight colour for the
            // checked one and black for the other.
            for (MenuItem item : menuItems) {
                setTextColor(item, item.isChecked() ? Color.parseColor("#006bc8") : Color.BLACK);
            }
            sortNewFirst = menuItem.getItemId() == R.id.menuAuctionSortNewFirst;
            // The icon is dimmed to alpha 130 for new-first and tinted at full alpha for
            // ending-first, the same rule createCustomMenu applies when the menu is rebuilt.
            if (sortNewFirst) {
                sortMenuItem.getIcon().mutate().clearColorFilter();
                sortMenuItem.getIcon().mutate().setAlpha(130);
            } else {
                sortMenuItem.getIcon().mutate().setColorFilter(Color.parseColor("#006bc8"), PorterDuff.Mode.SRC_ATOP);
                sortMenuItem.getIcon().mutate().setAlpha(255);
            }
            onSortOrFilterChanged();
        }
    }


    private void onSortOrFilterChanged() {
        // Order matters: the flag is set, the spinner and scroll are posted for the next frame,
        // the old cursor subscription is dropped, then the reload starts.
        invalidData = true;
        rvList.post(new Runnable() {
            @Override
            public void run() {
                rvList.getSwipeToRefresh().setRefreshing(true);
                ((LinearLayoutManager) rvList.getRecyclerView().getLayoutManager()).scrollToPositionWithOffset(0, 0);
            }
        });
        // The old subscription's ORDER BY was fixed from sortNewFirst when it was built, so it
        // must not keep delivering cursors in the old order.
        if (dataSubscription != null) {
            dataSubscription.unsubscribe();
            dataSubscription = null;
        }
        onRefreshPulled();
    }



    @Override
    public void onCreateOptionsMenu(android.view.Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        Timber.d("onCreateOptionsMenu: " + isSortEnabled());
        // The sort menu is inflated only while the auction is active and the server has not asked
        // to hide it; mapData and onAuctionActivChanged invalidate the menu when either changes.
        if (isSortEnabled()) {
            inflater.inflate(R.menu.auction_sort_menu, menu);
            createCustomMenu(menu);
        }
    }


    boolean isSortEnabled() {
        Timber.d("isSortEnabled: " + isAuctionActive() + " " + hideSortMenu);
        return isAuctionActive()
                && !hideSortMenu;
    }

    @Override
    public void onStart() {
        // Called before super.onStart; the tick itself stops at once if no first page has set
        // newestId yet.
        startNewLotChecking();
        super.onStart();
    }

    @Override
    public void onStop() {
        stopNewLotChecking();
        // Besides polling, the realtime price subscriber is stopped while the fragment is not
        // started.
        realtimeLotPriceSubscriber.stop();

        super.onStop();
    }

    private void setTextColor(MenuItem menuItem, @ColorInt int color) {
        // Rebuilds the title as a span over the whole text, replacing any colour span applied
        // earlier.
        Spannable wordToSpan = new SpannableString(menuItem.getTitle());
        wordToSpan.setSpan(new ForegroundColorSpan(color), 0, wordToSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        menuItem.setTitle(wordToSpan);
    }

    void createCustomMenu(Menu menu) {
        MenuItem menuAuctionSortTitle = menu.findItem(R.id.menuAuctionSortTitle);
        sortMenuItem = menu.findItem(R.id.menuAuctionSort);
        sortMenuItem.setEnabled(true);
        sortMenuItem.getIcon().mutate().setAlpha(130);

        Spannable wordToSpan = new SpannableString("Вначале:");
        wordToSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#8a121526")), 0, wordToSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        menuAuctionSortTitle.setTitle(wordToSpan);

        menuItems = new MenuItem[2];
        menuItems[0] = menu.findItem(R.id.menuAuctionSortNewFirst);
        menuItems[1] = menu.findItem(R.id.menuAuctionSortEndingFirst); // заканчиваются раньше

        // The checked item and the icon style are derived from sortNewFirst, so a menu rebuilt
        // after recreation shows the saved order.
        MenuItem currentItem = sortNewFirst ? menu.findItem(R.id.menuAuctionSortNewFirst)
                : menu.findItem(R.id.menuAuctionSortEndingFirst);

        if (sortNewFirst) {
            sortMenuItem.getIcon().mutate().clearColorFilter();
            sortMenuItem.getIcon().mutate().setAlpha(130);
        } else {
            sortMenuItem.getIcon().mutate().setColorFilter(Color.parseColor("#006bc8"), PorterDuff.Mode.SRC_ATOP);
            sortMenuItem.getIcon().mutate().setAlpha(255);
        }
        currentItem.setChecked(true);

        setTextColor(currentItem, Color.parseColor("#006bc8"));
    }

    @UiThread
    public void onEvent(EventLotPriceChanged eventLotPriceChanged) {
        // Forwards the price change with the list's RecyclerView so the subscriber can update the
        // matching row.
        realtimeLotPriceSubscriber.onEvent(eventLotPriceChanged, rvList.getRecyclerView());
    }

    void makeBid(final long auctionId, String bid) {
        ((MainActivity) getActivity()).showBlockingLoader();
        Timber.d("makeBid() called with: " + "auctionId = [" + auctionId + "], bid = [" + bid + "]");
        // The bid stays a string for the request; on success it is parsed with parseInt and
        // parseLong, which throw for anything that is not a decimal integer.
        apiClient.get().sendBid(auctionId, bid)
                .compose(bindUntilDestroyEvent().forSingle())
                .compose(this.<AuctionCommentsData>applyNetworkConditionsSingle())
                .subscribe(new SingleTerminateSubscriber<AuctionCommentsData>() {
                    @Override
                    public void doOnSuccess(AuctionCommentsData auctionCommentsData) {
                        Timber.d("doOnSuccess() called with: " + "auctionCommentsData = [" + auctionCommentsData + "]");
                        Toast.makeText(getContext(), "Ставка успешна", Toast.LENGTH_SHORT).show();
                        // Reads the local row for this lot and writes it back with one more
                        // comment and the bid as its price; the write makes the table observer
                        // emit a fresh cursor.
                        AuctionItem item = dbClient.db().get().object(AuctionItem.class)
                                .withQuery(Query
                                        .builder()
                                        .table("auction_item")
                                        .where("_id=" + auctionId)
                                        .build()
                                ).prepare()
                                .executeAsBlocking();
                        if (item != null) {
                            item.commentsCount++;
                            item.currentPrice = Integer.parseInt(bid);
                            dbClient.db().put().object(item).prepare().executeAsBlocking();
                            Timber.d("doOnSuccess: auction item updated " + item);
                        } else {
                            Timber.d("doOnSuccess: not found aucItem id = " + auctionCommentsData.auctionComments.get(0).auctionId);
                        }
                        LotCurrentPriceCollector_.getInstance_(getContext()).putPrice(auctionId, Long.parseLong(bid));
                        Analytics.onBidMade(Integer.parseInt(bid), auctionId, true);
                        // Only the first visible position and the four after it are searched, and
                        // the first row whose stable id equals the lot id is redrawn.
                        if (adapter != null) {
                            int fVisiblePos = ((LinearLayoutManager) rvList.getRecyclerView().getLayoutManager()).findFirstVisibleItemPosition();
                            for (int i = fVisiblePos; i < fVisiblePos + 5; i++) {
                                if (adapter.getItemId(i) == auctionId) {
                                    Timber.d("doOnSuccess: found changed item " + i);
                                    adapter.notifyItemChanged(i);
                                    break;
                                }
                            }
                        }
                    }

                    @Override
                    public void doOnError(Throwable error) {
                        // The activity may be gone by the time the error arrives, so errors are
                        // reported only while one is attached.
                        if (getActivity() != null)
                            ((MainActivity) getActivity()).onError(error);
                    }

                    @Override
                    public void doOnTerminate() {
                        ((MainActivity) getActivity()).hideBlockingLoader();
                    }


                });
    }

    @DebugLog
    public void onEvent(EventAuctionFilterClear event) {
        if (filterChangedListener != null) {
            // Passing fresh default FilterValues goes through the normal filter path, so the
            // title, reload and popup dismissal all happen as for a user choice.
            filterChangedListener.onFilterChanged(new AuctionFilterView.FilterValues());
        }
    }

    @DebugLog
    public void onEvent(EventCommentSended event) {
        // Only bid comments produce a toast and hide the blocking loader shown when the bid
        // started.
        if (event.comment == null) return;
        if (event.comment.isBid) {
            if (event.success) {
                Toast.makeText(getContext(), "Ставка успешно сделана", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getContext(), "Ошибка при создании ставки", Toast.LENGTH_LONG).show();
            }
            ((MainActivity) getActivity()).hideBlockingLoader();
        }

    }

    @Override
    public void OnRefreshContent() {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    public void onEvent(EventDisplayNotification event) {

    }


    @Override
    @DebugLog
    void resetWebrequestState() {
        // Zeroing both ids makes the next page count as the first one, and a pending poll tick
        // stops at its newestId check.
        lastId = 0;
        newestId = 0;
        hideGotNewLots();
        super.resetWebrequestState();
    }


    @Override
    void updateAdapterData(Cursor data) {
        super.updateAdapterData(data);
        // Gives the new cursor to the list adapter, then resubscribes the realtime price
        // subscriber so it follows the current rows.
        adapter.swapCursor(data);
        realtimeLotPriceSubscriber.unsubscribe();
        realtimeLotPriceSubscriber.subscribe(rvList.getRecyclerView(), adapter);
        Timber.d("updateAdapterData: count in cursor %d is loading %b. offset %d", data.getCount(), loading, currentOffset);
    }

    // Makes sure auction info and the lot's current price are known before showing the bid dialog.
    public void onEvent(EventDisplayBidDialog event) {
        // Needs two things in order: cached auction info, then the lot's current price. Each
        // missing one is fetched and onEvent is called again, so the dialog opens only when both
        // are available.
        AuctionInfo info = AuctionInfo.getCached(getContext());
        if (info == null) {
            ((MainActivity) getActivity()).showBlockingLoader();
            apiClient.get().getAuctionInfoWithListener().enqueue(new Callback<GenericAnswer<AuctionInfo>>() {
                @Override
                public void onResponse(Call<GenericAnswer<AuctionInfo>> call, Response<GenericAnswer<AuctionInfo>> response) {
                    if (response.isSuccessful()) {
                        AuctionInfo aucInfo = response.body().getData();
                        AuctionInfo.saveToCache(getActivity(), aucInfo, dbClient);
                        if (getActivity() != null)
                            ((MainActivity) getActivity()).hideBlockingLoader();
                        // Re-enters onEvent with the same event so the cached-info check runs
                        // again.
                        onEvent(event);
                    } else if (getActivity() != null) {
                        ((MainActivity) getActivity()).hideBlockingLoader();
                        ((MainActivity) getActivity()).onError(new HttpException(response));
                    }
                }

                @Override
                public void onFailure(Call<GenericAnswer<AuctionInfo>> call, Throwable t) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).hideBlockingLoader();
                        ((MainActivity) getActivity()).onError(t);
                    }
                }
            });
        } else {
            final AuctionItem object = event.auctionItem;
            long currentPrice = LotCurrentPriceCollector_.getInstance_(getContext()).getPrice(object.id);
            // -1 from the collector means no price is known for this lot, so it is fetched from
            // the server before the dialog opens.
            if (currentPrice == -1) {
                Timber.e("onEvent: no currentPrice in collector, make a request");
                ((MainActivity) getActivity()).showBlockingLoader();
                apiClient.get().getAuctionCurrentPrice(object.id).enqueue(new Callback<GenericAnswer<AuctionPriceData>>() {
                    @Override
                    public void onResponse(Call<GenericAnswer<AuctionPriceData>> call, Response<GenericAnswer<AuctionPriceData>> response) {
                        // On success the price and bid step are stored on the lot and in the
                        // collector, so the re-entered onEvent finds the price and shows the
                        // dialog; an unsuccessful response only hides the loader.
                        if (response.isSuccessful()) {
                            object.currentPrice = response.body().getData().price;
                            LotCurrentPriceCollector_.getInstance_(getContext()).putPrice(object.id, object.currentPrice);
                            object.priceStep = response.body().getData().bidStep;
                            event.auctionItem = object;
                            onEvent(event);
                        }
                        if (getActivity() != null)
                            ((MainActivity) getActivity()).hideBlockingLoader();

                    }

                    @Override
                    public void onFailure(Call<GenericAnswer<AuctionPriceData>> call, Throwable t) {
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).hideBlockingLoader();
                            ((MainActivity) getActivity()).onError(t);
                        }
                    }
                });
            } else {
                // The dialog gets the current, start and step prices plus blizPrice; a submitted
                // value goes straight to makeBid.
                object.currentPrice = (int) currentPrice;
                Dialog bidDialog = Dialogs.createBidDialog(getContext(),
                        new Dialogs.OnEditDialogListener() {
                            @Override
                            public void OnSubmitted(@Nullable String value) {
                                Timber.d("OnSubmitted: bid " + value);
                                makeBid(object.id, value);
                            }
                        },
                        object.currentPrice, object.startPrice, object.priceStep, object.blizPrice);
                bidDialog.show();
            }
        }


    }

    @Override
    @DebugLog
    void onCanLoadMoreChanged(boolean newValue) {
        super.onCanLoadMoreChanged(newValue);
        if (footerNoMoreLotsAdapter != null) {
            // The footer appears only when paging has ended during an active auction; otherwise it
            // is cleared if it holds an item, so repeated calls with true do nothing.
            if (!newValue && isAuctionActive()) {
                Timber.d("onCanLoadMoreChanged: showed footer");
                footerNoMoreLotsAdapter.add(new AuctionNoMoreItemsViewItem[]{
                        new AuctionNoMoreItemsViewItem(getFilterText(filterValues))
                });
            } else if (footerNoMoreLotsAdapter.getAdapterItemCount() != 0) {
                Timber.d("onCanLoadMoreChanged: cleared footer");
                footerNoMoreLotsAdapter.clear();
            }
        }

    }

    private static String getFilterText(AuctionFilterView.FilterValues filterValues) {
        String filterText = null;
        // Returns null when no category, condition, gender or size is set. For example, only
        // condition 1 gives the default title plus the new-condition suffix, wrapped in quotes
        // after the prefix.
        if (filterValues.categoryName != null || filterValues.condition != -1 || filterValues.gender != -1
                || (filterValues.selectedSizesPos != null && filterValues.selectedSizesPos.length != 0)) {

            filterText = "Текущий фильтр : '";
            if (filterValues.categoryName != null) {
                filterText += filterValues.categoryName;
            } else {
                filterText += "Все лоты";
            }

            if (filterValues.condition != -1) {
                filterText += filterValues.condition == 1 ? ", новое" : ", б/у";
            }

            if (filterValues.gender == AuctionItem.GENDER_MALE) {
                filterText += ", на мальчика";
            } else if (filterValues.gender == AuctionItem.GENDER_FEMALE) {
                filterText += ", на девочку";
            } else if (filterValues.gender == AuctionItem.GENDER_BOTH) {
                filterText += ", унисекс";
            }
            filterText += "'";
        }
        return filterText;
    }

    boolean invalidData = false;

    @Override
    AbstractAdapter createAdapter() {
        // The first bound row supplies the image view whose size AuctionListAdapter uses for
        // preloading; isSizeSetted keeps this from repeating on later binds.
        fastAdapter = new FastAdapter<AuctionLotViewItem>() {
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                if (!adapter.isSizeSetted() && holder.itemView != null) {
                    adapter.setSizeView(AuctionLotViewItem.findPreloadImageView(holder.itemView));
                }
            }
        };
        adapter = new AuctionListAdapter(getContext(), Glide.with(this), null);
        // Stable ids let makeBid find a lot's row by comparing getItemId with the lot id.
        fastAdapter.setHasStableIds(true);
        fastAdapter.registerTypeInstance(new AuctionLotViewItem(null));
        fastAdapter.withOnClickListener(new FastAdapter.OnClickListener<AuctionLotViewItem>() {
            @Override
            public boolean onClick(View v, IAdapter<AuctionLotViewItem> adapter, AuctionLotViewItem item, int position) {
                LotActivity_.intent(getActivity()).auctionItem(item.getModel()).start();
                return true;
            }
        });
        // Preloads images for the next 5 rows while scrolling, with the adapter serving as both
        // model and size provider; rvList must already exist when this runs.
        RecyclerViewPreloader<String> preloader =
                new RecyclerViewPreloader<String>(adapter, adapter, 5);
        rvList.getRecyclerView().addOnScrollListener(preloader);

        footerNoMoreLotsAdapter = new FooterAdapter<AuctionNoMoreItemsViewItem>() {
            @Override
            public int getOrder() {
                // A high order value places the end-of-list footer after the lot rows.
                return 999;
            }
        };
        // The footer wraps the list adapter, which wraps fastAdapter, so the footer item follows
        // the cursor-backed lot rows.
        return footerNoMoreLotsAdapter.wrap(adapter.wrap(fastAdapter));
    }


    @Override
    @DebugLog
    int getItemsCount(Cursor data) {
        // A null cursor counts as zero items.
        return data == null ? 0 : data.getCount();
    }


}
