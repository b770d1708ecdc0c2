/*
 * Keeps lot-price subscriptions through MqttBusController_ matched to the rows visible in a
 * RecyclerView, and pushes incoming price changes into those rows. setupRecuclerView attaches a
 * scroll listener: each idle state subscribes the visible ids from getVisibleIds, and any other
 * state drops every id held in subscribedIds. onEvent finds the visible row whose id matches a
 * price event and rebinds it with a change payload, which the custom item animator lets happen in
 * place. stop drops all current subscriptions.
 */
package com.brirolor.auction.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.brirolor.auction.adapter.AuctionItemDiffCallback;
import com.brirolor.auction.adapter.basic.GenericCursorAdapter;
import com.brirolor.auction.bus.EventLotPriceChanged;
import com.brirolor.auction.service.MqttBusController_;
import com.mikepenz.fastadapter.AbstractAdapter;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import timber.log.Timber;

@EBean
public class RealtimeLotPriceSubscriber {

    /**
     * Every id subscribed and not yet unsubscribed, in call order; an id subscribed twice is
     * stored twice, and removeAll in unsubscribe(List) drops all copies.
     */
    ArrayList<Long> subscribedIds = new ArrayList<>();

    @RootContext
    Context appContext;


    /**
     * Only logs an error when either argument is null. The first non-idle scroll state drops all
     * subscriptions, so no price traffic arrives for rows passing by, and idle resubscribes
     * whatever rows came to rest on screen.
     */
    public void setupRecuclerView(RecyclerView recyclerView, final GenericCursorAdapter adapter) {
        if (recyclerView != null && adapter != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    Timber.d("onScrollStateChanged() called with: newState = [" + newState + "]");

                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        subscribe(getVisibleIds(recyclerView, adapter));
                    } else {
                        unsubscribe();
                    }
                }
            });
            // Returning true lets RecyclerView rebind the same ViewHolder on notifyItemChanged
            // with a payload instead of animating between two holders, so onEvent's price update
            // lands in the visible row.
            recyclerView.setItemAnimator(new DefaultItemAnimator() {
                @Override
                public boolean canReuseUpdatedViewHolder(@NonNull RecyclerView.ViewHolder viewHolder) {
                    return true;
                }

                @Override
                public boolean canReuseUpdatedViewHolder(@NonNull RecyclerView.ViewHolder viewHolder,
                                                         @NonNull List<Object> payloads) {
                    return true;
                }
            });
        } else {
            Timber.e("setupRecuclerView: views was null");
        }
    }

    /**
     * Subscribes whatever is on screen once the list has laid out its new rows, for use before any
     * scroll has happened.
     */
    public void subscribe(final RecyclerView recyclerView, final GenericCursorAdapter adapter) {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                subscribe(getVisibleIds(recyclerView, adapter));
            }
        });
    }

    /**
     * Records the ids before subscribing each one through the controller obtained from appContext,
     * so appContext must already be set.
     */
    public void subscribe(List<Long> lotIds) {
        Timber.d("subscribe() called with: lotIds = [" + lotIds + "]");
        subscribedIds.addAll(lotIds);
        if (lotIds != null) {
            for (long lotId : lotIds) {
                MqttBusController_.getInstance_(appContext).subscribeLotPrice(lotId);
            }
        }
    }

    /**
     * Mirror of subscribe(List): forgets the ids, then asks the controller to unsubscribe each.
     */
    public void unsubscribe(List<Long> lotIds) {
        Timber.d("unsubscribe() called with: lotIds = [" + lotIds + "]");
        subscribedIds.removeAll(lotIds);
        if (lotIds != null) {
            for (long lotId : lotIds) {
                MqttBusController_.getInstance_(appContext).unSubscribeLotPrice(lotId);
            }
        }
    }

    public void unsubscribe() {
        // copy, since unsubscribe(List) clears subscribedIds before iterating
        unsubscribe(new ArrayList<>(subscribedIds));
    }

    /**
     * Needs a LinearLayoutManager and an adapter with a cursor. Positions are clamped to the
     * cursor's last index: with a count of 3 and visible positions 0 to 4, last becomes 2 and ids
     * for 0, 1 and 2 are returned. An empty cursor or an empty list (positions of -1) yields an
     * empty list.
     */
    @NonNull
    List<Long> getVisibleIds(RecyclerView recyclerView, GenericCursorAdapter adapter) {
        List<Long> ids = new ArrayList<>();

        if (recyclerView != null && adapter != null) {
            int first = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            int last = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            first = Math.min(first, adapter.getCursor().getCount() - 1);
            last = Math.min(last, adapter.getCursor().getCount() - 1);

            Timber.d("getVisibleIds: %d %d count ", first, last);

            if (last >= 0 && first >= 0) {
                for (int i = first; i <= last; i++) {
                    ids.add(adapter.getItemId(i));
                }
            }
            Timber.d("getVisibleIds() returned: %s", ids);
        } else {
            Timber.e("getVisibleIds: views was null");
        }

        return ids;
    }

    /**
     * The scroll listener stays attached, so the next idle state subscribes again.
     */
    public void stop() {
        unsubscribe();
    }

    /**
     * Works on the adapter currently set on the list, not a GenericCursorAdapter, and ignores
     * events while the list is scrolling.
     */
    public void onEvent(EventLotPriceChanged eventLotPriceChanged, RecyclerView recyclerView) {
        Timber.d("onEvent() called with: eventLotPriceChanged = [" + eventLotPriceChanged + "]");


        if (recyclerView != null && recyclerView.getAdapter() != null) {
            if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                return;
            }

            Timber.d("onEvent: not scrolling");
            LinearLayoutManager layManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int first = layManager.findFirstVisibleItemPosition();
            int last = layManager.findLastVisibleItemPosition();

            Timber.d("onEvent: first %d last %d", first, last);

            // Only an AbstractAdapter with an item at the position qualifies; the first visible
            // row whose id equals lotID gets a ChangePayload with the new price and the comment
            // count narrowed to int, and the scan stops there, so a second row with the same id is
            // left as is.
            for (int i = first; i <= last; i++) {
                if (recyclerView.getAdapter() instanceof AbstractAdapter
                        && ((AbstractAdapter) recyclerView.getAdapter()).getItem(i) != null
                        && recyclerView.getAdapter().getItemId(i) == eventLotPriceChanged.lotID) {
                    AuctionItemDiffCallback.ChangePayload payload = new AuctionItemDiffCallback.ChangePayload(eventLotPriceChanged.newPrice, (int) eventLotPriceChanged.commentsCount);
                    Timber.d("onEvent: found pos # %d, setted %s", i, payload);
                    recyclerView.getAdapter().notifyItemChanged(i, payload);

                    return;
                }
            }
        } else {
            Timber.e("onEvent:  views was null");
        }
    }
}
