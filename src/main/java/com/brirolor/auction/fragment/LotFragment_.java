/*
 * Extends LotFragment with the wiring it relies on. It reads fragment arguments and saved state
 * into the inherited fields, fetches the database and API client instances, binds the list view
 * once the content view exists, then calls init(). Call order matters: onCreate runs init_ while
 * this fragment's own notifier is the current one, so the listener registration lands there, and
 * onViewCreated later fires that notifier to reach onViewChanged. Menu clicks are routed to
 * complain, share and favorite toggling, and several UI-updating methods are moved onto the main
 * thread when called from another thread.
 */
package com.brirolor.auction.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.brirolor.auction.R;
import com.brirolor.auction.bus.EventCommentSended;
import com.brirolor.auction.bus.EventLotNewComment;
import com.brirolor.auction.db.KlumbaDBClient_;
import com.brirolor.auction.network.KlumbaApiClient_;
import com.brirolor.auction.network.model.AuctionItem;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LotFragment_
    extends LotFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Argument keys; injectFragmentArguments_, onSaveInstanceState and the builder use the same
     * literal strings, so renaming a key means changing every one of them.
     */
    public final static String LOT_ID_ARG = "lotId";
    public final static String AUCTION_ITEM_ARG = "auctionItem";
    public final static String LOT_URL_ARG = "lotUrl";
    private View contentView_;
    /**
     * Holds the view listeners registered while init_ runs and is fired in onViewCreated; each
     * fragment instance has its own.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier installs this fragment's notifier and returns the one that was current;
        // putting that back after creation keeps only registrations made inside init_ on this
        // fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so arguments, clients and restored state are already
        // in the fields when LotFragment.onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so view lookups outside the
        // view's lifetime give null instead of touching a stale hierarchy.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass takes precedence; lot_fragment is inflated only when
        // it returns null, with attachToRoot false because the fragment manager adds the view to
        // the container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.lot_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the cached view and list reference makes findViewById return null and lets the
        // old hierarchy go while the fragment instance lives on.
        contentView_ = null;
        recyclerView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Both clients are looked up with the host activity, so this needs the fragment to be
        // attached, which holds during onCreate.
        dbClient = (KlumbaDBClient_.getInstance_(getActivity()));
        apiClient = (KlumbaApiClient_.getInstance_(getActivity()));
        // Saved state is applied after the arguments, so on re-creation the saved lotId, lotUrl
        // and auctionItem replace the argument values.
        restoreSavedInstanceState_(savedInstanceState);
        // Without this the fragment would not receive onCreateOptionsMenu calls.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static LotFragment_.FragmentBuilder_ builder() {
        return new LotFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Binds the list by id and only then calls init(), so init() sees recyclerView set; this
        // repeats on each new view, after onDestroyView cleared it.
        recyclerView = ((SuperRecyclerView) hasViews.findViewById(R.id.list));
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // A missing bundle or key leaves the field unchanged; for example, without a lotId key
        // lotId keeps whatever value it already had.
        if (args!= null) {
            if (args .containsKey("lotId")) {
                lotId = args .getLong("lotId");
            }
            if (args .containsKey("lotUrl")) {
                lotUrl = args .getString("lotUrl");
            }
            if (args .containsKey("auctionItem")) {
                auctionItem = ((AuctionItem) args.getParcelable("auctionItem"));
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Both menus go into the same Menu, share items first and complain items after them.
        inflater.inflate(R.menu.lot_share_menu, menu);
        inflater.inflate(R.menu.lot_complain_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as handled; only ids other than complain, share and favorite fall through to the
        // superclass, whose answer is returned.
        boolean handled_ = true;
        int itemId_ = item.getItemId();
        if (itemId_ == R.id.menuLotComplain) {
            complain();
        } else {
            if (itemId_ == R.id.menuLotShare) {
                share();
            } else {
                if (itemId_ == R.id.menuLotFav) {
                    toggeItemFavorite();
                } else {
                    handled_ = super.onOptionsItemSelected(item);
                }
            }
        }
        return handled_;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the keys restoreSavedInstanceState_ reads; selectedCommentId and auctionStatus
        // survive only through this bundle, never through arguments.
        super.onSaveInstanceState(outState);
        outState.putLong("lotId", lotId);
        outState.putString("lotUrl", lotUrl);
        outState.putParcelable("auctionItem", auctionItem);
        outState.putLong("selectedCommentId", selectedCommentId);
        outState.putInt("auctionStatus", auctionStatus);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Bundle getters give 0 or null for absent keys, so a bundle lacking an entry resets
            // that field to 0 or null.
            lotId = savedInstanceState.getLong("lotId");
            lotUrl = savedInstanceState.getString("lotUrl");
            auctionItem = ((AuctionItem) savedInstanceState.getParcelable("auctionItem"));
            selectedCommentId = savedInstanceState.getLong("selectedCommentId");
            auctionStatus = savedInstanceState.getInt("auctionStatus");
        }
    }

    @Override
    public void onEvent(final EventLotNewComment comment) {
        // Runs directly on the main thread; from any other thread the superclass call is posted to
        // the UI thread with zero delay, so it may run after this method returns.
        if (Thread.currentThread() == (Looper.getMainLooper().getThread())) {
            super.onEvent(comment);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    LotFragment_ .super .onEvent(comment);
                }

            }, 0L);
        }
    }

    @Override
    void setHeaderData(final View header, final AuctionItem item) {
        // header and item are final so the posted task uses the values passed to this call.
        if (Thread.currentThread() == (Looper.getMainLooper().getThread())) {
            super.setHeaderData(header, item);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    LotFragment_ .super .setHeaderData(header, item);
                }

            }, 0L);
        }
    }

    @Override
    protected void updateCommentCount(final View header, final AuctionItem item) {
        if (Thread.currentThread() == (Looper.getMainLooper().getThread())) {
            super.updateCommentCount(header, item);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    LotFragment_ .super .updateCommentCount(header, item);
                }

            }, 0L);
        }
    }

    @Override
    public void onEvent(final EventCommentSended eventCommentSended) {
        if (Thread.currentThread() == (Looper.getMainLooper().getThread())) {
            super.onEvent(eventCommentSended);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    LotFragment_ .super .onEvent(eventCommentSended);
                }

            }, 0L);
        }
    }

    @Override
    void onNewUnseenComment() {
        if (Thread.currentThread() == (Looper.getMainLooper().getThread())) {
            super.onNewUnseenComment();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    LotFragment_ .super .onNewUnseenComment();
                }

            }, 0L);
        }
    }

    @Override
    void onNewCommentViewed() {
        if (Thread.currentThread() == (Looper.getMainLooper().getThread())) {
            super.onNewCommentViewed();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    LotFragment_ .super .onNewCommentViewed();
                }

            }, 0L);
        }
    }

    /**
     * Each setter writes into the inherited args bundle under the key injectFragmentArguments_
     * reads, and returns the builder for chaining.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<LotFragment_ .FragmentBuilder_, LotFragment>
    {


        @Override
        public LotFragment build() {
            // build() always creates this subclass, returned as LotFragment, so the wiring above
            // runs for every fragment built here.
            LotFragment_ fragment_ = new LotFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public LotFragment_ .FragmentBuilder_ lotId(long lotId) {
            args.putLong("lotId", lotId);
            return this;
        }

        public LotFragment_ .FragmentBuilder_ lotUrl(String lotUrl) {
            args.putString("lotUrl", lotUrl);
            return this;
        }

        public LotFragment_ .FragmentBuilder_ auctionItem(AuctionItem auctionItem) {
            args.putParcelable("auctionItem", auctionItem);
            return this;
        }

    }

}
