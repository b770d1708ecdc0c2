/*
 * Concrete fragment that completes ConversationsFragment: it injects the API and database clients,
 * saves and restores the paging state, binds rvList and runs the footer loader methods on the UI
 * thread. During onCreate it installs its own view-change notifier so the self-registration in
 * init_ goes to this fragment, then puts back the notifier that was active before. Once the view
 * exists, onViewCreated fires that notifier, whose onViewChanged callback binds rvList and runs
 * init().
 */
package com.brirolor.auction.fragment;

import android.os.Bundle;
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

public final class ConversationsFragment_ extends ConversationsFragment implements HasViews, OnViewChangedListener {


    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapped in around init_ and the base onCreate; the previous notifier is restored right
        // after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView and after onDestroyView there is no view, so lookups return null.
        return (contentView_ == null ? null : contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Uses the base view if it made one, otherwise inflates the conversations layout without
        // attaching it to the container.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.conversations_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Dropping the view references lets the old view hierarchy be released while the fragment
        // itself lives on.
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

    public static ConversationsFragment_.FragmentBuilder_ builder() {
        return new ConversationsFragment_.FragmentBuilder_();
    }

    public void onViewChanged(HasViews hasViews) {
        rvList = (SuperRecyclerView) hasViews.findViewById(R.id.rvList);
        // init runs only after rvList is bound.
        init();
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        // These three keys must match restoreSavedInstanceState_, which reads them back in init_
        // before the base onCreate.
        out.putInt("currentOffset", currentOffset);
        out.putBoolean("canLoadMore", canLoadMore);
        out.putBoolean("firstWebRequestCompleted", firstWebRequestCompleted);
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
        // Posted to the UI thread with no delay, so callers on any thread can show or hide the
        // footer.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ConversationsFragment_.super.hideFooterLoader();
            }
        }, 0L);
    }

    @DebugLog
    @Override
    void showFooterLoader() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ConversationsFragment_.super.showFooterLoader();
            }
        }, 0L);
    }

    public static class FragmentBuilder_ extends FragmentBuilder<ConversationsFragment_.FragmentBuilder_, ConversationsFragment> {

        @Override
        public ConversationsFragment build() {
            // The arguments collected by the builder become the fragment's arguments.
            ConversationsFragment_ fragment_ = new ConversationsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
