/*
 * Shows the user's conversation threads as a list backed by the local "conversation" table and
 * keeps it in step with the server and with partners' online status. A database cursor
 * subscription feeds each new cursor to a cursor-wrapping adapter, which maps rows to
 * ConversationThread models and then to list items. Overrides give the base list fragment the page
 * request, the threads to store and the delete query for the table. A two-minute timer, page
 * visibility changes and refresh requests call refreshOnlines, which asks the server which of the
 * first twenty partners are online and writes the flags back to those rows.
 */
package com.brirolor.auction.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import com.brirolor.auction.activity.MainActivity;
import com.brirolor.auction.Application;
import com.brirolor.auction.R;
import com.brirolor.auction.adapter.adapterItem.ConversationViewItem;
import com.brirolor.auction.adapter.basic.GenericCursorAdapter;
import com.brirolor.auction.analytic.Analytics;
import com.brirolor.auction.bus.EventNeedToWebRequery;
import com.brirolor.auction.fragment.base.Interfaces;
import com.brirolor.auction.fragment.base.NetworkRxFragment;
import com.brirolor.auction.network.model.ConversationThread;
import com.brirolor.auction.network.model.ConversationThreadStorIOSQLiteGetResolver;
import com.brirolor.auction.network.model.ConversationsData;
import com.brirolor.auction.network.model.OnlinesData;
import com.brirolor.auction.network.responce.GenericAnswer;
import com.brirolor.auction.view.DividerHorizFillDecoration;
import com.brirolor.auction.view.TimerTask;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.mikepenz.fastadapter.AbstractAdapter;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.utils.Function;
import com.pushtorefresh.storio.sqlite.queries.DeleteQuery;
import com.pushtorefresh.storio.sqlite.queries.Query;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.EFragment;

import rx.Single;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import timber.log.Timber;

/**
 * Several methods cast getActivity() to the messenger, progress-display and tab interfaces, so the
 * host activity must implement all three.
 */
@EFragment(R.layout.conversations_fragment)
public class ConversationsFragment extends AbstractListFragment<Cursor, ConversationsData> implements
        Interfaces.RefreshableFragment {
    /**
     * Created in createAdapter and used by updateAdapterData, getVisibleUserIds and
     * refreshOnlines; refreshOnlines returns early while it is still null.
     */
    private GenericCursorAdapter<ConversationThread, ConversationViewItem> adapter;
    public static final String TAG = "ConversationsFragmentTAG";

    /**
     * The single online-status timer; createAdapter replaces it, and the start and stop callbacks
     * resume and pause it.
     */
    TimerTask timerTask;

    public ConversationsFragment() {
    }

    @Override
    void initRecycleView() {
        super.initRecycleView();
        // The empty view's button opens the website through showSite, so the empty state offers an
        // action instead of a blank list.
        rvList.getEmptyView().findViewById(R.id.bShowSite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSite();
            }
        });
    }

    @Override
    void addItemDecorations(SuperRecyclerView rvList) {
        rvList.addItemDecoration(new DividerHorizFillDecoration(getActivity(), Color.parseColor("#fafbfd"), 2));
    }

    @Override
    Subscription createDataSubscription() {
        // Rows with _id above zero, ordered by lower is_read first, then newest last message, then
        // higher user_id; refreshOnlines repeats this exact order so its top 20 rows match the top
        // of the list.
        return dbClient.getCursorObservableWithQuery(
                Query.builder().table("conversation")
                        .where("_id>0")
                        .orderBy("is_read, last_message_date DESC, user_id DESC")
                        .build(), this)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Cursor>() {
                    @Override
                    public void call(Cursor cursor) {
                        updateAdapterData(cursor);
                    }
                });
    }

    @Override
    AbstractAdapter createAdapter() {
        FastAdapter<ConversationViewItem> fastAdapter = new FastAdapter<>();
        // Starts with no cursor; the first one arrives through updateAdapterData.
        adapter = new GenericCursorAdapter<>(null,
                new Function<ConversationThread, ConversationViewItem>() {
                    @Override
                    public ConversationViewItem apply(ConversationThread o) {
                        return new ConversationViewItem(o);
                    }
                },
                new Function<Cursor, ConversationThread>() {
                    ConversationThreadStorIOSQLiteGetResolver conversationThreadStorIOSQLiteGetResolver = new ConversationThreadStorIOSQLiteGetResolver();

                    @Override
                    public ConversationThread apply(Cursor o) {
                        // A cursor with no columns or no rows yields a null model instead of
                        // asking the resolver to read an empty row.
                        if (o.getColumnCount() == 0 || o.getCount() == 0) {
                            return null;
                        }
                        return conversationThreadStorIOSQLiteGetResolver.mapFromCursor(o);
                    }
                });
        // Stable ids let the recycler keep item views when the cursor is swapped.
        fastAdapter.setHasStableIds(true);
        // Registers the item type with a prototype instance that carries no model.
        fastAdapter.registerTypeInstance(new ConversationViewItem(null));
        fastAdapter.withOnClickListener(new FastAdapter.OnClickListener<ConversationViewItem>() {
            // Opens the tapped thread through the host activity; returning true marks the click as
            // handled.
            @Override
            public boolean onClick(View v, IAdapter<ConversationViewItem> adapter, ConversationViewItem item, int position) {
                ((com.brirolor.auction.activity.base.Interfaces.MessengerActionListener) getActivity())
                        .onShowConversation(item.getModel());
                return true;
            }
        });

        // Stops and drops any timer from an earlier call, so rebuilding the adapter never leaves
        // two timers running.
        if (timerTask != null) {
            timerTask.pause();
            timerTask = null;
        }
        // periodically refreshes the online statuses of visible conversation partners
        timerTask = new TimerTask(TimeUnit.MILLISECONDS.convert(2, TimeUnit.MINUTES)) {
            @Override
            public void onUpdateTimer() {
                refreshOnlines();
            }
        };
        // The interval given to the timer is 2 minutes converted to 120000 ms.
        timerTask.start();
        return adapter.wrap(fastAdapter);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pausing while stopped keeps the timer from polling the server for a hidden screen;
        // onStart resumes the same instance.
        if (timerTask != null) {
            timerTask.pause();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (timerTask != null) {
            timerTask.resume();
        }
    }

    @Override
    int getItemsCount(Cursor data) {
        // A null cursor counts as zero items.
        return data == null ? 0 : data.getCount();
    }

    @Override
    void updateAdapterData(Cursor data) {
        // The base class sees the cursor before the adapter switches to it.
        super.updateAdapterData(data);
        adapter.changeCursor(data);
    }

    @Override
    public void OnRefreshContent() {
        // The web list is reloaded only when the application flag asks for it; online statuses are
        // refreshed on every call.
        if (Application.needRefreshThreadList) {
            resetWebrequestState();
            requestFromWeb();
        }
        refreshOnlines();
    }

    /**
     * Joins the user ids of at most the first 20 list items with commas, e.g. items with ids 5, 9
     * and 12 give "5,9,12"; with 30 items only the first 20 ids and 19 commas appear.
     */
    private String getVisibleUserIds() {
        StringBuilder sb = new StringBuilder();
        int count = Math.min(20, adapter.getAdapterItemCount());
        String separator = ",";
        for (int i = 0; i < count; i++) {
            sb.append(adapter.getItem(i).getModel().userId);
            if (i < count - 1) {
                sb.append(separator.charAt(0));
            }
        }
        return sb.toString();
    }

    public void refreshOnlines() {
        // Skips the request while the adapter is missing, the list is empty or the messages page
        // is not on screen.
        if (adapter == null || adapter.getItemCount() == 0 || !isCurrentlyVisible()) return;

        // The request is ended by the fragment's destroy event and passes through the shared
        // network-conditions transformer.
        apiClient.get().getOnlineStatuses(getVisibleUserIds())
                .compose(bindUntilDestroyEvent().<GenericAnswer<OnlinesData>>forSingle())
                .compose(NetworkRxFragment.applyNetworkConditionsSingle())
                .subscribe(new Action1<OnlinesData>() {
                    @Override
                    public void call(OnlinesData data) {
                        if (data != null) {
                            // A missing id list is treated as empty, so every loaded partner is
                            // marked offline.
                            if (data.onlineUsersIdss == null) {
                                data.onlineUsersIdss = new ArrayList<>(0);
                            }

                            // Loads the same 20 rows, in the same order, whose ids
                            // getVisibleUserIds sent to the server.
                            List<ConversationThread> items = dbClient.db().get()
                                    .listOfObjects(ConversationThread.class)
                                    .withQuery(Query.builder()
                                            .table("conversation")
                                            .where("_id>0")
                                            .orderBy("is_read, last_message_date DESC, user_id DESC")
                                            .limit(20)
                                            .build())
                                    .prepare().executeAsBlocking();

                            for (int i = 0; i < items.size(); i++) {
                                // A thread counts as online only when its userId appears in the
                                // returned list.
                                boolean isOnline = data.onlineUsersIdss.contains(items.get(i).userId);
                                if (items.get(i).userOnline != isOnline) {
                                    items.get(i).userOnline = isOnline;
                                }
                            }

                            // All loaded rows are written back with a blocking put, whether or not
                            // any flag changed.
                            dbClient.db().put().objects(items).prepare().executeAsBlocking();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Failures are only logged; the next timer tick or visibility change asks
                        // again.
                        Timber.e(throwable, "getOnlineStatuses: ");
                    }
                });
    }

    public void showSite() {
        // Records the click under the "cat_messages" category before handing the site address to
        // an external viewer.
        Analytics.trackClick("cat_messages", "showSite", null);
        Intent i = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://auction.example"));
        startActivity(i);
    }

    @Override
    ConversationsData mapData(ConversationsData data) {
        // An empty page stops the swipe-to-refresh spinner; posting to rvList defers this to the
        // view's UI-thread queue.
        if (data.threads == null || data.threads.size() == 0) {
            rvList.post(new Runnable() {
                @Override
                public void run() {
                    rvList.getSwipeToRefresh().setRefreshing(false);
                }
            });
        }
        return super.mapData(data);
    }

    @Override
    Single<GenericAnswer<ConversationsData>> createRequest(int from) {
        // from is passed unchanged to getConversations.
        return apiClient.get().getConversations(from);
    }

    @Override
    DeleteQuery createDeleteQuery() {
        // With no where clause the query deletes every row of the conversation table.
        return DeleteQuery.builder().table("conversation").build();
    }

    @Override
    boolean isLastBlock(ConversationsData answer) {
        // Paging stops on a null answer, an explicit last-block flag or a page without threads.
        return answer == null || answer.isLastBlock || answer.threads == null || answer.threads.size() == 0;
    }

    @Override
    List<?> getObjectsForSavingToDb(ConversationsData data) {
        // Only the page's threads are stored; the other fields of the answer are not.
        return data.threads;
    }


    /**
     * Delivered by EventBus; only events with requeryThreadsList set show progress and reload the
     * list from the web.
     */
    public void onEvent(EventNeedToWebRequery event) {
        if (event.requeryThreadsList) {
            Timber.d("onEvent: requeryThreadsList");
            ((com.brirolor.auction.activity.base.Interfaces.ProgressDisplayActivity) getActivity())
                    .showIntermediateProgress();
            resetWebrequestState();
            requestFromWeb();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Visibility is rechecked after the base class records the new hint.
        super.setUserVisibleHint(isVisibleToUser);
        onUserVisibilityChanged();
    }

    boolean isCurrentlyVisible() {
        // Visible means attached to an activity, marked visible to the user and showing the
        // messages tab of the host activity.
        return getActivity() != null && this.getUserVisibleHint()
                && ((com.brirolor.auction.activity.base.Interfaces.TabActivity) getActivity()).getCurrentPage() == MainActivity.PAGE_MESSAGES;

    }

    private void onUserVisibilityChanged() {
        // On becoming visible the title is set and online statuses are refreshed at once instead
        // of waiting for the timer.
        if (isCurrentlyVisible()) {
            // update interface
            getActivity().setTitle("Сообщения");
            refreshOnlines();
        }
    }

    @Override
    public void onRegisterEventBus() {
        // Registers with priority 1, so this fragment gets events before subscribers registered
        // with the default priority.
        EventBus.getDefault().register(this, 1);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isCurrentlyVisible()) {
            onUserVisibilityChanged();
        }
        // A refresh flag that is still set triggers a full refresh when the screen comes back.
        if (Application.needRefreshThreadList) {
            Timber.d("onResume: Application.needRefreshThreadList == true");
            OnRefreshContent();
        }
    }
}
