/*
 * Subclass that wires FavoritesFragment into its lifecycle. During onCreate it injects the API
 * client, the database client and the price subscriber, and restores the paging fields. When the
 * view is created it binds rvList, then calls init and initRealtimePrice in that order. It saves
 * the paging fields, runs the footer loader, empty-text and price-event methods on the main
 * thread, and creates instances through FragmentBuilder_.
 */
package com.brirolor.auction.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brirolor.auction.R;
import com.brirolor.auction.bus.EventLotPriceChanged;
import com.brirolor.auction.db.KlumbaDBClient_;
import com.brirolor.auction.network.KlumbaApiClient_;
import com.brirolor.auction.util.RealtimeLotPriceSubscriber_;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import hugo.weaving.DebugLog;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FavoritesFragment_ extends FavoritesFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is made current while init_ runs, so the listener registered there
        // attaches to it; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // init_ runs before super.onCreate, so the clients and restored paging fields are already
        // set when the base onCreate runs.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null rather than throwing before onCreateView or after onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Used only when the base returns no view. The false argument inflates without
            // attaching to the container.
            contentView_ = inflater.inflate(R.layout.my_bids_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // With rvList cleared, the null check in updateEmptyText skips any late calls.
        rvList = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        apiClient = KlumbaApiClient_.getInstance_(getActivity());
        dbClient = KlumbaDBClient_.getInstance_(getActivity());
        realtimeLotPriceSubscriber = RealtimeLotPriceSubscriber_.getInstance_(getActivity());
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged only after the base onViewCreated has finished.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FavoritesFragment_.FragmentBuilder_ builder() {
        return new FavoritesFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // rvList must be bound before init() and initRealtimePrice, which both use it.
        rvList = ((SuperRecyclerView) hasViews.findViewById(R.id.rvList));
        init();
        initRealtimePrice();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        super.onSaveInstanceState(bundle_);
        // These three paging fields are read back in restoreSavedInstanceState_ during the next
        // onCreate.
        bundle_.putInt("currentOffset", currentOffset);
        bundle_.putBoolean("canLoadMore", canLoadMore);
        bundle_.putBoolean("firstWebRequestCompleted", firstWebRequestCompleted);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // On first creation the bundle is null, so the fields keep their defaults.
        if (savedInstanceState!= null) {

            currentOffset = savedInstanceState.getInt("currentOffset");
            canLoadMore = savedInstanceState.getBoolean("canLoadMore");
            firstWebRequestCompleted = savedInstanceState.getBoolean("firstWebRequestCompleted");
        }
    }

    @DebugLog
    @Override
    void hideFooterLoader() {
        // Always posted with zero delay, even from the main thread, so the base method runs on a
        // later main-loop pass.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FavoritesFragment_.super.hideFooterLoader();
            }

        }, 0L);
    }

    @DebugLog
    @Override
    void showFooterLoader() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FavoritesFragment_.super.showFooterLoader();
            }

        }, 0L);
    }

    @Override
    void updateEmptyText() {
        // On the main thread this runs inline; from other threads it is posted.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.updateEmptyText();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    FavoritesFragment_.super.updateEmptyText();
                }

            }, 0L);
        }
    }

    @Override
    public void onEvent(final EventLotPriceChanged eventLotPriceChanged) {
        // Always posted to the main thread; the event is captured as a final reference.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FavoritesFragment_.super.onEvent(eventLotPriceChanged);
            }

        }, 0L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FavoritesFragment_.FragmentBuilder_, FavoritesFragment>
    {


        @Override
        public FavoritesFragment build() {
            FavoritesFragment_ fragment_ = new FavoritesFragment_();
            // args is the bundle the FragmentBuilder base collects before build.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
