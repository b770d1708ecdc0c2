/*
 * Extends OpinionFragment with view binding, argument injection, state saving and main-thread
 * dispatch for the opinions screen. onCreate installs a per-instance notifier while init_ injects
 * the user id argument, the API and database clients and any saved paging state. onCreateView then
 * supplies the layout, and onViewCreated fires onViewChanged, which looks up the views, wires the
 * add-opinion button and only then runs init and initFilter. Several UI-updating methods are
 * overridden to post the base implementation onto the main thread, so they can be invoked from
 * background work. FragmentBuilder_ creates instances with the user id stored in the arguments.
 */
package com.brirolor.auction.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.zagum.switchicon.SwitchIconView;
import com.brirolor.auction.R;
import com.brirolor.auction.db.KlumbaDBClient_;
import com.brirolor.auction.network.KlumbaApiClient_;
import com.brirolor.auction.network.model.YellowCard;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import hugo.weaving.DebugLog;

import java.util.List;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OpinionFragment_
    extends OpinionFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle key for the user id. The builder's userId method writes the same literal, so the two
     * must stay equal for injectFragmentArguments_ to find it.
     */
    public final static String USER_ID_ARG = "userId";
    /**
     * Root view returned by onCreateView. It is null before that runs and after onDestroyView, and
     * in those windows findViewById returns null.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener inside init_ attaches to whichever notifier is currently
        // installed. This instance's notifier is therefore swapped in for the duration, and the
        // previous one is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the user id, both clients and any restored paging fields
        // are already set when the base class's onCreate executes.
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
        // A view supplied by the superclass wins. The opinion_fragment layout is inflated only
        // when the superclass returns null, and with attachToRoot false it is not attached to the
        // container here.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.opinion_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops every bound view reference so the fragment does not hold the destroyed hierarchy
        // while it lives on. onViewChanged rebinds them when a new view is created.
        contentView_ = null;
        rvList = null;
        msDirection = null;
        siPositive = null;
        siNegative = null;
        bAddOpin = null;
        tvPositiveCount = null;
        tvNegativeCount = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        apiClient = KlumbaApiClient_.getInstance_(getActivity());
        dbClient = KlumbaDBClient_.getInstance_(getActivity());
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged with this fragment as the view source, after the base class has
        // handled the new view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static OpinionFragment_.FragmentBuilder_ builder() {
        return new OpinionFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        rvList = ((SuperRecyclerView) hasViews.findViewById(R.id.rvList));
        msDirection = ((Spinner) hasViews.findViewById(R.id.msDirection));
        siPositive = ((SwitchIconView) hasViews.findViewById(R.id.siPositive));
        siNegative = ((SwitchIconView) hasViews.findViewById(R.id.siNegative));
        bAddOpin = ((Button) hasViews.findViewById(R.id.bAddOpin));
        tvPositiveCount = ((TextView) hasViews.findViewById(R.id.tvPositiveCount));
        tvNegativeCount = ((TextView) hasViews.findViewById(R.id.tvNegativeCount));
        // The button may be absent from the layout; without this check the listener assignment
        // would throw.
        if (bAddOpin != null) {
            bAddOpin.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    OpinionFragment_.this.showAddOpinion();
                }

            });
        }
        // Called after every view field above is assigned, so init and initFilter see the bound
        // views.
        init();
        initFilter();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // With no arguments bundle or no userId key, userId keeps its field default.
        if (args!= null) {
            if (args.containsKey(USER_ID_ARG)) {
                userId = args.getLong(USER_ID_ARG);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Paging and filter state survive recreation under these keys. restoreSavedInstanceState_
        // reads the same four keys back during onCreate.
        outState.putInt("currentOffset", currentOffset);
        outState.putBoolean("canLoadMore", canLoadMore);
        outState.putBoolean("firstWebRequestCompleted", firstWebRequestCompleted);
        outState.putInt("currentFilter", currentFilter);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            // Runs only when a saved bundle exists; a fresh start keeps the field defaults.
            currentOffset = savedInstanceState.getInt("currentOffset");
            canLoadMore = savedInstanceState.getBoolean("canLoadMore");
            firstWebRequestCompleted = savedInstanceState.getBoolean("firstWebRequestCompleted");
            currentFilter = savedInstanceState.getInt("currentFilter");
        }
    }

    @DebugLog
    @Override
    void hideFooterLoader() {
        // Posts the base implementation to the main thread with zero delay, so callers on any
        // thread can update the footer. The same pattern repeats in the overrides below.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                OpinionFragment_.super.hideFooterLoader();
            }

        }, 0L);
    }

    @DebugLog
    @Override
    void showFooterLoader() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                OpinionFragment_.super.showFooterLoader();
            }

        }, 0L);
    }

    @Override
    void showYellowCards(final List<YellowCard> yellowCards) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                OpinionFragment_.super.showYellowCards(yellowCards);
            }

        }, 0L);
    }

    @Override
    void hideAppOpinionButton() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                OpinionFragment_.super.hideAppOpinionButton();
            }

        }, 0L);
    }

    @Override
    void showAppOpinionButton() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                OpinionFragment_.super.showAppOpinionButton();
            }

        }, 0L);
    }

    @Override
    public void updateCounters(final long pos, final long neg) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                OpinionFragment_.super.updateCounters(pos, neg);
            }

        }, 0L);
    }

    @Override
    void onFilterChanged() {
        // Unlike the other posted tasks, this one carries the id onFilterChanged rather than an
        // empty id.
        UiThreadExecutor.runTask("onFilterChanged", new Runnable() {


            @Override
            public void run() {
                OpinionFragment_.super.onFilterChanged();
            }

        }, 0L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<OpinionFragment_.FragmentBuilder_, OpinionFragment>
    {


        @Override
        public OpinionFragment build() {
            // Instantiates the subclass, so the returned object has the binding and dispatch
            // behaviour above, and hands it the accumulated arguments bundle.
            OpinionFragment_ fragment = new OpinionFragment_();
            fragment.setArguments(args);
            return fragment;
        }

        public OpinionFragment_.FragmentBuilder_ userId(long userId) {
            args.putLong("userId", userId);
            return this;
        }

    }

}
