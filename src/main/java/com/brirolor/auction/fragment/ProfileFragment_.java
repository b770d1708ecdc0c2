/*
 * Adds view binding, client injection, saved paging state and main-thread dispatch to
 * ProfileFragment. onCreate installs this instance's notifier while init_ registers the fragment,
 * sets the API and database clients and restores state, then it restores the prior notifier.
 * onViewCreated later triggers onViewChanged, which binds rvList and runs init. The footer and
 * empty-text methods are overridden so they reach the main thread from any caller. Unlike the
 * opinion screen, no arguments are read and no filter state is saved.
 */
package com.brirolor.auction.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brirolor.auction.R;
import com.brirolor.auction.db.KlumbaDBClient_;
import com.brirolor.auction.network.KlumbaApiClient_;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import hugo.weaving.DebugLog;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProfileFragment_
    extends ProfileFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ must run while this notifier is installed, because registration attaches to the
        // current notifier. It also runs before super.onCreate, so the clients and restored fields
        // already exist.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Falls back to inflating my_bids_fragment, the layout named in the class annotation,
            // only when the superclass returns no view.
            contentView_ = inflater.inflate(R.layout.my_bids_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // rvList is the only bound view, so only it and the root are released.
        rvList = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        apiClient = KlumbaApiClient_.getInstance_(getActivity());
        dbClient = KlumbaDBClient_.getInstance_(getActivity());
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ProfileFragment_.FragmentBuilder_ builder() {
        return new ProfileFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        rvList = ((SuperRecyclerView) hasViews.findViewById(R.id.rvList));
        // init runs after rvList is bound, which createAdapter relies on through
        // rvList.getRecyclerView.
        init();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Three paging fields are saved. restoreSavedInstanceState_ reads the same keys back in
        // onCreate and leaves the defaults when the bundle is null.
        outState.putInt("currentOffset", currentOffset);
        outState.putBoolean("canLoadMore", canLoadMore);
        outState.putBoolean("firstWebRequestCompleted", firstWebRequestCompleted);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            currentOffset = savedInstanceState.getInt("currentOffset");
            canLoadMore = savedInstanceState.getBoolean("canLoadMore");
            firstWebRequestCompleted = savedInstanceState.getBoolean("firstWebRequestCompleted");
        }
    }

    @DebugLog
    @Override
    void hideFooterLoader() {
        // Always posts, even from the main thread, so the footer change happens on a later pass of
        // the main loop.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ProfileFragment_.super.hideFooterLoader();
            }

        }, 0L);
    }

    @DebugLog
    @Override
    void showFooterLoader() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ProfileFragment_.super.showFooterLoader();
            }

        }, 0L);
    }

    @Override
    void updateEmptyText() {
        // Runs inline when already on the main thread, so calls from the cursor subscription take
        // effect immediately; calls from other threads are posted instead.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.updateEmptyText();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ProfileFragment_.super.updateEmptyText();
                }

            }, 0L);
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ProfileFragment_.FragmentBuilder_, ProfileFragment>
    {


        @Override
        public ProfileFragment build() {
            // The built fragment is this subclass, carrying the builder's arguments bundle.
            ProfileFragment_ fragment = new ProfileFragment_();
            fragment.setArguments(args);
            return fragment;
        }

    }

}
