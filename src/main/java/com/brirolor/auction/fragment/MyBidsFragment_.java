/*
 * Extends the bids list fragment to attach the shared clients, bind the list view, restore paged
 * state, and move some callbacks onto the UI thread. onCreate installs this fragment's own
 * view-change notifier while init_ runs, so init_ can register the fragment as a listener, set the
 * clients and restore saved fields. onCreateView keeps the view for lookups, and onViewCreated
 * then fires onViewChanged. That call binds rvList and runs init, initRealtimePrice and initFab in
 * that order. onSaveInstanceState and restoreSavedInstanceState_ must use the same keys.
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

public final class MyBidsFragment_
  extends MyBidsFragment
  implements HasViews, OnViewChangedListener
{

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private View contentView_;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The notifier is swapped in only around init_ and the parent's onCreate, so registration
    // lands on this fragment's notifier; the previous notifier is put back afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // init_ runs before super.onCreate so the clients and restored fields are already set when the
    // parent's onCreate runs.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public View findViewById(int id) {
    // Before onCreateView and after onDestroyView there is no view, so lookups return null instead
    // of throwing.
    return (contentView_ == null)?null:contentView_.findViewById(id);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // A view returned by the parent takes priority; the layout is inflated only when the parent
    // returns null.
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.my_bids_fragment, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Dropping both references after the view is destroyed keeps later findViewById and rvList
    // checks from reaching a dead hierarchy.
    contentView_ = null;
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
    // This fires onViewChanged once the hierarchy exists, so the bound views are non-null when
    // init runs.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static MyBidsFragment_.FragmentBuilder_ builder() {
    return new MyBidsFragment_.FragmentBuilder_();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // rvList must be bound before init, initRealtimePrice and initFab run, because those steps use
    // the list.
    rvList = (SuperRecyclerView) hasViews.findViewById(R.id.rvList);
    init();
    initRealtimePrice();
    initFab();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("currentOffset", currentOffset);
    outState.putBoolean("canLoadMore", canLoadMore);
    outState.putBoolean("firstWebRequestCompleted", firstWebRequestCompleted);
    outState.putInt("currentlySelectedSource", currentlySelectedSource);
    outState.putInt("pendingSwitchSource", pendingSwitchSource);
  }

  private void restoreSavedInstanceState_(Bundle savedInstanceState) {
    // On first creation the bundle is null, so the fields keep their declared defaults.
    if (savedInstanceState!= null) {
      currentOffset = savedInstanceState.getInt("currentOffset");
      canLoadMore = savedInstanceState.getBoolean("canLoadMore");
      firstWebRequestCompleted = savedInstanceState.getBoolean("firstWebRequestCompleted");
      currentlySelectedSource = savedInstanceState.getInt("currentlySelectedSource");
      pendingSwitchSource = savedInstanceState.getInt("pendingSwitchSource");
    }
  }

  @Override
  @DebugLog
  void hideFooterLoader() {
    // Both footer loader calls always go through the UI executor, without the main-thread shortcut
    // that updateEmptyText takes.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        MyBidsFragment_.super.hideFooterLoader();
      }
    }, 0L);
  }

  @Override
  @DebugLog
  void showFooterLoader() {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        MyBidsFragment_.super.showFooterLoader();
      }
    }, 0L);
  }

  @Override
  void updateEmptyText() {
    // On the main thread the parent runs at once; from any other thread the call is queued on the
    // UI executor.
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.updateEmptyText();
    } else {
      UiThreadExecutor.runTask("", new Runnable() {
        @Override
        public void run() {
          MyBidsFragment_.super.updateEmptyText();
        }
      }, 0L);
    }
  }

  @Override
  public void onEvent(final EventLotPriceChanged eventLotPriceChanged) {
    // The event is final so the Runnable can capture it, and the parent handler then runs through
    // the UI executor.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        MyBidsFragment_.super.onEvent(eventLotPriceChanged);
      }
    }, 0L);
  }

  public static class FragmentBuilder_
    extends FragmentBuilder<MyBidsFragment_.FragmentBuilder_, MyBidsFragment>
  {


    @Override
    public MyBidsFragment build() {
      // The builder creates this subclass so that all of the wiring above applies, and it passes
      // the collected arguments to the fragment.
      MyBidsFragment_ fragment_ = new MyBidsFragment_();
      fragment_.setArguments(args);
      return fragment_;
    }
  }
}
