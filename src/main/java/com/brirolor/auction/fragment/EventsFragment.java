/*
 * Shows the user's event notifications from the local "event" table, newest date first, and
 * refreshes them page by page from the web through the list hooks of AbstractListFragment. A
 * database cursor subscription feeds each table change into the cursor adapter, which is wrapped
 * by header and sticky-header adapters. A click on an event opens a chat thread, lot, profile,
 * balance page or the event URL, depending on thread_id, actionType and classType. While the
 * events tab is visible, all events are marked read locally and on the server, and pending
 * notifications are cleared. EventBus messages can force a web reload or swap a system
 * notification for a sound.
 */
package com.brirolor.auction.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.bumptech.glide.Glide;
import com.brirolor.auction.activity.MainActivity;
import com.brirolor.auction.Application;
import com.brirolor.auction.activity.LotActivity_;
import com.brirolor.auction.activity.MainActivity_;
import com.brirolor.auction.activity.ProfileActivity_;
import com.brirolor.auction.adapter.EventStickyHeaderAdapter;
import com.brirolor.auction.adapter.EventsCursorAdapter;
import com.brirolor.auction.adapter.adapterItem.EventViewItem;
import com.brirolor.auction.bus.EventDisplayNotification;
import com.brirolor.auction.bus.EventNeedToWebRequery;
import com.brirolor.auction.debug.Crasher;
import com.brirolor.auction.fragment.base.Interfaces;
import com.brirolor.auction.fragment.base.NetworkRxFragment;
import com.brirolor.auction.network.model.Event;
import com.brirolor.auction.network.model.EventsData;
import com.brirolor.auction.network.model.SimpleData;
import com.brirolor.auction.network.model.UserInfo;
import com.brirolor.auction.network.responce.GenericAnswer;
import com.brirolor.auction.push.NotificationController;
import com.brirolor.auction.rx.SingleTerminateSubscriber;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.mikepenz.fastadapter.AbstractAdapter;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.adapters.HeaderAdapter;
import com.pushtorefresh.storio.sqlite.queries.DeleteQuery;
import com.pushtorefresh.storio.sqlite.queries.Query;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;

import rx.Single;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

@EFragment(com.brirolor.auction.R.layout.events_fragment)
public class EventsFragment extends AbstractListFragment<Cursor, EventsData> implements Interfaces.RefreshableFragment {
    EventsCursorAdapter adapter;
    EventStickyHeaderAdapter stickyHeaderAdapter;
    StickyRecyclerHeadersDecoration headerDecorator;

    @Override
    void addItemDecorations(SuperRecyclerView rvList) {
        // stickyHeaderAdapter is only assigned in createAdapter, so that must have run first, or
        // the decoration gets a null adapter.
        headerDecorator = new StickyRecyclerHeadersDecoration(stickyHeaderAdapter);
        rvList.addItemDecoration(headerDecorator);
    }

    @Override
    Subscription createDataSubscription() {
        Log.d("AbstractListFragmentTAG", "createDataSubscription: ");

        // Re-emits a cursor over the whole event table on each change; the query runs on the io
        // scheduler and the adapter update on the main thread.
        return dbClient
                .getCursorObservableWithQuery(Query
                                .builder()
                                .table("event")
                                .orderBy("date DESC")
                                .build(),
                        this
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Cursor>() {
                    @Override
                    public void call(Cursor data) {
                        updateAdapterData(data);
                    }
                });
    }

    void showLot(long objectId, String url) {
        LotActivity_.intent(this).auctionIteId(objectId).auctionUrl(url).start();
    }

    @Override
    AbstractAdapter createAdapter() {
        final FastAdapter<EventViewItem> fastAdapter = new FastAdapter<>();

        // The adapter starts with no cursor; updateAdapterData supplies one through changeCursor.
        adapter = new EventsCursorAdapter(null, Glide.with(this));

        fastAdapter.setHasStableIds(true);
        // The prototype item only registers the item type, so its null model is never read.
        fastAdapter.registerTypeInstance(new EventViewItem(null, null));
        fastAdapter.withOnClickListener(new FastAdapter.OnClickListener<EventViewItem>() {
            @Override
            public boolean onClick(View v, IAdapter<EventViewItem> adapter, EventViewItem item, int position) {
                // A thread id other than -1 takes priority over every actionType, so a "newBid"
                // event with a thread opens MainActivity on that thread, not the lot.
                if (item.getModel().thread_id != -1) {
                    MainActivity_.intent(getActivity())
                            .threadId(item.getModel().thread_id)
                            .start();
                } else if (item.getModel().actionType.equalsIgnoreCase("newBid") && item.getModel().classType.equalsIgnoreCase("auction")) {
                    showLot(item.getModel().objectId, item.getModel().url);
                }else if (item.getModel().actionType.equalsIgnoreCase("addComment") && item.getModel().classType.equalsIgnoreCase("club")) {
                    showLot(item.getModel().objectId, item.getModel().url);
                }else if (item.getModel().actionType.equalsIgnoreCase("lotWinner")) {
                    showLot(item.getModel().objectId, item.getModel().url);
                }else if (item.getModel().actionType.equalsIgnoreCase("activate")) {
                    showLot(item.getModel().objectId, item.getModel().url);
                }else if (item.getModel().actionType.equalsIgnoreCase("addOpinion") ||
                        item.getModel().actionType.equalsIgnoreCase("warningOneClub") ||
                        item.getModel().actionType.equalsIgnoreCase("warningTwoClub") ||
                        item.getModel().actionType.equalsIgnoreCase("warningThreeClub") ||
                        item.getModel().actionType.equalsIgnoreCase("warningFourClub")) {

                    // Opens the current user's own profile, built from the values stored in
                    // Application.
                    ProfileActivity_.intent(getActivity()).userInfo(new UserInfo(Application.getUserId_2(), Application.getUserName(), Application.getUserAvatar(),true)).start();
                }else if(item.getModel().actionType.equalsIgnoreCase("payment") ||
                        item.getModel().actionType.equalsIgnoreCase("paymentFromUser") ||
                        item.getModel().actionType.equalsIgnoreCase("paymentClub")) {
                    // All three payment action types open the same balance page, built from
                    // Application.getUserId_2().
                    openUrl("https://auction-site.example/users/"+Application.getUserId_2()+"/balance/");
                }else if(item.getModel().url !=null){
                   openUrl(item.getModel().url);
                }else{
                    // With no route and no URL nothing is opened, and the model is only reported
                    // through Crasher.sendCrash.
                    Crasher.sendCrash(new IllegalArgumentException(item.getModel().toString()), item.toString(),true);
                }
                // The click is always reported as handled, even when nothing was opened.
                return true;
            }
        });


        stickyHeaderAdapter = new EventStickyHeaderAdapter();
        HeaderAdapter headerAdapter = new HeaderAdapter<>();
        // Nesting order, innermost first: fastAdapter, HeaderAdapter, the cursor adapter, then the
        // sticky header adapter, which is what the base class receives.
        return stickyHeaderAdapter.wrap(adapter.wrap(headerAdapter.wrap(fastAdapter)));
    }

    void openUrl(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    @Override
    int getItemsCount(Cursor data) {
        // A null cursor counts as an empty list.
        return data == null ? 0 : data.getCount();
    }

    @Override
    void updateAdapterData(Cursor resultList) {
        super.updateAdapterData(resultList);
        // The cursor reaches the adapter only after the first web request has completed; database
        // emissions before that leave the list unchanged.
        if (firstWebRequestCompleted)
            adapter.changeCursor(resultList);

        // headerDecorator is null until addItemDecorations runs, and headers must be recomputed
        // after the data changes.
        if (headerDecorator != null)
            headerDecorator.invalidateHeaders();
    }

    @Override
    public void OnRefreshContent() {
        // Reloads only when the global needRefreshEvents flag is set; mapData clears it on each
        // response.
        if (com.brirolor.auction.Application.needRefreshEvents) {
            resetWebrequestState();
            requestFromWeb();
        }
    }

    @Override
    EventsData mapData(EventsData data) {
        com.brirolor.auction.Application.needRefreshEvents = false;

        // A null or empty response becomes an empty final block, so later steps never see a null
        // events list.
        if (data == null || data.events == null || data.events.size() == 0) {
            data = new EventsData();
            data.isLastBlock = true;
            data.events = new ArrayList<>();
        }

        // если в ответе пришло 20 событий, блок считается не последним
        if (data.events != null && data.events.size() == PAGE_SIZE) {
            data.isLastBlock = false;
        }

        // список виден пользователю, поэтому события помечаются прочитанными
        if (isCurrentlyVisible()) {
            Timber.d("mapData: all events set to readed");
            for (Event event : data.events)
                event.isRead = true;
        }

        return data;
    }

    @Override
    Single<GenericAnswer<EventsData>> createRequest(int current_offset) {
        return apiClient.get().getEvents(current_offset);
    }

    @Override
    DeleteQuery createDeleteQuery() {
        Log.d("AbstractListFragmentTAG", "createDeleteQuery: ");
        // Deletes every row of the event table, since no where clause is set.
        return DeleteQuery
                .builder()
                .table("event")
                .build();
    }

    @Override
    boolean isLastBlock(EventsData responce) {
        // A missing response, a server flag, or an empty or null events list each ends paging.
        return responce == null || responce.isLastBlock || responce.events == null || responce.events.size() == 0;
    }

    @Override
    List<?> getObjectsForSavingToDb(EventsData responce) {
        // Never null after mapData, which replaces a missing list with an empty one.
        return responce.events;
    }

    @Override
    public void onRefreshPulled() {
        // Marks everything read before the parent reloads the list.
        setReadedAll();
        super.onRefreshPulled();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        onUserVisibilityChanged();
    }

    boolean isCurrentlyVisible() {
        // The activity must implement TabActivity or the cast throws; visibility needs both the
        // user-visible hint and the events page being current.
        return getActivity() != null
                && getUserVisibleHint()
                && ((com.brirolor.auction.activity.base.Interfaces.TabActivity)getActivity()).getCurrentPage() == MainActivity.PAGE_EVENTS;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isCurrentlyVisible())
            onUserVisibilityChanged();
    }

    private void onUserVisibilityChanged() {
        if (isCurrentlyVisible()) {
            getActivity().setTitle("Оповещения");

            // The server call is made only when the database reports unread events.
            if (dbClient.getEventsUnreadedCount() > 0)
                setReadedAll();

            // Pending events and the system notification are cleared on every visible check, even
            // when nothing was unread.
            NotificationController.clearPendingEvents(dbClient);
            NotificationController.hideEventsNotification(getActivity());
        }
    }

    public void onEvent(final EventNeedToWebRequery eventNeedToWebRequery) {
        if (eventNeedToWebRequery.requeryEventsList) {
            ((com.brirolor.auction.activity.base.Interfaces.ProgressDisplayActivity)getActivity()).showIntermediateProgress();
            resetWebrequestState();
            requestFromWeb();
        }
    }


    void setReadedAll() {
        dbClient.setEventsReaded();
        // The local flags change first; the server result is ignored apart from the shared error
        // handling, and the call is dropped when the fragment is destroyed.
        apiClient.get().setAllEventsReaded()
                .compose(this.<SimpleData>bindUntilDestroyEvent().forSingle())
                .compose(NetworkRxFragment.applyErrorHandlingSingle())
                .subscribe(new SingleTerminateSubscriber<SimpleData>() {
                    @Override
                    public void doOnTerminate() {

                    }
                });
    }


    @Override
    public void onRegisterEventBus() {
        // Priority 1 makes this subscriber receive events before default-priority ones, which lets
        // onEvent cancel delivery to them.
        EventBus.getDefault().register(this, 1);
    }

    public void onEvent(EventDisplayNotification event) {
        if (isCurrentlyVisible()) {
            Timber.d("onEvent: " + event);

            setReadedAll();

            // Subscribers of lower priority no longer receive this notification while the events
            // list is on screen; a sound plays instead.
            EventBus.getDefault().cancelEventDelivery(event);

            playNotificationSound();
        }
    }

    private void playNotificationSound() {
        // Either the default notification URI or the Ringtone can be null, so each is checked
        // before playing.
        final Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (notification != null) {
            final Ringtone r = RingtoneManager.getRingtone(getContext().getApplicationContext(), notification);
            if (r != null)
                r.play();
        }
    }
}
