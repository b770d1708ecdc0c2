/*
 * Shows the user's favorite lots as a paged list backed by a local table. Pages come from the API
 * by offset through createRequest. mapData normalizes each page and numbers each item's pos, and
 * getObjectsForSavingToDb hands the items over for storage, while createDeleteQuery empties the
 * same favorite_item table. createDataSubscription watches that table ordered by pos and feeds
 * each new cursor to updateAdapterData, which swaps it into a FavoritesAdapter wrapping a
 * FastAdapter. The fragment also sets the activity title when its tab is shown and registers as a
 * back-press listener while attached.
 */
package com.brirolor.auction.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader;
import com.brirolor.auction.R;
import com.brirolor.auction.activity.LotActivity_;
import com.brirolor.auction.adapter.FavoritesAdapter;
import com.brirolor.auction.adapter.adapterItem.FavViewItem;
import com.brirolor.auction.fragment.base.Interfaces;
import com.brirolor.auction.network.model.FavoriteItem;
import com.brirolor.auction.network.model.FavoritesData;
import com.brirolor.auction.network.responce.GenericAnswer;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.mikepenz.fastadapter.AbstractAdapter;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IAdapter;
import com.pushtorefresh.storio.sqlite.queries.DeleteQuery;
import com.pushtorefresh.storio.sqlite.queries.Query;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;

import rx.Single;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

@EFragment(R.layout.my_bids_fragment)
public class ProfileFragment extends AbstractListFragment<Cursor, FavoritesData>implements Interfaces.RefreshableFragment, com.brirolor.auction.activity.base.Interfaces.OnBackPressedListener {

	FastAdapter<FavViewItem> fastAdapter;
	FavoritesAdapter adapter;
	/**
	 * Id of the last item in the most recently mapped page, or 0 when that page was empty or the
	 * request state was reset.
	 */
	long last_id = 0;

	@Override
	void addItemDecorations(SuperRecyclerView recyclerView) {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registers only with hosts implementing OnBackPressedActivity; onDestroy removes the
		// listener under the same check.
		if (activity instanceof com.brirolor.auction.activity.base.Interfaces.OnBackPressedActivity)
			((com.brirolor.auction.activity.base.Interfaces.OnBackPressedActivity) activity).addOnBackPressedListener(this);
	}

	@Override
	public void onDestroy() {
		if (getActivity() instanceof com.brirolor.auction.activity.base.Interfaces.OnBackPressedActivity)
			((com.brirolor.auction.activity.base.Interfaces.OnBackPressedActivity) getActivity()).removeOnBackPressedListener(this);

		super.onDestroy();
	}

	@Override
	public boolean isRefreshViewAfterPause() {
		return true;
	}

	@Override
	Subscription createDataSubscription() {
		// The query runs on the io scheduler and results arrive on the main thread, so
		// updateAdapterData can touch the adapter directly. Ordering by pos keeps rows in server
		// order across pages.
		return dbClient.getCursorObservableWithQuery(Query.builder()
		                                                  .table("favorite_item")
		                                                  .orderBy("pos ASC")
		                                                  .build(), this)
		               .subscribeOn(Schedulers.io())
		               .observeOn(AndroidSchedulers.mainThread())
		               .subscribe(new Action1<Cursor>() {
			               @Override
			               public void call(Cursor data) {
				               updateAdapterData(data);
			               }
		               });
	}

	@Override
	FavoritesData mapData(FavoritesData data) {
		// A null or empty page is replaced by a fresh empty one flagged as the last block, so the
		// loop below and later callers never see a null list.
		if (data == null || data.data == null || data.data.size() == 0) {
			data = new FavoritesData();
			data.isLastBlock = true;
			data.data = new ArrayList<>();
		}

		if (data.data != null && data.data.size() > 0)
			last_id = data.data.get(data.data.size() - 1).id;
		else
			last_id = 0;
		// Numbers items consecutively from the current offset. With currentOffset 20 and three
		// items, pos becomes 20, 21 and 22, continuing where the previous page stopped.
		int pos = currentOffset;
		for (FavoriteItem item : data.data) {
			item.pos = pos;
			pos++;
		}

		// An empty page switches the list's empty view to its message.
		if (data.data.size () == 0)
			updateEmptyText();

		return data;
	}

	@Override
	Single<GenericAnswer<FavoritesData>> createRequest(int offset) {
		Timber.d("createRequest() called with: offset = [%s]", offset);

		return apiClient.get()
		                .getFavoritesLots(offset);
	}

	@Override
	DeleteQuery createDeleteQuery() {

		return DeleteQuery.builder()
		                  .table("favorite_item")
		                  .build();
	}

	@Override
	boolean isLastBlock(FavoritesData data) {
		// Any null, flagged or empty page ends paging, so an empty page stops further requests
		// even when isLastBlock was not set.
		return data == null || data.isLastBlock || data.data == null || data.data.size() == 0;
	}

	@Override
	List<?> getObjectsForSavingToDb(FavoritesData data) {
		return data.data;
	}

	@Override
	public void onRegisterEventBus() {
	}

	@Override
	public void onUnregisterEventBus() {
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume and setUserVisibleHint both route here, so the title is set whichever event
		// comes last.
		if (isCurrentlyVisible())
			onUserVisibilityChanged();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		onUserVisibilityChanged();
	}

	boolean isCurrentlyVisible() {
		// True only when the fragment is attached, its user-visible hint is set and the host's
		// current page is 4. The host is cast without a check, so it must implement TabActivity.
		return getActivity() != null && getUserVisibleHint() && ((com.brirolor.auction.activity.base.Interfaces.TabActivity) getActivity()).getCurrentPage() == 4;
	}

	@UiThread(propagation = UiThread.Propagation.REUSE)
	void updateEmptyText() {
		// The list or its empty view may be missing; the text is set only when both exist.
		if (rvList != null && rvList.getEmptyView() != null)
			((TextView) rvList.getEmptyView()
			                  .findViewById(R.id.tvEmptyText)).setText("Лоты отсутствуют");
	}

	private void onUserVisibilityChanged() {
		if (isCurrentlyVisible())
			getActivity().setTitle("Избранное");
	}

	@Override
	AbstractAdapter createAdapter() {
		// Both bind overloads hand the first bound row's preload image view to the adapter until
		// isSizeSetted reports true. The adapter field is read at bind time, by which point it has
		// been assigned below.
		fastAdapter = new FastAdapter<FavViewItem>() {
			@Override
			public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
				super.onBindViewHolder(holder, position, payloads);
				if (!adapter.isSizeSetted()) {
					adapter.setSizeView(FavViewItem.findPreloadImageView(holder.itemView));
				}
			}

			@Override
			public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
				super.onBindViewHolder(holder, position);

				if (!adapter.isSizeSetted()) {
					adapter.setSizeView(FavViewItem.findPreloadImageView(holder.itemView));
				}
			}
		};
		adapter = new FavoritesAdapter(getContext(), Glide.with(this), null);

		fastAdapter.setHasStableIds(true);

		fastAdapter.registerTypeInstance(new FavViewItem(null));
		fastAdapter.withOnClickListener(new FastAdapter.OnClickListener<FavViewItem>() {
			@Override
			public boolean onClick(View v, IAdapter<FavViewItem> adapter, FavViewItem item, int position) {

				// Opens the lot screen for the tapped favorite's id; returning true marks the
				// click as handled.
				LotActivity_.intent(getActivity())
				            .auctionIteId(((FavoriteItem)item.getModel()).id)
				            .start();

				return true;
			}
		});

		// The FavoritesAdapter serves as both model provider and size provider. The preloader,
		// attached as a scroll listener, fetches images up to 5 rows ahead, and rvList must
		// already be bound at this point.
		RecyclerViewPreloader<String> viewPreloader = new RecyclerViewPreloader<>(adapter, adapter, 5);

		rvList.getRecyclerView().
				addOnScrollListener(viewPreloader);

		return adapter.wrap(fastAdapter);
	}

	@Override
	int getItemsCount(Cursor data) {
		// A null cursor counts as zero items.
		return data == null? 0 : data.getCount();
	}

	@Override
	void updateAdapterData(Cursor data) {
		// data is dereferenced at once, so this method needs a non-null cursor.
		Log.d("AbstractListFragmentTAG", "updateAdapterData: " + data.getCount());
		if (data.getCount () == 0)
			updateEmptyText();
		super.updateAdapterData(data);
		adapter.swapCursor(data);
	}

	@Override
	void resetWebrequestState() {
		last_id = 0;
		// last_id is cleared before the base state reset runs.
		super.resetWebrequestState();
	}

	@Override
	public void OnRefreshContent() {
		// Only turns on the swipe-refresh indicator.
		rvList.getSwipeToRefresh()
		      .setRefreshing(true);
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}
}
