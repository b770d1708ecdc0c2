/*
 * Runs the EventsFragment lifecycle: it injects the API and database clients at creation, keeps
 * the inflated root view, binds rvList and calls init() once the view exists, and runs footer
 * loader changes on the main thread. currentOffset, canLoadMore and firstWebRequestCompleted are
 * saved to the Bundle and restored from it, so paging survives recreation. FragmentBuilder_
 * creates instances carrying its arguments.
 */
package com.brirolor.auction.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brirolor.auction.db.KlumbaDBClient_;
import com.brirolor.auction.network.KlumbaApiClient_;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import hugo.weaving.DebugLog;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EventsFragment_
    extends EventsFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is swapped in only while init_ registers the listener, then the
        // previous one is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, when no root view is held.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Inflates events_fragment only if the parent created no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(com.brirolor.auction.R.layout.events_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // rvList is dropped with the view and rebound by onViewChanged on the next onViewCreated.
        rvList = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        apiClient = KlumbaApiClient_.getInstance_(getActivity());
        dbClient = KlumbaDBClient_.getInstance_(getActivity());
        // State is restored after both clients are assigned and before super.onCreate runs.
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, so rvList is bound and init() runs only once the view exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        rvList = ((SuperRecyclerView) hasViews.findViewById(com.brirolor.auction.R.id.rvList));
        init();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        super.onSaveInstanceState(bundle_);
        // These keys must match those read in restoreSavedInstanceState_.
        bundle_.putInt("currentOffset", currentOffset);
        bundle_.putBoolean("canLoadMore", canLoadMore);
        bundle_.putBoolean("firstWebRequestCompleted", firstWebRequestCompleted);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            currentOffset = savedInstanceState.getInt("currentOffset");
            canLoadMore = savedInstanceState.getBoolean("canLoadMore");
            firstWebRequestCompleted = savedInstanceState.getBoolean("firstWebRequestCompleted");
        }
    }

    @DebugLog
    @Override
    void hideFooterLoader() {
        // Queues the parent call on the main thread with no delay, so it can be called from any
        // thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EventsFragment_.super.hideFooterLoader();
            }

        }
        , 0L);
    }

    @DebugLog
    @Override
    void showFooterLoader() {
        // Same main-thread queuing as hideFooterLoader.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EventsFragment_.super.showFooterLoader();
            }

        }
        , 0L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<EventsFragment_.FragmentBuilder_, EventsFragment>
    {


        @Override
        public EventsFragment build() {
            EventsFragment_ fragment_ = new EventsFragment_();
            // Arguments collected by the builder are passed to the new fragment.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
