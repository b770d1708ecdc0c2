/*
 * Extends AuctionFragment so that its dependencies, views, menu actions and saved state are tied
 * into the fragment lifecycle, and so that several base methods run on the main thread. onCreate
 * installs this fragment's notifier, and init_ then registers the listener, fetches the API,
 * database and price-subscriber singletons and restores saved fields. onCreateView supplies the
 * root view, and onViewCreated then fires onViewChanged, which binds the view fields, attaches the
 * click handler and runs the base setup methods. onDestroyView clears every view reference, so
 * findViewById returns null until the next onCreateView. The overridden helpers post their base
 * call through UiThreadExecutor, some after a fixed delay.
 */
package com.brirolor.auction.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

public final class AuctionFragment_
        extends AuctionFragment
        implements HasViews, OnViewChangedListener
{
    /**
     * Collects listeners registered during onCreate and is fired only once the view exists, in
     * onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Root view used by findViewById; it is null before onCreateView and after onDestroyView.
     */
    private View contentView_;

    public AuctionFragment_() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in first so that the registerOnViewChangedListener call inside
        // init_ lands on this fragment's notifier. The previous one is put back after
        // super.onCreate, so the shared static notifier is left as it was found.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the injected clients and restored fields are
        // already set when the base onCreate code reads them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Searches only this fragment's own root. Ids missing from the layout, or any lookup made
        // while no view exists, give null, which onViewChanged tolerates.
        return (contentView_ == null)?null:contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the base class wins, and the auction layout is inflated only when the
        // base returns null. attachToRoot is false because the framework adds the returned view to
        // the container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.auction_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references keeps a destroyed view hierarchy from being held while the
        // fragment instance lives on, for example on the back stack.
        contentView_ = null;
        rvList = null;
        flNoActiveAuction = null;
        tvGotNewLots = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // getActivity is non-null here because onCreate runs after the fragment is attached.
        apiClient = KlumbaApiClient_.getInstance_(getActivity());
        dbClient = KlumbaDBClient_.getInstance_(getActivity());
        realtimeLotPriceSubscriber = RealtimeLotPriceSubscriber_.getInstance_(getActivity());
        // Restoring runs last, so saved values overwrite the field defaults. When there is no
        // bundle, the fields are left untouched.
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged on this fragment now that findViewById can reach contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The view ids do not always match the field names: flNoActiveAuction is bound to
        // flNoActiveAuctions. Each lookup may give null.
        rvList = ((SuperRecyclerView) hasViews.findViewById(R.id.rvList));
        flNoActiveAuction = ((View) hasViews.findViewById(R.id.flNoActiveAuctions));
        tvGotNewLots = ((TextView) hasViews.findViewById(R.id.tvGotNewLots));
        // tvGotNewLots is looked up again for the click handler, which is attached only when the
        // view exists.
        View gotNewLotsView = hasViews.findViewById(R.id.tvGotNewLots);
        if (gotNewLotsView != null) {
            gotNewLotsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AuctionFragment_.this.onClickGotNewLots();
                }
            });
        }
        // The base setup runs only after every view field is bound, in the order init, then the
        // scroll subscription, then the FAB.
        init();
        initScrollSubscription();
        initFab();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every handled id returns true and any other id is left to the base class. Both sort
        // items pass the item itself, so changeSort can tell which one was picked.
        boolean result_ = true;
        switch (item.getItemId()) {
            case R.id.menuAuctionFilter:
                showFilter();
                break;
            case R.id.menuAuctionSortEndingFirst:
                changeSort(item);
                break;
            case R.id.menuAuctionSortNewFirst:
                changeSort(item);
                break;
            default:
                result_ = super.onOptionsItemSelected(item);
                break;
        }
        return result_;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Each key written here must match a read in restoreSavedInstanceState_, so adding a saved
        // field needs a change in both places.
        savedInstanceState.putInt("currentOffset", currentOffset);
        savedInstanceState.putBoolean("canLoadMore", canLoadMore);
        savedInstanceState.putBoolean("firstWebRequestCompleted", firstWebRequestCompleted);
        savedInstanceState.putLong("lastId", lastId);
        savedInstanceState.putLong("newestId", newestId);
        savedInstanceState.putBoolean("hideSortMenu", hideSortMenu);
        savedInstanceState.putLong("sortTagId", sortTagId);
        savedInstanceState.putString("currentFilterTitle", currentFilterTitle);
        savedInstanceState.putBoolean("sortNewFirst", sortNewFirst);
        savedInstanceState.putParcelable("filterValues", filterValues);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            // Keys absent from the bundle fall back to the Bundle defaults: 0, false or null.
            currentOffset = savedInstanceState.getInt("currentOffset");
            canLoadMore = savedInstanceState.getBoolean("canLoadMore");
            firstWebRequestCompleted = savedInstanceState.getBoolean("firstWebRequestCompleted");
            lastId = savedInstanceState.getLong("lastId");
            newestId = savedInstanceState.getLong("newestId");
            hideSortMenu = savedInstanceState.getBoolean("hideSortMenu");
            sortTagId = savedInstanceState.getLong("sortTagId");
            currentFilterTitle = savedInstanceState.getString("currentFilterTitle");
            sortNewFirst = savedInstanceState.getBoolean("sortNewFirst");
            // The stored Parcelable must be an AuctionFilterView.FilterValues, or this cast
            // throws.
            filterValues = ((AuctionFilterView.FilterValues) savedInstanceState.getParcelable("filterValues"));
        }
    }

    @Override
    @DebugLog
    void hideFooterLoader() {
        // The base call is always posted with zero delay, even when the caller is already on the
        // main thread, so it runs on a later turn of the main loop.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AuctionFragment_.super.hideFooterLoader();
            }
        }
        , 0L);
    }

    @Override
    @DebugLog
    void showFooterLoader() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AuctionFragment_.super.showFooterLoader();
            }
        }
        , 0L);
    }

    @Override
    void scroll() {
        // Each call runs the base scroll on the main thread 6000 ms (six seconds) later.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AuctionFragment_.super.scroll();
            }
        }
        , 6000L);
    }

    @Override
    @DebugLog
    void checkNewLotCount() {
        // Schedules the base check on the main thread 30000 ms later. The id "checkNewLotCount"
        // tags pending runs so that UiThreadExecutor.cancelAll can remove them together.
        UiThreadExecutor.runTask("checkNewLotCount", new Runnable() {
            @Override
            public void run() {
                AuctionFragment_.super.checkNewLotCount();
            }
        }
        , 30000L);
    }

    @Override
    void updateNexxtAuctionstartTime(final long startTime) {
        // On the main thread the base method runs at once. On any other thread it is posted, with
        // startTime captured as a final value.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.updateNexxtAuctionstartTime(startTime);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    AuctionFragment_.super.updateNexxtAuctionstartTime(startTime);
                }
            }
            , 0L);
        }
    }

    @Override
    public void onEvent(final EventLotPriceChanged eventLotPriceChanged) {
        // The event may arrive off the main thread, so the base handler is always posted onto it.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AuctionFragment_.super.onEvent(eventLotPriceChanged);
            }
        }
        , 0L);
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, AuctionFragment>
    {

        @Override
        public AuctionFragment build() {
            // The builder creates this subclass rather than the base class, so the built fragment
            // gets all the wiring above along with the arguments collected in args.
            AuctionFragment_ fragment_ = new AuctionFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
