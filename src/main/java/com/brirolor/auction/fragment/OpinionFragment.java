/*
 * Shows the opinions left for or by one user, by combining paged server requests with a local
 * "opinion" table that feeds the list through a cursor. Each page comes from createRequest with
 * the offset and the current filter. mapData stamps every opinion with the filter and owner and
 * refreshes the add button, yellow cards and counters. The cached rows reach the adapter through
 * the subscription in createDataSubscription. The filter value is a spinner direction offset plus
 * a type taken from two toggles. Any change runs changeFilter, which reloads through
 * onRefreshPulled. Deleting an opinion asks for confirmation, calls the API, then reloads.
 */
package com.brirolor.auction.fragment;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.support.annotation.IdRes;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.github.zagum.switchicon.SwitchIconView;
import com.brirolor.auction.R;
import com.brirolor.auction.activity.ProfileActivity;
import com.brirolor.auction.adapter.OpinAdapter;
import com.brirolor.auction.adapter.adapterItem.OpinViewItem;
import com.brirolor.auction.adapter.adapterItem.YellowCardHeaderViewItem;
import com.brirolor.auction.bus.EventDeleteOpinClicked;
import com.brirolor.auction.bus.EventImageClicked;
import com.brirolor.auction.fragment.base.Interfaces;
import com.brirolor.auction.fragment.base.NetworkRxFragment;
import com.brirolor.auction.network.model.Opinion;
import com.brirolor.auction.network.model.OpinionsData;
import com.brirolor.auction.network.model.YellowCard;
import com.brirolor.auction.network.responce.GenericAnswer;
import com.brirolor.auction.rx.SingleTerminateSubscriber;
import com.brirolor.auction.util.Dialogs;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.mikepenz.fastadapter.AbstractAdapter;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.adapters.HeaderAdapter;
import com.pushtorefresh.storio.sqlite.queries.DeleteQuery;
import com.pushtorefresh.storio.sqlite.queries.Query;

import hugo.weaving.DebugLog;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.UiThreadExecutor;

import rx.Single;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/*
 * Отзывы.
 */
@EFragment(R.layout.opinion_fragment)
public class OpinionFragment extends AbstractListFragment<Cursor, OpinionsData> implements Interfaces.RefreshableFragment {

    public static final String TAG = "OpinionFragment";
    /**
     * A cursor-backed adapter whose cursor is replaced on each database emission through
     * updateAdapterData.
     */
    OpinAdapter adapter;


    @ViewById(R.id.bAddOpin) Button bAddOpin;
    @ViewById(R.id.msDirection) Spinner msDirection;
    @ViewById(R.id.tvPositiveCount) TextView tvPositiveCount;
    @ViewById(R.id.siPositive) SwitchIconView siPositive;
    @ViewById(R.id.tvNegativeCount) TextView tvNegativeCount;
    @ViewById(R.id.siNegative) SwitchIconView siNegative;

    /**
     * The combined direction-plus-type value, kept across recreation and sent with every page
     * request.
     */
    @InstanceState
    int currentFilter = 0;
    /**
     * This is true only while changeFilter calls onRefreshPulled, so that a filter switch keeps
     * the counters and skips reloading the full profile.
     */
    boolean changedFilter = false;
    /**
     * Offsets indexed by spinner position: position 0 adds 0 and position 1 adds 10.
     */
    int[] directionValues = {0, 10};
    int[] typeValues = {0, 1, 2};

    /**
     * The user whose opinions are shown; it keys the database query, the delete query and the API
     * request.
     */
    @FragmentArg
    long userId;

    HeaderAdapter<YellowCardHeaderViewItem> yellowCardHeaderAdapter;


    @Override
    void addItemDecorations(SuperRecyclerView superRV) {
        // No op
    }

    /*
     * Отзывы выбираются из базы по userId владельца.
     */
    @Override
    Subscription createDataSubscription() {
        // userId is a long, so the concatenated where clause holds only digits; results are read
        // on the io scheduler and swapped into the adapter on the main thread.
        return dbClient.getCursorObservableWithQuery(Query.builder().table("opinion")
                .where("owner_user_id=" + userId)
                .orderBy("date DESC")
                .build(), this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Cursor>() {
                    @Override
                    public void call(Cursor cursor) {
                        updateAdapterData(cursor);
                    }
                });
    }

    /*
     * Отзывы содержат доп поля данные. Дополняем их необходимыми данными
     */
    @Override
    OpinionsData mapData(OpinionsData data) {
        Timber.d("mapData() called with: data = [%s]", data);

        // A null response becomes an empty one, and an empty list is marked as the last block so
        // paging stops.
        if (data == null) {
            data = new OpinionsData();
        }

        if (data.opinions == null) data.opinions = new ArrayList<>();

        if (data.opinions.isEmpty()) {
            data.isLastBlock = true;
        }

        // Every opinion is stamped with the current filter and owner, so the objects from
        // getObjectsForSavingToDb carry them.
        for (Opinion opin : data.opinions) {
            opin.filter = currentFilter;
            opin.ownerId = userId;
        }

        // The add button and the yellow cards are refreshed only when currentOffset is PAGE_SIZE.
        // Responses at other offsets leave them unchanged.
        if (currentOffset == PAGE_SIZE) {
            if (data.canAddOpinion) {
                showAppOpinionButton();
            } else {
                hideAppOpinionButton();
            }

            showYellowCards(data.yellowCards);
        }

        // Counters are passed on every page, but updateCounters writes only into empty views, so
        // later pages do not overwrite the first values.
        updateCounters(data.postitveOpinion, data.negativeOpinion);


        return data;
    }

    @UiThread
    void showYellowCards(List<YellowCard> yellowCards) {
        // The header adapter is created in createAdapter; before that the yellow cards are
        // dropped.
        if (yellowCardHeaderAdapter != null) {
            yellowCardHeaderAdapter.clear();
            if (yellowCards != null) {
                for (YellowCard yellowCard : yellowCards) {
                    yellowCardHeaderAdapter.add(new YellowCardHeaderViewItem(yellowCard));
                }
            }
        }
    }

    @Override
    public void onRefreshPulled() {
        // A plain refresh clears the counters with -1 so the next response can fill them; a filter
        // switch keeps them.
        if (!changedFilter) updateCounters(-1, -1);
        super.onRefreshPulled();
        /*
         * При смене фильтра полная информация профиля не перезапрашивается
         */
        if (getActivity() != null && !changedFilter) {
            ((ProfileActivity) getActivity()).requestFullInfo();
        }
    }

    @Override
    Single<GenericAnswer<OpinionsData>> createRequest(int offset) {
        Timber.d("createRequest() opinions called with: offset = [%s]", offset);
        return apiClient.get().getUserOpinions(userId, offset, currentFilter);
    }

    /*
     * Вызывается при выборе одного из фильтров
     */
    void changeFilter(int filter) {
        Log.d(TAG, "changeFilter: " + filter);
        // Choosing the same filter again does nothing, and changedFilter is reset only after
        // onRefreshPulled has returned.
        if (filter != currentFilter) {
            changedFilter = true;
            currentFilter = filter;
            if (rvList != null) rvList.setRefreshing(true);
            onRefreshPulled();
            changedFilter = false;
        }
    }

    @Override
    DeleteQuery createDeleteQuery() {
        // This deletes the same owner's rows that createDataSubscription reads, so cached rows
        // from an old filter are cleared.
        return DeleteQuery.builder().table("opinion").where("owner_user_id=" + userId).build();
    }

    @Override
    boolean isLastBlock(OpinionsData data) {
        // A null response, a last-block flag, a missing list or an empty list each end paging.
        return data == null || data.isLastBlock() || data.opinions == null || data.opinions.size() == 0;
    }

    @Override
    List<?> getObjectsForSavingToDb(OpinionsData data) {
        return data.opinions;
    }

    @Override
    AbstractAdapter createAdapter() {
        FastAdapter<OpinViewItem> fastAdapter = new FastAdapter<>();
        // Raising the order by 10 over the default sets where the yellow-card items sit relative
        // to the other wrapped adapters.
        yellowCardHeaderAdapter = new HeaderAdapter<YellowCardHeaderViewItem>() {
            @Override
            public int getOrder() {
                return super.getOrder() + 10;
            }
        };
        // The adapter starts without a cursor; updateAdapterData swaps one in when the database
        // emits.
        adapter = new OpinAdapter(null);

        fastAdapter.setHasStableIds(true);

        // A placeholder item registers the opinion item type with the FastAdapter before any data
        // arrives.
        fastAdapter.registerTypeInstance(new OpinViewItem(null));

        // The chain is the yellow-card header around the cursor adapter around the FastAdapter,
        // and the outermost wrapper is returned.
        return yellowCardHeaderAdapter.wrap(
                adapter.wrap(fastAdapter)
        );
    }

    @UiThread
    void hideAppOpinionButton() {
        Timber.d("hideAppOpinionButton() called");
        if (bAddOpin != null) bAddOpin.setVisibility(View.GONE);
    }

    @UiThread
    void showAppOpinionButton() {
        Timber.d("showAppOpinionButton() called");
        if (bAddOpin != null) bAddOpin.setVisibility(View.VISIBLE);
    }

    @Override
    int getItemsCount(Cursor data) {
        // A null cursor counts as zero items.
        return data == null ? 0 : data.getCount();
    }

    @Override
    void updateAdapterData(Cursor data) {
        // The parent handles the cursor first, then the adapter switches to it.
        super.updateAdapterData(data);
        adapter.swapCursor(data);
    }

    @Override
    @DebugLog
    public void OnRefreshContent() {
        // The refresh indicator is turned on first, then the same path as a pull-to-refresh runs.
        if (rvList != null) {
            rvList.setRefreshing(true);
        }
        onRefreshPulled();
    }

    public void onEvent(EventImageClicked eventImageClicked) {
        if (getActivity() != null) {
            ((ProfileActivity) getActivity()).onShowImages(eventImageClicked.lotImages, eventImageClicked.pos);
        }
    }

    @Click(R.id.bAddOpin)
    void showAddOpinion() {
        ((ProfileActivity) getActivity()).showAddOpin();
    }

    public void onEvent(final EventDeleteOpinClicked deleteOpinClicked) {
        if (getActivity() != null) {
            AlertDialog deleteDialog = Dialogs.createInfoDialog(
                    getActivity(),
                    "Вы действительно хотите удалить свой отзыв ?",
                    "Удаление отзыва"
            );

            // The delete call uses the opinion's author and id. It is bound to the fragment's
            // destroy event, and the blocking loader stays up until it ends.
            deleteDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Да", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.d(TAG, "onClick: onDelete " + deleteOpinClicked.opinion);

                    ((ProfileActivity)  getActivity()).showBlockingLoader();

                    apiClient.get().deleteUserOpinion(deleteOpinClicked.opinion.authorId, deleteOpinClicked.opinion.id)
                            .compose(bindUntilDestroyEvent().<GenericAnswer<OpinionsData>>forSingle())
                            .compose(NetworkRxFragment.<OpinionsData>applyNetworkConditionsSingle())
                            .subscribe(new SingleTerminateSubscriber<OpinionsData>() {
                                @Override
                                public void doOnTerminate() {
                                    ((ProfileActivity) getActivity()).hideBlockingLoader();
                                }

                                @Override
                                public void doOnSuccess(OpinionsData data) {
                                    // The list is reloaded only while the list view exists; the
                                    // toast is shown either way.
                                    if (rvList != null) {
                                        OnRefreshContent();
                                        onRefreshPulled();
                                    }
                                    Toast.makeText(getActivity(), "Отзыв удалён", Toast.LENGTH_LONG).show();
                                }
                            });
                }
            });

            deleteDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Нет", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            deleteDialog.show();
        }
    }

    @UiThread
    public void updateCounters(long postitveOpinion, long negativeOpinion) {
        Log.d(TAG, "updateCounters() called with: pos = [" + postitveOpinion + "], neg = [" + negativeOpinion + "]");
        // Nothing is written unless the view is bound and the fragment is attached. A negative
        // count clears its field, and a count of zero or more is written only into an empty field.
        // For example, after -1 the next response's 5 is shown, and a later 7 is ignored.
        if (tvPositiveCount != null && isAdded()) {

            if (postitveOpinion < 0) {
                tvPositiveCount.setText(null);
            } else if (tvPositiveCount.length() == 0) {
                tvPositiveCount.setText(String.valueOf(postitveOpinion));
            }

            if (negativeOpinion < 0) {
                tvNegativeCount.setText(null);
            } else if (tvNegativeCount.length() == 0) {
                tvNegativeCount.setText(String.valueOf(negativeOpinion));
            }
        }
    }

    @Override
    public boolean isRefreshViewAfterPause() {
        // Returning false means pausing and resuming does not trigger a refresh.
        return false;
    }

    @AfterViews
    void initFilter() {
        // This listener serves both the spinner and the toggle clicks. Toggles pass a null parent,
        // so only a spinner selection resets the counters and re-enables both toggles. Cancelling
        // pending onFilterChanged tasks leaves just the latest change queued.
        final AdapterView.OnItemSelectedListener filterChangedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, final View view, int position, long id) {
                if (position >= 0) {
                    if (parent != null) {
                        updateCounters(-1, -1);
                        siNegative.setIconEnabled(true, true);
                        siPositive.setIconEnabled(true, true);
                        tvNegativeCount.setEnabled(true);
                        tvPositiveCount.setEnabled(true);
                    }
                    UiThreadExecutor.cancelAll("onFilterChanged");
                    onFilterChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };

        ArrayAdapter<String> dirAdapter = new ArrayAdapter<String>(getActivity(), R.layout.filter_view_spinner_item,
                new String[]{"полученные", "оставленные"});
        dirAdapter.setDropDownViewResource(R.layout.filter_view_spinner_dropdown);

        View.OnClickListener icoFilterClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filter is recomputed after every click, even when swichState refused the
                // switch.
                boolean changed = swichState(v.getId());
                if (changed) {
                }
                filterChangedListener.onItemSelected(null, null, 0, 0);
            }
        };

        siPositive.setIconEnabled(true, false);
        siNegative.setIconEnabled(true, false);

        // Enabled text keeps its current colour and disabled text turns light grey; each counter
        // gets its own list built from its own colour.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled}, // enabled
                new int[]{-android.R.attr.state_enabled}, // disabled
        };
        int disabledColor = Color.parseColor("#e9e9e9");

        int[] colors = new int[]{
                tvPositiveCount.getCurrentTextColor(),
                disabledColor,
        };

        ColorStateList myList = new ColorStateList(states, colors);
        tvPositiveCount.setTextColor(myList);

        colors = new int[]{
                tvNegativeCount.getCurrentTextColor(),
                disabledColor,
        };

        myList = new ColorStateList(states, colors);
        tvNegativeCount.setTextColor(myList);

        tvPositiveCount.setOnClickListener(icoFilterClickListener);
        tvNegativeCount.setOnClickListener(icoFilterClickListener);

        siPositive.setOnClickListener(icoFilterClickListener);
        siNegative.setOnClickListener(icoFilterClickListener);

        msDirection.setAdapter(dirAdapter);
        msDirection.setSelection(0);
        msDirection.setOnItemSelectedListener(filterChangedListener);
    }

    boolean swichState(@IdRes int id) {
        boolean changed = false;

        switch (id) {
            case R.id.tvPositiveCount:
            case R.id.siPositive: {
                // A toggle may switch only if it is off or the other one is on, so both can never
                // be off. For example, with positive already off, a click on negative is refused.
                if (!siPositive.isIconEnabled() || siNegative.isIconEnabled()) {
                    siPositive.switchState(true);
                    tvPositiveCount.setEnabled(siPositive.isIconEnabled());
                    changed = true;
                }
                break;
            }
            case R.id.tvNegativeCount:
            case R.id.siNegative: {
                if (!siNegative.isIconEnabled() || siPositive.isIconEnabled()) {
                    siNegative.switchState(true);
                    tvNegativeCount.setEnabled(siNegative.isIconEnabled());
                    changed = true;
                }
                break;
            }
        }

        return changed;
    }

    /**
     * The id lets cancelAll in the selection listener drop queued calls.
     */
    @UiThread(id = "onFilterChanged")
    void onFilterChanged() {
        Log.d(TAG, "onFilterChanged: ");
        // A queued call may run after the fragment has detached, so it stops here.
        if (!isAdded() || getActivity() == null) return;
        changeFilter(getFilterValue());
    }

    int getFilterValue() {
        int value;
        // With no spinner selection the filter falls back to 0.
        if (msDirection.getSelectedItemPosition() == -1) {
            value = 0;
        } else {
            int type = 0;
            // A disabled positive toggle gives type 2 and a disabled negative one gives type 1,
            // with negative checked last. For example, spinner position 1 with positive off gives
            // 2 + 10 = 12.
            if (!siPositive.isIconEnabled()) type = 2;
            if (!siNegative.isIconEnabled()) type = 1;
            value = type + directionValues[msDirection.getSelectedItemPosition()];
        }

        Log.d("filter", "getFilterValue: " + value);

        return value;
    }
}
