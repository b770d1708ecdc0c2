/*
 * Base for paged list screens that load pages from the web API, store them in the local database
 * and show what a subclass-built database subscription emits. init sets up the list, subscribes to
 * the database and, unless the state was restored, requests offset 0. Each request cancels the one
 * before it. A first page clears the table inside a transaction before inserting, and every
 * success moves currentOffset on by PAGE_SIZE. Scrolling near the end calls onLoadMore, which
 * shows a footer spinner and asks for the next offset, and a pull-to-refresh resets paging and
 * starts again from 0.
 */
package com.brirolor.auction.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.CallSuper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.brirolor.auction.R;
import com.brirolor.auction.adapter.adapterItem.ListProgressViewItem;
import com.brirolor.auction.db.KlumbaDBClient;
import com.brirolor.auction.fragment.base.EventBaseFragment;
import com.brirolor.auction.fragment.base.Interfaces;
import com.brirolor.auction.fragment.base.NetworkRxFragment;
import com.brirolor.auction.network.KlumbaApiClient;
import com.brirolor.auction.network.model.BasicData;
import com.brirolor.auction.network.responce.GenericAnswer;
import com.brirolor.auction.rx.SingleTerminateSubscriber;
import com.brirolor.auction.view.DividerHorizFillDecoration;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.mikepenz.fastadapter.AbstractAdapter;
import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.adapters.FooterAdapter;
import com.pushtorefresh.storio.sqlite.Changes;
import com.pushtorefresh.storio.sqlite.operations.delete.DeleteResult;
import com.pushtorefresh.storio.sqlite.operations.put.PutResults;
import com.pushtorefresh.storio.sqlite.queries.DeleteQuery;

import hugo.weaving.DebugLog;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import rx.Single;
import rx.Subscription;
import rx.functions.Func1;

import timber.log.Timber;

/**
 * The subclass must supply the adapter, the database subscription, the request for an offset, the
 * delete query, the objects to save and the last-page test.
 */
@EFragment(R.layout.abstract_list_fragment)
public abstract class AbstractListFragment<AdapterData, REQUEST_DATA extends BasicData> extends EventBaseFragment
        implements Interfaces.RefreshableFragment, Interfaces.ScrollableFragment {
    @ViewById(R.id.rvList)
    SuperRecyclerView rvList;
    @Bean
    KlumbaApiClient apiClient;
    @Bean
    KlumbaDBClient dbClient;
    /**
     * Step between offsets and the amount currentOffset advances after each answer, so pages are
     * asked for at 0, 20, 40 and so on.
     */
    public static final int PAGE_SIZE = 20;
    public static final String TAG = "AbstractListFragmentTAG";
    Subscription dataSubscription;
    Subscription currentRequest;
    private FooterAdapter<ListProgressViewItem> footerProgressAdapter;
    OnMoreListener moreListener;
    RecyclerView.Adapter adapter;
    /**
     * As a final false, the more-listener set-up in initRecycleView always runs.
     */
    final boolean disableList = false;
    /**
     * Saved with the instance state, so a recreated fragment continues paging from the same
     * offset.
     */
    @InstanceState
    int currentOffset = 0;
    @InstanceState
    boolean canLoadMore = true;
    boolean loading = false;
    @InstanceState
    boolean firstWebRequestCompleted = false;
    /**
     * True when the fragment is recreated from saved state; init then skips the first web request
     * and relies on the database data already stored.
     */
    boolean restoredState = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        restoredState = savedInstanceState != null;
        if (restoredState) Timber.d("onCreate: restoredState");
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    void init() {
        ((com.brirolor.auction.activity.base.Interfaces.ProgressDisplayActivity) getActivity()).showIntermediateProgress();
        initRecycleView();
        subscribeToData();
        if (!restoredState) requestFromWeb();
    }

    void initRecycleView() {
        // The list shows its own progress until doOnTerminate of a request hides it.
        rvList.showProgress();
        rvList.setLayoutManager(createLayoutManager());
        rvList.setRefreshingColorResources(R.color.gplus_color_1, R.color.gplus_color_2, R.color.gplus_color_3, R.color.gplus_color_4);
        rvList.getRecyclerView().setClipToPadding(false);
        rvList.setRefreshListener(getRefreshListener());

        if (!disableList) {
            // 3 is the item threshold passed to SuperRecyclerView for asking for more;
            // onCanLoadMoreChanged passes the same value when paging is turned back on.
            rvList.setupMoreListener(getMoreListener(), 3);
        }

        // The library's built-in more-progress view is collapsed to zero height, because the
        // footer adapter shows the loading item instead.
        rvList.findViewById(R.id.more_progress).getLayoutParams().height = 0;

        footerProgressAdapter = new FooterAdapter<>();
        adapter = wrapAdapter(createAdapter());

        // RecyclerView refuses this change once an adapter has observers, so it is set here,
        // before updateAdapterData attaches the adapter to the list.
        adapter.setHasStableIds(true);
        addItemDecorations(rvList);
    }

    void addItemDecorations(SuperRecyclerView recyclerView) {
        recyclerView.addItemDecoration(new DividerHorizFillDecoration(getActivity(), Color.parseColor("#B6B6B6"), 1));
    }

    abstract Subscription createDataSubscription();

    abstract AbstractAdapter createAdapter();

    LinearLayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
    }

    RecyclerView.Adapter wrapAdapter(IAdapter adapter) {
        return footerProgressAdapter.wrap(adapter);
    }

    @DebugLog
    private OnMoreListener getMoreListener() {
        if (moreListener == null) {
            moreListener = new OnMoreListener() {
                @Override
                public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
                    onLoadMore();
                }
            };
        }
        return moreListener;
    }

    @DebugLog
    void onLoadMore() {
        Timber.d("onLoadMore: is loading %s , can load more %s , in footer adapter %d ",loading,canLoadMore,footerProgressAdapter.getAdapterItemCount());
        // A page already in flight or a last page already seen blocks a new request, so repeated
        // scroll callbacks do not stack requests.
        if ((!loading) && canLoadMore) {
            showFooterLoader();
            requestFromWeb(currentOffset);
        }
    }

    @CallSuper
    void updateAdapterData(AdapterData items) {
        Timber.d("updateAdapterData: count %d, completed %s , adapter in list is %s", getItemsCount(items),firstWebRequestCompleted,rvList.getAdapter());
        // The adapter is attached only once there are items or the first web answer has come, so
        // the list's progress stays visible while the database is still empty; it is attached at
        // most once, while getAdapter is null.
        if ((getItemsCount(items) > 0 || firstWebRequestCompleted) && rvList.getAdapter() == null) {
            rvList.setAdapter(adapter);
        }
    }

    abstract int getItemsCount(AdapterData items);

    @DebugLog
    @UiThread
    void hideFooterLoader() {
        footerProgressAdapter.clear();
    }

    @DebugLog
    @UiThread
    void showFooterLoader() {
        if (rvList != null) {

            final Runnable showLoaderRunnable = new Runnable() {
                @Override
                public void run() {
                    showFooterLoader();
                }
            };

            // The footer adapter is changed only when the RecyclerView is idle and not laying out.
            // Otherwise the same method is posted to the main looper and checked again, and this
            // repeats until the list settles.
            if ((!rvList.getRecyclerView().isComputingLayout()) && rvList.getRecyclerView().getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                footerProgressAdapter.clear();
                footerProgressAdapter.add(getProgressAdapterItem());
            } else {
                new Handler().post(showLoaderRunnable);
            }
        }
    }

    ListProgressViewItem getProgressAdapterItem() {
        return new ListProgressViewItem();
    }

    void subscribeToData() {
        // Any live database subscription is ended first, so at most one keeps feeding the adapter.
        if (dataSubscription != null && !dataSubscription.isUnsubscribed()) {
            dataSubscription.unsubscribe();
            dataSubscription = null;
        }
        dataSubscription = createDataSubscription();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A database subscription that has ended while paused is created anew. One that is still
        // null is left for doOnTerminate.
        if (dataSubscription != null && dataSubscription.isUnsubscribed()) {
            subscribeToData();
        }
        if (isRefreshViewAfterPause()) {
            if (rvList != null && adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    void requestFromWeb() {
        requestFromWeb(0);
    }

    abstract Single<GenericAnswer<REQUEST_DATA>> createRequest(int offset);

    REQUEST_DATA mapData(REQUEST_DATA input) {
        return input;
    }

    @DebugLog
    void requestFromWeb(final int offset) {
        loading = true;
        Timber.d("requestFromWeb: offset = %d",offset);
        // A new request cancels the previous one, so an older page answering late cannot overwrite
        // the stored list or the offset.
        if (currentRequest != null && !currentRequest.isUnsubscribed()) {
            currentRequest.unsubscribe();
            currentRequest = null;
        }
        Single<REQUEST_DATA> objectSingle = createRequest(offset)
                .compose(this.<GenericAnswer<REQUEST_DATA>>bindUntilDestroyEvent().<GenericAnswer<REQUEST_DATA>>forSingle())
                .compose(NetworkRxFragment.<REQUEST_DATA>applyErrorHandlingSingle());

        currentRequest = objectSingle.map(new Func1<REQUEST_DATA, Boolean>() {
            @Override
            public Boolean call(REQUEST_DATA requestData) {
                Timber.d("requestFromWeb: got answer with offset = %d",offset);
                AbstractListFragment.this.firstWebRequestCompleted = true;
                // The offset is moved on before the writes. For example, an answer for offset 0
                // sets 20, which marks it as a first page below, while an answer for offset 20
                // sets 40 and only adds rows.
                currentOffset = offset + PAGE_SIZE;
                requestData = mapData(requestData);
                boolean transactionStarted = false;
                PutResults<?> articleItemPutResults;
                try {
                    //если первый запрос на новый список - очищаем список в дб
                    if (currentOffset == PAGE_SIZE) {
                        dbClient.db().lowLevel().beginTransaction();
                        transactionStarted = true;
                        DeleteResult deleteResult = dbClient.db().delete().byQuery(createDeleteQuery()).prepare().executeAsBlocking();
                        Timber.d("requestFromWeb: delete result %s",deleteResult);
                    }
                    articleItemPutResults = dbClient.db().put().objects(getObjectsForSavingToDb(requestData)).prepare().executeAsBlocking();
                    Timber.d("requestFromWeb: inserted %d updated %d",articleItemPutResults.numberOfInserts(),articleItemPutResults.numberOfUpdates());
                    if (transactionStarted) {
                        dbClient.db().lowLevel().setTransactionSuccessful();
                    }
                } finally {
                    // The transaction is ended even when the delete or put throws. Without
                    // setTransactionSuccessful its changes are rolled back.
                    if (transactionStarted) {
                        dbClient.db().lowLevel().endTransaction();
                    }
                }
                if (transactionStarted) {
                    // если v БД не произошло любых изменений - принудительно нотифаим
                    if (articleItemPutResults.numberOfInserts()==0 && articleItemPutResults.numberOfUpdates()==0) {
                        dbClient.db().lowLevel().notifyAboutChanges(Changes.newInstance(createDeleteQuery().table()));
                    }
                }
                // The Boolean carried on to the subscriber is whether this answer is the final
                // page.
                return isLastBlock(requestData);
            }
        }).subscribe(new SingleTerminateSubscriber<Boolean>() {
            @Override
            public void doOnSuccess(Boolean isLastBlock) {
                Timber.d("requestFromWeb: is last block %s",isLastBlock);
                hideFooterLoader();
                if (isLastBlock)
                    onCanLoadMoreChanged(false);
            }

            @Override
            public void doOnError(Throwable throwable) {
                onWebError(throwable);
                // On failure the pull-to-refresh spinner is stopped, the activity shows the error
                // and the footer spinner is removed.
                if (rvList != null && rvList.getSwipeToRefresh() != null) {
                    rvList.getSwipeToRefresh().setRefreshing(false);
                }
                if (isAdded())
                    ((com.brirolor.auction.activity.base.Interfaces.NetworkErrorDisplayActivity) getActivity()).onError(throwable);
                hideFooterLoader();
            }

            @Override
            public void doOnTerminate() {
                Log.d(TAG, "doOnTerminate: hide progress");
                if (rvList != null) {
                    rvList.hideProgress();
                }
                // If no database subscription exists yet, one is created once a request has ended.
                if (dataSubscription == null) subscribeToData();
                if (isAdded()) {
                    ((com.brirolor.auction.activity.base.Interfaces.ProgressDisplayActivity) getActivity()).hideIntermediateProgress();
                    // loading is cleared only here, inside the isAdded check, so the next
                    // onLoadMore may start a request.
                    loading = false;
                }
            }
        });
    }

    abstract boolean isLastBlock(REQUEST_DATA data);

    /**
     * Empty hook that subclasses may override to react to a failed request before the activity
     * shows the error.
     */
    void onWebError(Throwable throwable) {
    }

    void onCanLoadMoreChanged(boolean canLoadMoreNewValue) {
        Log.d(TAG, "onCanLoadMoreChanged() called with: canLoadMoreNewValue = [" + canLoadMoreNewValue + "]");
        canLoadMore = canLoadMoreNewValue;
        // Turning paging on re-attaches the more-listener with the same threshold. Turning it off
        // drops the listener so scrolling to the end asks for nothing.
        if (canLoadMore) {
            if (rvList != null) {
                rvList.setupMoreListener(getMoreListener(), 3);
                rvList.setLoadingMore(true);
            }
        } else {
            moreListener = null;
            if (rvList != null) {
                rvList.setupMoreListener(null, 0);
                rvList.setLoadingMore(false);
            }
        }
    }

    @DebugLog
    void resetWebrequestState() {
        // Clears the paging state so the next requestFromWeb(0) is treated as a fresh first page
        // that replaces the stored list.
        firstWebRequestCompleted = false;
        currentOffset = 0;
        onCanLoadMoreChanged(true);
    }

    /**
     * Subclasses return true to make onResume redraw every row from the adapter.
     */
    public boolean isRefreshViewAfterPause() {
        return false;
    }

    @Override
    public void onDestroy() {
        // Both subscriptions are ended here so no answer or database emission reaches views after
        // destruction.
        if (rvList != null) {
            rvList.setOnMoreListener(null);
            moreListener = null;
        }
        if (dataSubscription != null && !dataSubscription.isUnsubscribed()) {
            dataSubscription.unsubscribe();
            dataSubscription = null;
        }
        if (currentRequest != null && !currentRequest.isUnsubscribed()) {
            currentRequest.unsubscribe();
            currentRequest = null;
        }
        super.onDestroy();
    }

    SwipeRefreshLayout.OnRefreshListener listRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override public void onRefresh() {
            onRefreshPulled();
        }
    };

    /**
     * Pull-to-refresh path: paging is reset and offset 0 is requested, and that answer clears the
     * table before inserting.
     */
    public void onRefreshPulled() {
        resetWebrequestState();
        requestFromWeb();
    }

    public SwipeRefreshLayout.OnRefreshListener getRefreshListener(){
        return listRefreshListener;
    }

    abstract DeleteQuery createDeleteQuery();
    abstract List<?> getObjectsForSavingToDb(REQUEST_DATA browseAukResponceModel);

    @Override
    public void OnScrollToTop() {
        if (rvList != null) rvList.getRecyclerView().smoothScrollToPosition(0);
    }
}
