/*
 * Builds a scrollable filter panel for auction lots from four spinners (category, subcategory,
 * condition, gender) and a set of size check boxes. After the views are injected, the panel fills
 * the spinners from the local category and size tables if today's cache is valid. Otherwise it
 * downloads auction info, replaces both tables, records the cache day and then fills the spinners.
 * Choosing a category loads its subcategories, shows or hides the gender and condition spinners,
 * and rebuilds the size boxes. Pressing apply packs the selection into FilterValues for the
 * listener, and restoreSelection replays a saved FilterValues through timed posts.
 */
package com.brirolor.auction.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.brirolor.auction.R;
import com.brirolor.auction.db.KlumbaDBClient;
import com.brirolor.auction.network.KlumbaApiClient;
import com.brirolor.auction.network.model.AuctionCategory;
import com.brirolor.auction.network.model.AuctionInfo;
import com.brirolor.auction.network.model.AuctionSize;
import com.brirolor.auction.network.responce.GenericAnswer;
import com.brirolor.auction.rx.SingleTerminateSubscriber;
import com.brirolor.auction.util.AlphanumComparator;
import com.brirolor.auction.util.TextUtils;
import com.brirolor.auction.util.ViewUtils;
import com.pushtorefresh.storio.sqlite.queries.DeleteQuery;
import com.pushtorefresh.storio.sqlite.queries.Query;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;
import fr.ganfra.materialspinner.MaterialSpinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.TimeZone;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.LongClick;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apmem.tools.layouts.FlowLayout;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * The annotation framework inflates the layout and sets the ViewById, Bean and SystemService
 * fields in a generated subclass, so those fields are null inside the constructors and can first
 * be used in init.
 */
@EViewGroup(R.layout.auction_filter_fragment)
public class AuctionFilterView extends ScrollView {
  public static final String TAG ="AuctionFilterView";
  /**
   * Size check boxes get ids 1, 2, 3 and so on in showSizes, so this id stays distinct from theirs
   * as long as there are fewer than 10000 distinct size names.
   */
  private static final int ALL_SIZES_CHECK_BOX_ID = 10000;
  @SystemService LayoutInflater layoutInflater;
  @Bean KlumbaApiClient apiClient;
  @Bean KlumbaDBClient dbClient;

  @ViewById(R.id.msCategory) MaterialSpinner msCategory;
  @ViewById(R.id.msSubCategory) MaterialSpinner msSubCategory;
  @ViewById(R.id.msCondition) MaterialSpinner msCondition;
  @ViewById(R.id.msGender) MaterialSpinner msGender;
  @ViewById(R.id.bApplyFilter) Button bApplyFilter;
  @ViewById(R.id.bResetFilter) Button bResetFilter;

  @ViewById(R.id.llFilterContent) LinearLayout llFilterContent;
  @ViewById(R.id.filterProgress) CircularProgressBar filterProgress;


  /**
   * A saved selection for restoreSelection to replay once the controls are filled; it stays null
   * when nothing should be restored.
   */
  FilterValues initVals = null;
  /**
   * This constructor sets no initVals, so a view built through it starts with an empty selection.
   */
  @TargetApi(value = 21)
  public AuctionFilterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initSelf();
  }

  public AuctionFilterView(Context context, FilterValues initVals) {
    super(context);
    this.initVals = initVals;
    initSelf();
  }

  public AuctionFilterView(Context context, FilterValues initVals, AttributeSet attrs) {
    super(context, attrs);
    this.initVals = initVals;
    initSelf();
  }

  public AuctionFilterView(Context context, FilterValues initVals, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.initVals = initVals;
    initSelf();
  }

  /**
   * Called by every constructor; it sets only the frame, the 200 dp minimum width and wrap_content
   * layout params, and touches no injected views.
   */
  void initSelf() {
    setBackgroundResource(android.R.drawable.dialog_holo_light_frame);
    setMinimumWidth(ViewUtils.dpToPx(200));
    setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
  }

  /**
   * Each spinner gets a hint adapter and starts hidden. Category and subcategory share one
   * listener, which tells them apart by parent id. The cache check then picks between a local fill
   * and a network request.
   */
  @AfterViews void init() {
    setupSpinnerControl(msCategory, "Категория", "Категория",  categorySelectedListener);
    setupSpinnerControl(msSubCategory, "Подкатегория", "Подкатегория", categorySelectedListener);
    setupSpinnerControl(msCondition, "Состояние", "Состояние", selectedListener);
    setupSpinnerControl(msGender, "Пол", "Пол", selectedListener);
    if (isCacheAvaliable()) {
      fillControls();
    } else {
      requestFiltersData();
    }
  }

  /**
   * With REUSE propagation the method runs at once when called on the UI thread and is posted
   * otherwise. The category spinner gets the top-level categories (parent -1), and the other two
   * get fixed lists. The subcategory and gender spinners stay hidden until a category is picked.
   */
  @UiThread(propagation = UiThread.Propagation.REUSE)
  void fillControls() {
    fillSpinner(dbClient.getCategorySubcats(-1), (ArrayAdapter) msCategory.getAdapter());
    fillSpinner(conditionItems, (ArrayAdapter) msCondition.getAdapter());
    fillSpinner(genderItems, (ArrayAdapter) msGender.getAdapter());
    filterProgress.setVisibility(GONE);
    bApplyFilter.setVisibility(VISIBLE);
    msCategory.setVisibility(VISIBLE);
    msCondition.setVisibility(VISIBLE);
    restoreSelection();
  }


  /**
   * Without REUSE this is posted to the UI thread, so it runs after fillControls has returned and
   * the adapters hold their items.
   */
  @UiThread
  void restoreSelection() {
    Timber.d("restoreSelection: initVals %s", initVals);
    if (initVals != null) {
      bResetFilter.setVisibility(VISIBLE);
      // A stored position that no longer fits the list throws IndexOutOfBoundsException, and the
      // catch leaves that spinner on its hint.
      if (initVals.selectedGenderPos != -1) {
        try {
          msGender.setSelection(initVals.selectedGenderPos, false);
        } catch (IndexOutOfBoundsException ignored) {
        }
      }
      if (initVals.selectedConditionPos != -1) {
        try {
          msCondition.setSelection(initVals.selectedConditionPos, false);
        } catch (IndexOutOfBoundsException ignored) {
        }
      }
      // Setting the category fires categorySelectedListener, which refills the subcategory spinner
      // and rebuilds the size boxes, so the later steps must wait for that.
      if (initVals.selectedCat1Pos != -1) {
          Timber.d("restoreSelection: cat1 %d", initVals.selectedCat1Pos);
        try {
          msCategory.setSelection(initVals.selectedCat1Pos, false);
        } catch (IndexOutOfBoundsException ignored) {
        }
      }
      // The subcategory is set 300 ms later and the sizes 300 ms after that. Picking a subcategory
      // runs showSizes, which removes every size box, so any boxes checked earlier would be lost.
      if (initVals.selectedCat2Pos != -1) {
        postDelayed(new Runnable() {
          @Override public void run() {
            if (msSubCategory != null && initVals != null) {
              msSubCategory.setSelection(initVals.selectedCat2Pos);
            }
            if (initVals.selectedSizesPos != null) {
              postDelayed(new Runnable() {
                @Override public void run() {
                  // Stored size positions are child indices in flSizes, with 0 being the all-sizes
                  // box; checking a size box fires sizesCheckChanged, which unchecks the all-sizes
                  // box.
                  FlowLayout flSizes = (FlowLayout) findViewById(R.id.flSizes);
                  if (flSizes != null && initVals != null && initVals.selectedSizesPos != null) {
                    for (int selectedSizesPo : initVals.selectedSizesPos) {
                      if (flSizes.getChildAt(selectedSizesPo) != null) {
                        ((CheckBox) flSizes.getChildAt(selectedSizesPo)).setChecked(true);
                      }
                    }
                    flSizes.invalidate();
                  }

                }
              }, 300);
            }
          }
        }, 300);
      } else if (initVals.selectedSizesPos != null) {
        postDelayed(new Runnable() {
          @Override public void run() {
            FlowLayout flSizes = (FlowLayout) findViewById(R.id.flSizes);
            if (flSizes != null && initVals != null && initVals.selectedSizesPos != null) {
              for (int selectedSizesPo : initVals.selectedSizesPos) {
                if (flSizes.getChildAt(selectedSizesPo) != null) {
                  ((CheckBox) flSizes.getChildAt(selectedSizesPo)).setChecked(true);
                }
              }
              flSizes.invalidate();
            }

          }
        }, 450);
      }
    }
  }

  /**
   * The cache counts as valid only when the stored date matches today's in the Europe/Kiev
   * zone, the hour there is neither 23 nor 0, and the category table has rows.
   */
  boolean isCacheAvaliable() {
    boolean result = false;

    int today = AuctionInfo.cacheDay();
    int cacheDate = getContext().getSharedPreferences("prefs_filter_cache", Context.MODE_PRIVATE)
        .getInt("cacheDate", -1);
    if (cacheDate == today) {
      int currentHour =
          GregorianCalendar.getInstance(TimeZone.getTimeZone("Europe/Kiev")).get(Calendar.HOUR_OF_DAY);
      if (currentHour != 23 && currentHour != 0) {
        // The row count is a blocking database query on the calling thread, and init calls this on
        // the UI thread.
        result = dbClient.db().get().numberOfResults().withQuery(Query.builder().table("auction_category").build()).prepare().executeAsBlocking() > 0;
      }
    }

    return result;
  }

  /**
   * Stores today's cache day so that later inits on the same day accept the local tables without a
   * request.
   */
  void updateCacheDate(){
    int today = AuctionInfo.cacheDay();
    getContext().getSharedPreferences("prefs_filter_cache", Context.MODE_PRIVATE)
        .edit().putInt("cacheDate", today).apply();
  }

  /**
   * The request in flight, or null after the view was hidden; requestDropped records that a hidden
   * view cut off an unfinished request.
   */
  Subscription subscription;
  boolean requestDropped = false;

  /**
   * Shows the progress bar and hides apply until the request ends. The network call runs on the io
   * scheduler, and its callbacks, including the blocking database writes, run on the main thread.
   */
  void requestFiltersData() {
    filterProgress.setVisibility(VISIBLE);
    bApplyFilter.setVisibility(GONE);
    subscription = apiClient.get().getAuctionInfo()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new SingleTerminateSubscriber<GenericAnswer<AuctionInfo>>() {

          @Override public void doOnSuccess(GenericAnswer<AuctionInfo> auctionInfoGenericAnswer) {
            // When the answer has no data, the tables are left as they were, but the cache day is
            // still stored and the controls are filled from whatever the tables hold.
            if (auctionInfoGenericAnswer.getData() != null) {
              if (auctionInfoGenericAnswer.getData().categories != null) {
                // The category table is emptied before the new rows are put, so categories missing
                // from the answer do not linger.
                dbClient.db().delete()
                    .byQuery(DeleteQuery.builder().table("auction_category").build())
                    .prepare()
                    .executeAsBlocking();
                dbClient.db()
                    .put()
                    .objects(auctionInfoGenericAnswer.getData().categories)
                    .prepare()
                    .executeAsBlocking();
                // This loop only logs the category tree, one level of subcategories under each
                // top-level category.
                List<AuctionCategory> cats = dbClient.getCategorySubcats(-1);
                for (AuctionCategory cat : cats) {
                  Log.d(TAG, "doOnSuccess: cat \t " + cat.name);
                  List<AuctionCategory> scat = dbClient.getCategorySubcats(cat.id);
                  if (scat != null) {
                    for (AuctionCategory auctionCategory1 : scat) {
                      Log.d(TAG, "doOnSuccess: \t scat \t " + auctionCategory1.name);
                    }
                  }
                }
              }
              // Sizes are replaced on their own, so an answer with categories but null sizes keeps
              // the old size rows.
              if (auctionInfoGenericAnswer.getData().sizes != null) {
                dbClient.db().delete()
                    .byQuery(DeleteQuery.builder().table("auction_size").build())
                    .prepare()
                    .executeAsBlocking();
                dbClient.db()
                    .put()
                    .objects(auctionInfoGenericAnswer.getData().sizes)
                    .prepare()
                    .executeAsBlocking();
                Timber.d("doOnSuccess: value.getData().sizes %s", auctionInfoGenericAnswer.getData().sizes);
              }
            }
            updateCacheDate();
            fillControls();
          }

          @Override public void doOnTerminate() {
          }

          // On error the progress bar is hidden and the apply button is shown. A long
          // press on the apply button (rereq) requests the data again.
          @Override public void doOnError(Throwable error) {
            Log.e(TAG, "doOnError: ", error);
            filterProgress.setVisibility(GONE);
            bApplyFilter.setVisibility(VISIBLE);
          }
        });
  }

  /**
   * Hiding the view always cancels the request, so a hidden panel never fills its controls.
   */
  @Override protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
    super.onVisibilityChanged(changedView, visibility);
    // A request dropped while the view is hidden is started again when the view is shown.
    if (visibility != VISIBLE) {
      if (subscription != null) {
        // The flag is true only if the request had not finished yet; a completed request leaves it
        // false, so showing the view again triggers no new request.
        requestDropped = !subscription.isUnsubscribed();
        subscription.unsubscribe();
        subscription = null;
      }
    } else if (requestDropped) {
      requestDropped = false;
      requestFiltersData();
    }
  }


  /**
   * A null list hides the size label and the flow layout. Otherwise the sizes are sorted,
   * duplicate names are merged in sorted order, and an all-sizes box plus one box per name are
   * added. For example, names 28, 26, 28 sort to 26, 28, 28, and the children become the all-sizes
   * box, then "26" with id 1, then "28" with id 2.
   */
  void showSizes(List<AuctionSize> auctionSizes) {
    Log.d(TAG, "showSizes() called with: " + "auctionSizes = [" + auctionSizes + "]");
    FlowLayout flSizes = (FlowLayout) findViewById(R.id.flSizes);
    flSizes.removeAllViews();
    if (auctionSizes == null) {
      flSizes.setVisibility(GONE);
      findViewById(R.id.tvSizeLabel).setVisibility(GONE);
    } else {
      for (AuctionSize auctionSize : auctionSizes) {
        Timber.d("showSizes: auctionSize val %d id %d name %s", auctionSize.value, auctionSize.id,
            auctionSize.name);
      }
      // The comparator depends on the first name alone, so at least one element is needed.
      // onCatSelected passes null instead of an empty list.
      if (TextUtils.isInteger(auctionSizes.get(0).name)) {
        Timber.d("showSizes: int size comparator");
        Collections.sort(auctionSizes, intSizeComparator);
      } else {
        Timber.d("showSizes: native size comparator");
        Collections.sort(auctionSizes);
      }
      LinkedHashSet<String> sizesStrings = new LinkedHashSet<>();
      for (AuctionSize auctionSize : auctionSizes) {
        sizesStrings.add(auctionSize.name);
      }
      LayoutInflater layoutInflater = LayoutInflater.from(getContext());
      CheckBox allSizesCheckBox =
          (CheckBox) layoutInflater.inflate(R.layout.lot_multichoice_param, flSizes, false);

      allSizesCheckBox.setText("Любые размеры");
      allSizesCheckBox.setTag(-100L);
      // The box is checked before its listener is attached, so this initial state fires no
      // callback and means that no size restriction applies.
      allSizesCheckBox.setChecked(true);
      allSizesCheckBox.setOnCheckedChangeListener(sizesCheckChanged);
      allSizesCheckBox.setId(ALL_SIZES_CHECK_BOX_ID);
      flSizes.addView(allSizesCheckBox);
      int id = 1;
      new FlowLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT).setNewLine(true);
      for (String sizesString : sizesStrings) {
        CheckBox checkBox =
            (CheckBox) layoutInflater.inflate(R.layout.lot_multichoice_param, flSizes, false);
        checkBox.setMinimumWidth(ViewUtils.dpToPx(60));
        checkBox.setText(sizesString);
        checkBox.setId(id);
        // Unchecked before the listener is attached, for the same reason as the all-sizes box.
        checkBox.setChecked(false);
        checkBox.setOnCheckedChangeListener(sizesCheckChanged);
        // Only the first size box starts a new line, so the all-sizes box sits alone on the first
        // row.
        if (id == 1) {
          ((FlowLayout.LayoutParams) checkBox.getLayoutParams()).setNewLine(true);
        }
        flSizes.addView(checkBox);
        id++;
      }
      flSizes.setVisibility(VISIBLE);
      findViewById(R.id.tvSizeLabel).setVisibility(VISIBLE);
    }
  }

  /**
   * Keeps the all-sizes box exclusive. Checking it unchecks every size box, and checking or
   * unchecking any size box unchecks it. ignoreChecked mutes the callbacks caused by these calls.
   * Unchecking the all-sizes box by hand leaves every box unchecked, and getSizesString then
   * reports no sizes.
   */
  CompoundButton.OnCheckedChangeListener sizesCheckChanged
      = new CompoundButton.OnCheckedChangeListener() {
    boolean ignoreChecked = false;

    @Override public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
      Log.d(TAG, "onCheckedChanged() called with: " + "compoundButton = [" + compoundButton
          + "], isChecked = [" + isChecked + "]" + "ignore " + ignoreChecked);
      if (!ignoreChecked) {
        FlowLayout flSizes = (FlowLayout) findViewById(R.id.flSizes);
        Log.d(TAG, "onCheckedChanged: flsizes " + flSizes);
        if (compoundButton.getId() == ALL_SIZES_CHECK_BOX_ID) {
          if (isChecked) {
            ignoreChecked = true;
            for (int i = 0; i < flSizes.getChildCount(); i++) {
              if (flSizes.getChildAt(i).getId() != ALL_SIZES_CHECK_BOX_ID) {
                ((CheckBox) flSizes.getChildAt(i)).setChecked(false);
              }
            }
            ignoreChecked = false;
          }
        } else {
          ignoreChecked = true;
          ((CheckBox) flSizes.findViewById(ALL_SIZES_CHECK_BOX_ID)).setChecked(false);
          ignoreChecked = false;
        }
        onFilterStateChanged();
      }
    }
  };

  private long[] getSizesIds() {
    ArrayList<Long> sizesList = new ArrayList<>();
    FlowLayout flSizes = (FlowLayout) findViewById(R.id.flSizes);
    for (int i = 0; i < flSizes.getChildCount(); i++) {
      if (flSizes.getChildAt(i).getId() != ALL_SIZES_CHECK_BOX_ID) {
        sizesList.add((Long) flSizes.getChildAt(i).getTag());
      }
    }
    long[] sizes = new long[sizesList.size()];
    for (int i = 0; i < sizesList.size(); i++) {
      sizes[i] = sizesList.get(i);
    }
    return sizes;
  }


  /**
   * Returns null when there are no boxes, when they are hidden, or when the all-sizes box is
   * checked, which records position 0. Otherwise it joins the checked texts with commas and
   * records their child indices. With children all, "26", "28", "30" and 26 and 30 checked, the
   * result is "26,30" and the positions are [1, 3]. If nothing is checked, the result is null and
   * no positions are recorded.
   */
  private String getSizesString(ArrayList<Integer> checkedPos){
    String result;
    FlowLayout flSizes = (FlowLayout) findViewById(R.id.flSizes);
    if (flSizes.getChildCount() == 0 || flSizes.getVisibility() != VISIBLE) {
      result = null;
    } else {
      boolean allSizes = ((Checkable) flSizes.findViewById(ALL_SIZES_CHECK_BOX_ID)).isChecked();
      if (allSizes) {
        result = null;
        if (checkedPos != null) checkedPos.add(0);
      } else {
        StringBuilder stringBuilder = new StringBuilder();
        CheckBox child;
        for (int i = 0; i < flSizes.getChildCount(); i++) {
          child = (CheckBox) flSizes.getChildAt(i);
          if (child.getId() != ALL_SIZES_CHECK_BOX_ID && child.isChecked()) {
            if (checkedPos != null) checkedPos.add(i);
            if (stringBuilder.length() > 0) stringBuilder.append(",");
            stringBuilder.append(child.getText());
          }
        }
        result = stringBuilder.length() == 0 ? null : stringBuilder.toString();
      }
    }
    return result;
  }

  @LongClick(R.id.bApplyFilter) void rereq() {
    requestFiltersData();
  }

  void toggleFilterPanelSize() {
    boolean filterExpended = filterProgress.getVisibility() == VISIBLE;
  }

  /**
   * Sends a default FilterValues, whose isClear is true, without changing the controls; the
   * listener decides what to do with it.
   */
  @Click(R.id.bResetFilter) void onFilterReset() {
    if (filterChangedListener != null) {
      filterChangedListener.onFilterChanged(new FilterValues());
    }
  }

  /**
   * collectVals reads the controls at the moment of the click, so the listener gets a snapshot,
   * not a live view.
   */
  @Click(R.id.bApplyFilter) void onFilterClicked() {
    toggleFilterPanelSize();
    if (filterChangedListener != null) {
      filterChangedListener.onFilterChanged(collectVals());
    }
  }

  OnFilterChangedListener filterChangedListener;

  public void setOnFilterChangedListener(OnFilterChangedListener filterChangedListener) {
    this.filterChangedListener = filterChangedListener;
  }

  /**
   * The reset button is shown whenever any control differs from its default, and it is called
   * after every spinner or size change.
   */
  private void onFilterStateChanged() {
    bResetFilter.setVisibility(isFilterClear() ? GONE : VISIBLE);
  }

  /**
   * Position 0 is the hint on every spinner. The sizes count as clear when the all-sizes box is
   * checked, when no box is checked, or when the boxes are hidden.
   */
  boolean isFilterClear() {
    boolean clear = msCategory.getSelectedItemPosition() == 0
        && msSubCategory.getSelectedItemPosition() == 0
        && msGender.getSelectedItemPosition() == 0
        && msCondition.getSelectedItemPosition() == 0
        && getSizesString(null) == null;
    Timber.d("isFilterClear: clear %s", clear);
    return clear;
  }

  /**
   * A subcategory wins over its category for catId and categoryName. Positions count the hint as
   * 0, so item index equals position minus one; for example, category position 3 reads item 2.
   * Spinner and size positions are stored next to the values so that restoreSelection can replay
   * them.
   */
  FilterValues collectVals() {
    FilterValues values = new FilterValues();

    AuctionCategory selectedCat = null;

    if (msSubCategory.getSelectedItemPosition() != 0) {
      selectedCat = (AuctionCategory) msSubCategory.getItemAtPosition(msSubCategory.getSelectedItemPosition() - 1);
    } else if (msCategory.getSelectedItemPosition() != 0) {
      selectedCat = (AuctionCategory) msCategory.getItemAtPosition(msCategory.getSelectedItemPosition() - 1);
    }
    if (msCategory.getSelectedItemPosition() != 0){
      values.selectedCat1Pos = msCategory.getSelectedItemPosition();
    }
    if (msSubCategory.getSelectedItemPosition() != 0){
      values.selectedCat2Pos = msSubCategory.getSelectedItemPosition();
    }
    if (selectedCat != null) {
      values.categoryName = selectedCat.name;
      values.catId = selectedCat.filterId;
    }

    if (msCondition.getVisibility() == VISIBLE
        && msCondition.getSelectedItemPosition() != 0) {
      // The stored value is the item's id (1 or 0 for the condition list), not its position, while
      // the position is kept separately for restoring.
      values.condition = (int) msCondition.getItemIdAtPosition(msCondition.getSelectedItemPosition());
      values.selectedConditionPos = msCondition.getSelectedItemPosition();
    } else {
      values.condition = -1;
    }
    // Gender is only read once a category with a positive filter id is chosen; otherwise it keeps
    // its default of -1.
    if (values.catId > 0) {
      if (msGender.getVisibility() == VISIBLE
          && msGender.getSelectedItemPosition() != 0) {
        values.gender = (int) msGender.getItemIdAtPosition(msGender.getSelectedItemPosition());
        values.selectedGenderPos = msGender.getSelectedItemPosition();
      } else {
        values.gender = -1;
      }
    }
    ArrayList<Integer> integers = new ArrayList<>();
    values.sizes = getSizesString(integers);
    if (integers.size() > 0){
      values.selectedSizesPos = new int[integers.size()];
      Iterator<Integer> iterator = integers.iterator();
      for (int i = 0; i < values.selectedSizesPos.length; i++) {
        values.selectedSizesPos[i] = iterator.next();
      }
    }
    Timber.d("collectVals: values %s" , values);
    return values;
  }

  /**
   * The defaults (null, 0 and -1) make up the clear state that isClear checks. A position of -1 or
   * a null sizes array tells restoreSelection to leave that control alone.
   */
  public static class FilterValues implements Parcelable {

    public String categoryName = null;
    public long catId = 0;
    public int condition = -1;
    public int gender = -1;
    public String sizes = null;

    public int selectedCat1Pos = -1;
    public int selectedCat2Pos = -1;
    public int selectedGenderPos = -1;
    public int selectedConditionPos = -1;
    public int[] selectedSizesPos = null;

    public FilterValues() {
    }

    /**
     * Only the filter values are checked; the stored positions play no part.
     */
    public boolean isClear() {
      return this.categoryName == null
          && this.catId == 0
          && this.condition == -1
          && this.gender == -1
          && this.sizes == null;
    }

    @Override public int describeContents() {
      return 0;
    }

    /**
     * The write order must match the read order in the Parcel constructor field by field, or the
     * values shift into the wrong fields.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(this.categoryName);
      dest.writeLong(this.catId);
      dest.writeInt(this.condition);
      dest.writeInt(this.gender);
      dest.writeString(this.sizes);
      dest.writeInt(this.selectedCat1Pos);
      dest.writeInt(this.selectedCat2Pos);
      dest.writeInt(this.selectedGenderPos);
      dest.writeInt(this.selectedConditionPos);
      // A null array is written as length -1, and createIntArray turns it back into null.
      dest.writeIntArray(this.selectedSizesPos);
    }

    protected FilterValues(Parcel in) {
      this.categoryName = in.readString();
      this.catId = in.readLong();
      this.condition = in.readInt();
      this.gender = in.readInt();
      this.sizes = in.readString();
      this.selectedCat1Pos = in.readInt();
      this.selectedCat2Pos = in.readInt();
      this.selectedGenderPos = in.readInt();
      this.selectedConditionPos = in.readInt();
      this.selectedSizesPos = in.createIntArray();
    }

    public static final Parcelable.Creator<FilterValues> CREATOR =
        new Parcelable.Creator<FilterValues>() {
          @Override public FilterValues createFromParcel(Parcel source) {
            return new FilterValues(source);
          }

          @Override public FilterValues[] newArray(int size) {
            return new FilterValues[size];
          }
        };

    @Override public String toString() {
      return "FilterValues{"
          + "categoryName='"
          + categoryName
          + '\''
          + ", catId="
          + catId
          + ", condition="
          + condition
          + ", gender="
          + gender
          + ", sizes='"
          + sizes
          + '\''
          + ", selectedCat1Pos="
          + selectedCat1Pos
          + ", selectedCat2Pos="
          + selectedCat2Pos
          + ", selectedGenderPos="
          + selectedGenderPos
          + ", selectedConditionPos="
          + selectedConditionPos
          + ", selectedSizesPos="
          + Arrays.toString(selectedSizesPos)
          + '}';
    }
  }

  /**
   * onFilterChanged receives both applied selections and, from reset, a default FilterValues.
   */
  public interface OnFilterChangedListener {
    void onFilterCleared();

    void onFilterChanged(FilterValues filterValues);
  }

  /**
   * Each id is the value put into FilterValues.condition, and toString supplies the text that the
   * spinner shows.
   */
  List<SimpleFilterSpinnerItem> conditionItems =
      Arrays.asList(new SimpleFilterSpinnerItem(1, "новое"), new SimpleFilterSpinnerItem(0, "б/у"));

  /**
   * These ids (1, 4, 5) become FilterValues.gender as they stand; they are not positions.
   */
  List<SimpleFilterSpinnerItem> genderItems = Arrays.asList(new SimpleFilterSpinnerItem(1,
      "мальчику"), new SimpleFilterSpinnerItem(4, "девочке"), new SimpleFilterSpinnerItem(5,
      "унисекс"));

  List<SimpleFilterSpinnerItem> sizeItems = new ArrayList<>();

  <T extends SpinnerFilterItem> int fillSpinner(List<T> items, ArrayAdapter<T> adapter) {
    Timber.d("fillSpinner() called with: items = [%s], adapter = [%s]", items, adapter);
    adapter.clear();
    adapter.addAll(items);
    return items.size();
  }

  /**
   * Used by the condition and gender spinners, where a change only needs to refresh the reset
   * button.
   */
  AdapterView.OnItemSelectedListener selectedListener = new AdapterView.OnItemSelectedListener() {
    @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      onFilterStateChanged();
    }

    @Override public void onNothingSelected(AdapterView<?> parent) {
    }
  };

  /**
   * Used when the first size name is an integer and compares names with AlphanumComparator;
   * otherwise the natural ordering of AuctionSize is used.
   */
  Comparator<AuctionSize> intSizeComparator = new Comparator<AuctionSize>() {
    AlphanumComparator alphanumComparator = new AlphanumComparator();
    @Override public int compare(AuctionSize lhs, AuctionSize rhs) {
      return alphanumComparator.compare(lhs.name, rhs.name);
    }
  };

  /**
   * An id or position of -1 means the hint is selected, because the adapter returns -1 for
   * position 0. A real category selection loads its subcategories, shows the subcategory spinner
   * on its hint and applies the category's options. A real subcategory selection applies its own
   * options.
   */
  AdapterView.OnItemSelectedListener categorySelectedListener =
      new AdapterView.OnItemSelectedListener() {

        @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
          if (id != -1 && position != -1) {
            AuctionCategory selectedCat = null;

            if (parent.getId() == R.id.msCategory) {
              selectedCat = dbClient.getCategory(id);
              List<AuctionCategory> subcats = dbClient.getCategorySubcats(selectedCat.id);
              Timber.d("onItemSelected: subcats %s", subcats);
              fillSpinner(subcats, (ArrayAdapter) msSubCategory.getAdapter());
              msSubCategory.setVisibility(VISIBLE);
              msSubCategory.setSelection(0);
            } else if (parent.getId() == R.id.msSubCategory) {
              selectedCat = dbClient.getCategory(id);
            }

            Timber.d("onItemSelected: selectedCat  %s" , selectedCat);
            onCatSelected(selectedCat);
          } else {
            // Clearing the category hides the subcategory spinner and, through
            // onCatSelected(null), the gender spinner and the size boxes; the condition spinner
            // keeps its current visibility.
            if (parent.getId() == R.id.msCategory) {
              msSubCategory.setSelection(0);
              msSubCategory.setVisibility(GONE);
              onCatSelected(null);
            } else if (parent.getId() == R.id.msSubCategory) {
              Log.d(TAG,
                  "onItemSelected: + msCategory.getSelectedItemPosition() "
                      + msCategory.getSelectedItemPosition());
              // When the subcategory goes back to its hint while a category is still chosen, the
              // parent category's options and sizes apply again.
              if (parent.getId() == R.id.msSubCategory && msCategory.getSelectedItemPosition() != 0) {
                onCatSelected(dbClient.getCategory(msCategory.getItemIdAtPosition(msCategory.getSelectedItemPosition())));
              }
            }
          }
          onFilterStateChanged();
        }

        // sizesKey holds comma-separated keys, and the sizes for each key are joined into one
        // list. For example, two keys yielding three sizes and none give a list of three. An empty
        // result becomes null so that showSizes hides the size section.
        void onCatSelected(AuctionCategory selectedCat) {
          List<AuctionSize> sizes = null;
          if (selectedCat == null) {
            Timber.d("onCatSelected() called with: selectedCat = null");
            msGender.setVisibility(GONE);
          } else {
            Timber.d("onCatSelected() called with: selectedCat = [%s]", selectedCat.toTextString());
            msGender.setVisibility(selectedCat.hasGenderOption ? VISIBLE : GONE);
            msCondition.setVisibility(selectedCat.hasNewOption ? VISIBLE : GONE);
            if (selectedCat.sizesKey != null) {
              sizes = new ArrayList<>();
              for (String sKey : selectedCat.sizesKey.split(",")) {
                Timber.d("onCatSelected: sKey %s" , sKey );
                sizes.addAll(dbClient.getSizes(sKey));
              }
              if (sizes.size() == 0)
                sizes = null;
            }
          }
          showSizes(sizes);
        }

        @Override public void onNothingSelected(AdapterView<?> parent) {
        }
      };

  /**
   * Every spinner starts hidden; fillControls and the category listener decide which ones become
   * visible.
   */
  void setupSpinnerControl(MaterialSpinner spinner, String title, String hint,
                           AdapterView.OnItemSelectedListener itemSelectedListener) {
    spinner.setHint(hint);
    spinner.setFloatingLabelText(title);
    spinner.setAdapter(new FilterCategorySpinnerAdapter(getContext()));
    spinner.setOnItemSelectedListener(itemSelectedListener);
    spinner.setVisibility(GONE);
  }

  /**
   * toString returns the text, which ArrayAdapter uses as the shown label.
   */
  public static class SimpleFilterSpinnerItem implements SpinnerFilterItem {
    public long id;
    public String text;

    public SimpleFilterSpinnerItem(long id, String text) {
      this.id = id;
      this.text = text;
    }

    @Override public long getId() {
      return id;
    }

    @Override public String toString() {
      return text;
    }
  }

  public static class FilterCategorySpinnerAdapter<T extends SpinnerFilterItem>
      extends ArrayAdapter<T> {

    public FilterCategorySpinnerAdapter(Context context) {
      super(context, R.layout.filter_view_spinner_item);
      this.setDropDownViewResource(R.layout.filter_view_spinner_dropdown);
    }

    // position 0 is the spinner hint, so items are shifted by one
    @Override public long getItemId(int position) {
      // Shifts by one past the hint. Position 0 gives -1, position 1 gives the id of item 0, and
      // any position above getCount() also gives -1.
      return (position - 1) < getCount() && (position - 1) >= 0
          ? getItem(position - 1).getId()
          : -1;
    }
  }

  /**
   * toString is declared again so that every item must supply the label the adapter shows.
   */
  public interface SpinnerFilterItem {
    long getId();

    @Override String toString();
  }
}
