/*
 * Drives the form for creating or editing an auction lot: three cascading category spinners, price
 * fields, optional gender, condition and size controls, and a list of priced placement options.
 * Categories come from the local database; picking the final level rebuilds the custom controls,
 * each tagged with its title so later lookups can find it. Each price edit, after a one-second
 * pause, asks the API for placement options, which become radio buttons whose checked step sets
 * checkedTypeKey. Publishing validates the form, shows a progress dialog, uploads pending photos
 * through the base class, then posts the lot from publishLot. onPause snapshots the form as a
 * draft, and a lotInfo argument refills it through fillFields.
 */
package com.brirolor.auction.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brirolor.auction.R;
import com.brirolor.auction.activity.CreateLotActivity;
import com.brirolor.auction.activity.MainActivity_;
import com.brirolor.auction.activity.base.Interfaces;
import com.brirolor.auction.adapter.CategoryNothingSelectedWrapAdapter;
import com.brirolor.auction.analytic.Analytics;
import com.brirolor.auction.bus.EventCancelUpload;
import com.brirolor.auction.db.KlumbaDBClient;
import com.brirolor.auction.fragment.base.ImageUploadingFragment;
import com.brirolor.auction.network.KlumbaApiClient;
import com.brirolor.auction.network.NetworkErrorHandler;
import com.brirolor.auction.network.model.AuctionCategory;
import com.brirolor.auction.network.model.AuctionItemData;
import com.brirolor.auction.network.model.AuctionSize;
import com.brirolor.auction.network.model.AuctionType;
import com.brirolor.auction.network.model.AuctionTypeData;
import com.brirolor.auction.network.model.AuctionTypeStep;
import com.brirolor.auction.network.model.BasicError;
import com.brirolor.auction.network.model.MyLotInfo;
import com.brirolor.auction.network.responce.GenericAnswer;
import com.brirolor.auction.rx.SingleTerminateSubscriber;
import com.brirolor.auction.util.Dialogs;
import com.brirolor.auction.util.TextUtils;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apmem.tools.layouts.FlowLayout;

import timber.log.Timber;

@EFragment(R.layout.create_lot_fragment)
public class CreateLotFragment extends ImageUploadingFragment
{

    public static final String TAG = "CreateLotFragment";
    /**
     * These three titles are shown as headings above the custom controls, set as the tag of each
     * control's container so it can be found again, and recorded in customParams.
     */
    public static final String TAG_CONDITION = "Состояние";
    public static final String TAG_GENDER = "Пол";
    public static final String TAG_SIZES = "Размеры";
    /**
     * Supplies categories by parent id, single categories by id, and size lists by sizes key.
     */
    @Bean
    KlumbaDBClient dbClient;
    /**
     * get() yields the service used for the placement-option request and for posting the lot.
     */
    @Bean
    KlumbaApiClient apiClient;
    @ViewById(R.id.llCreateLotContent)
    LinearLayout llContent;
    @ViewById(R.id.svParent)
    ScrollView svParent;
    @ViewById(R.id.sCategory)
    Spinner sCategory;
    @ViewById(R.id.sSubCategory)
    Spinner sSubCategory;
    @ViewById(R.id.sType)
    Spinner sType;
    @ViewById
    EditText etTitle, etDescr, etPrice, etStartPrice;
    @ViewById(R.id.llCreateLotCustomParams)
    LinearLayout llCustomParams;
    /**
     * When true, the start price row is shown, and the start price joins the price request,
     * validation, the posted lot and the draft.
     */
    @FragmentArg
    boolean showStartPrice = false;
    /**
     * When non-null, its values prefill the form, and its id is sent with the posted lot and
     * copied into drafts.
     */
    @FragmentArg
    MyLotInfo lotInfo = null;
    @ViewById
    RadioGroup rgPriceType;
    /**
     * Chosen id per level: index 0 is the category, 1 the subcategory, 2 the type; 0 means nothing
     * chosen at that level, for example after onCategorySelected finds no deeper levels.
     */
    @InstanceState
    long[] selectedCatId = new long[3];
    /**
     * Last category picked at any level; publishLot and collectDraft read its gender, condition
     * and sizes flags.
     */
    @InstanceState
    AuctionCategory selectedCat;
    @ViewById(R.id.bAddFunds)
    Button bAddFunds;
    @ViewById(R.id.bPublish)
    Button bPublish;
    @ViewById(R.id.tvAuctionRules)
    TextView tvAuctionRules;
    @FragmentArg
    String balance;
    /**
     * Titles of the custom controls currently built, in build order; onTypeSelected clears it, and
     * isInputValid walks it to decide which groups are required.
     */
    @InstanceState
    ArrayList<String> customParams = new ArrayList<>();
    /**
     * Attached to both price fields; every edit goes through afterPriceEntered and reschedules the
     * placement-option request.
     */
    TextWatcher priceChangedWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            afterPriceEntered();
        }
    };
    /**
     * spinners and spinnerAdapters are parallel arrays indexed by level (0 category, 1
     * subcategory, 2 type), both built in initViews.
     */
    Spinner[] spinners;
    CategorySpinnerAdapter[] spinnerAdapters;
    /**
     * One listener serves all three spinners; the view id is mapped to the spinner's level through
     * idToPosArray.
     */
    AdapterView.OnItemSelectedListener categorySelectedListener = new AdapterView.OnItemSelectedListener()
    {
        final SparseIntArray idToPosArray = new SparseIntArray(3);

        {
            idToPosArray.put(R.id.sCategory, 0);
            idToPosArray.put(R.id.sSubCategory, 1);
            idToPosArray.put(R.id.sType, 2);
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
            // An id of -1 is not treated as a category, and while skipCatSelection is true every
            // selection is ignored.
            if (id != -1 && !skipCatSelection)
            {
                int index = idToPosArray.get(parent.getId());
                // The wrapping adapter shows its placeholder text ahead of the categories, so
                // position 3 maps to adapter item 2; fillFields applies the same offset the other
                // way with selectedPos + 1.
                selectedCat = spinnerAdapters[index].getItem(position - 1);
                selectedCatId[index] = selectedCat.id;
                Timber.d("onItemSelected: index %d, cat %s", index, selectedCat);

                onCategorySelected(index);
            }
            else
            {
                Timber.d("onItemSelected: returned %d %b", id, skipCatSelection);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent)
        {

        }
    };
    boolean skipCatSelection = false;
    /**
     * Formats commissions with at most two decimals and no trailing zeros, e.g. 10.0 gives "10",
     * 12.5 gives "12.5" and 3.456 gives "3.46".
     */
    NumberFormat comissionNF = new DecimalFormat("###.##");
    /**
     * Set on every placement-option radio button; each button's tag is the AuctionTypeStep given
     * to it in showAuctionType, whose key is stored and whose commission is shown on the publish
     * button.
     */
    CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            if (isChecked)
            {
                bPublish.setText(String.format(Locale.getDefault(), "Разместить за %s грн", comissionNF.format(((AuctionTypeStep) buttonView.getTag())
                        .commission)));
                checkedTypeKey = ((AuctionTypeStep) buttonView.getTag()).key;
            }
        }
    };
    /**
     * Kept through state restore; publishLot sends it to the server as a string.
     */
    @InstanceState
    Long checkedTypeKey = null;
    /**
     * Built lazily by whichever upload or publish step runs first; onStop dismisses it and clears
     * the field, and the next step builds it again.
     */
    ProgressDialog lotCreatingProgressDialog;
    /**
     * A Handler made with no arguments uses the looper of the thread that constructs the fragment;
     * the price debounce is posted on it.
     */
    private Handler priceEnterHandler = new Handler();
    /**
     * Runs one second after the last price edit and either clears the option list or requests it
     * for the entered prices.
     */
    private Runnable requestAuctionTypeTask = new Runnable()
    {
        @Override
        public void run()
        {
            // The delayed task can fire after the fragment was detached or its views released, so
            // it stops quietly in that case.
            if (!isAdded() || etPrice == null)
            {
                return;
            }
            // If any needed price field is empty, showAuctionType(null) removes every option and
            // hides the add-funds button.
            if (etPrice.length() == 0 || (showStartPrice && etStartPrice.length() == 0))
            {
                showAuctionType(null);
            }
            else
            {
                int startPrice = 0;
                if (showStartPrice)
                {
                    startPrice = Integer.parseInt(etStartPrice.getText().toString().trim());
                }
                // The start price stays 0 when the start price field is not in use.
                requestAuctionPrice(Integer.parseInt(etPrice.getText()
                        .toString()
                        .trim()), startPrice);
            }
        }
    };

    /**
     * Order matters here: the adapters and listeners must exist before fillFields replays the
     * saved categories, and the price watchers are attached last.
     */
    @AfterViews
    void initViews()
    {
        Timber.d("initViews: showStartPrice %s", showStartPrice);
        spinners = new Spinner[]{sCategory, sSubCategory, sType};
        spinnerAdapters = new CategorySpinnerAdapter[]{
                new CategorySpinnerAdapter(getActivity()),
                new CategorySpinnerAdapter(getActivity()),
                new CategorySpinnerAdapter(getActivity()),
        };
        // Only the first level is filled now, with the rows the database client returns for parent
        // id -1; deeper levels are filled by onCategorySelected.
        fillSpinnerAdapter(-1, spinnerAdapters[0]);
        String[] emptySelections = new String[]{"Выберите категорию", "Выберите подкатегорию", "Выберите тип"};
        for (int i = 0; i < spinners.length; i++)
        {
            // Each adapter is wrapped with its own placeholder text, which is why listener
            // positions are shifted by one.
            spinners[i].setAdapter(new CategoryNothingSelectedWrapAdapter(spinnerAdapters[i], emptySelections[i], getContext()));
            spinners[i].setOnItemSelectedListener(categorySelectedListener);
        }
        // Assumes the host is a CreateLotActivity; the URL becomes the target of the link span.
        final String aucRulesUrl = ((CreateLotActivity) getActivity()).getAuctionRulesUrl();
        URLSpan urlSpan = new URLSpan(aucRulesUrl);
        SpannableString spannableString = new SpannableString("Публикуя лот, вы соглашаетесь с правилами");
        // the link covers only the trailing 9-letter word
        spannableString.setSpan(urlSpan, spannableString.length() - 9, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tvAuctionRules.setText(spannableString);
        // The link takes the same color as the surrounding text, and LinkMovementMethod makes the
        // span respond to taps.
        tvAuctionRules.setLinkTextColor(tvAuctionRules.getCurrentTextColor());
        tvAuctionRules.setMovementMethod(LinkMovementMethod.getInstance());
        if (showStartPrice)
        {
            // The start price row is hidden unless showStartPrice is set.
            getView().findViewById(R.id.llStartPrice).setVisibility(View.VISIBLE);
            etPrice.setHint("Блиц-цена");
        }
        else
        {
            etPrice.setHint("Блиц-цена");
        }

        if (lotInfo != null)
        {
            // Prefills only when editing an existing lot or a saved draft.
            fillFields(lotInfo);
        }

        // fillAdditionalControls runs 300 ms after fillFields, so the price it restores still
        // fires this watcher and a prefilled lot also gets its placement options requested.
        etPrice.addTextChangedListener(priceChangedWatcher);
        etStartPrice.addTextChangedListener(priceChangedWatcher);
    }

    @Override
    protected RecyclerView getRvImages()
    {
        // Gives the base class the list that shows the lot's images.
        return (RecyclerView) getView().findViewById(R.id.rvImages);
    }

    @Override
    public MyLotInfo getLotInfo()
    {
        // Exposes the prefill argument to the base class.
        return lotInfo;
    }

    @Override
    protected void onPhotoUploadStarting()
    {
        // The dialog may have been released by onStop, so it is rebuilt and shown before the
        // message changes.
        if (lotCreatingProgressDialog == null)
        {
            lotCreatingProgressDialog = createUploadProgress();
            lotCreatingProgressDialog.show();
        }
        lotCreatingProgressDialog.setMessage("Загружается фото");
    }

    @Override
    protected void onPhotoUploadProgressChanged(int currentProgress)
    {
        if (lotCreatingProgressDialog == null)
        {
            lotCreatingProgressDialog = createUploadProgress();
            lotCreatingProgressDialog.show();
        }
        // The value goes straight into a dialog whose maximum createUploadProgress sets to images
        // × 100 + 100.
        lotCreatingProgressDialog.setProgress(currentProgress);
    }

    @Override
    protected void onAllPhotoUploadFinished()
    {
        // Last link of the chain that onPublish starts with uploadPhoto: once every photo is up,
        // the lot text is posted.
        publishLot();
    }

    /**
     * Restores the category chain by replaying each level in order with the listeners detached,
     * then schedules the remaining controls once those levels exist.
     */
    private void fillFields(MyLotInfo lotInfo)
    {
        Timber.d("fillFields() called with: lotInfo = [%s]", lotInfo);
        etTitle.setText(lotInfo.title);
        etDescr.setText(lotInfo.text);

        selectedCatId[0] = lotInfo.selectedCatId == null ? 0 : lotInfo.selectedCatId;
        selectedCatId[1] = lotInfo.selectedSubCatId == null ? 0 : lotInfo.selectedSubCatId;
        selectedCatId[2] = lotInfo.selectedTypeId == null ? 0 : lotInfo.selectedTypeId;

        // Searches from the deepest level for a saved id the database knows. For ids {5, 12, 0}:
        // level 2 is skipped because its id is 0, and category 12 becomes selectedCat; if 12 were
        // missing, 5 would be used.
        int i = selectedCatId.length - 1;
        for (; i >= 0; i--)
        {
            if (selectedCatId[i] > 0)
            {
                selectedCat = dbClient.getCategory(selectedCatId[i]);
                if (selectedCat != null)
                {
                    break;
                }
            }
        }

        Timber.d("fillFields: selectedCat %s", selectedCat);
        if (selectedCat != null)
        {

            for (Spinner spinner : spinners)
            {
                // With the listeners removed, setSelection below cannot fire onItemSelected and
                // reset the deeper levels while they are being restored.
                spinner.setOnItemSelectedListener(null);
            }
            for (i = 0; i < selectedCatId.length; i++)
            {
                // Fills level i+1 from selectedCatId[i] before the next pass selects from it; at
                // the last level it builds the custom controls for selectedCat instead.
                onCategorySelected(i);
                final AuctionCategory cat = dbClient.getCategory(selectedCatId[i]);
                if (cat == null)
                {
                    // A level whose saved id is 0 or unknown to the database is hidden rather than
                    // selected.
                    spinners[i].setVisibility(View.GONE);
                    continue;
                }
                final int selectedPos = spinnerAdapters[i].getPosition(cat);
                // The +1 skips the placeholder, and false selects without animating.
                spinners[i].setSelection(selectedPos + 1, false);
                Timber.d("fillFields: selected cat %s [%d] pos %d in spinner#%d", cat, cat.id, selectedPos, i);
            }

            for (Spinner spinner : spinners)
            {
                spinner.setOnItemSelectedListener(categorySelectedListener);
            }

        }
        // Prices, sizes, gender and condition are restored in a delayed call, after the category
        // replay above has built their controls.
        fillAdditionalControls(lotInfo);
    }

    /**
     * Posted to the UI thread 300 ms later; the size, gender and condition branches expect the
     * controls that onTypeSelected built.
     */
    @UiThread(delay = 300)
    void fillAdditionalControls(MyLotInfo lotInfo)
    {
        // Both null and -1 mean the lot had no price, so the field stays empty.
        if (lotInfo.price != null && lotInfo.price != -1)
        {
            etPrice.setText(String.valueOf(lotInfo.price));
        }
        if (showStartPrice && lotInfo.startPrice != null && lotInfo.startPrice != -1)
        {
            if (etStartPrice != null)
            {
                etStartPrice.setText(String.valueOf(lotInfo.startPrice));
            }
        }
        // The custom controls only exist once a category is known, so without one only the prices
        // are restored.
        if (selectedCat != null)
        {
            if (lotInfo.sizes != null && lotInfo.sizes.length() > 0)
            {
                // Sizes arrive comma-separated and are matched case-insensitively against each
                // checkbox tag's text: "3,5" checks the boxes tagged 3 and 5, and values with no
                // matching box are ignored.
                String[] sizeVals = lotInfo.sizes.split(",");
                FlowLayout flSizes = getSizeControl();
                Timber.d("fillAdditionalControls: flSizes.getChildCount() %s", flSizes.getChildCount());
                for (String sizeVal : sizeVals)
                {
                    for (int i = 0; i < flSizes.getChildCount(); i++)
                    {
                        CheckBox checkBox = (CheckBox) flSizes.getChildAt(i);
                        Timber.d("fillAdditionalControls: checkBox.getText() %s == %s", checkBox.getTag(), sizeVal);
                        if (sizeVal.equalsIgnoreCase(checkBox.getTag()
                                .toString()))
                        {
                            checkBox.setChecked(true);
                            break;
                        }
                    }
                }
            }
            if (lotInfo.gender != null)
            {
                // "1" maps to 1 and "4" to 2; any other text, such as the "1, 4" stored by
                // collectDraft, gives -1, and then both boxes are checked.
                final int checked = genderStringToInt(lotInfo.gender);
                Timber.d("fillAdditionalControls: checked %s", checked);
                if (checked < 0)
                {
                    ((CheckBox) getGenderControl().getChildAt(0)).setChecked(true);
                    ((CheckBox) getGenderControl().getChildAt(1)).setChecked(true);
                }
                else
                {
                    // The checkbox tags are Long keys, and findViewWithTag compares with equals,
                    // so the int is widened to a long before boxing or it would never match.
                    CheckBox checkBox = (CheckBox) getGenderControl().findViewWithTag((long) checked);
                    if (checkBox != null)
                    {
                        checkBox.setChecked(true);
                    }
                }
            }
            if (lotInfo.isNew != null && lotInfo.isNew != -1)
            {
                Timber.d("fillAdditionalControls: isNew %s", lotInfo.isNew);
                // Condition buttons are tagged 1L and 0L, so the stored value is converted to a
                // Long to match with equals.
                RadioButton radioButton = (RadioButton) getConditionRadioGroup().findViewWithTag(lotInfo.isNew.longValue());
                if (radioButton != null)
                {
                    radioButton.setChecked(true);
                }

            }
        }

    }

    /**
     * Reverses genderIntToString: "1" gives 1, "4" gives 2, and anything else gives -1, which the
     * caller reads as both genders.
     */
    private int genderStringToInt(String gender)
    {
        switch (gender)
        {
            case "1":
                return 1;
            case "4":
                return 2;
        }
        return -1;
    }

    /**
     * Draft encoding of a gender key: 1 gives "1", 2 gives "4", and any other key gives null.
     */
    private String genderIntToString(int gender)
    {
        switch (gender)
        {
            case 1:
                return "1";
            case 2:
                return "4";
        }
        return null;
    }

    /**
     * Builds a heading plus a container tagged with the title: a FlowLayout of checkboxes for
     * multichoice, or a RadioGroup of radio buttons otherwise. Each child is tagged with its Long
     * key and shows the mapped text, and children follow the map's iteration order, which the
     * LinkedHashMap callers keep as insertion order.
     */
    private void addMultiItemControls(String title, HashMap<Long, String> values, boolean multichoice)
    {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        customParams.add(title);
        TextView tvTitle = (TextView) layoutInflater.inflate(R.layout.create_lot_title, llCustomParams, false);
        tvTitle.setText(title);
        FlowLayout flowLayout = null;
        RadioGroup radioGroup = null;

        ViewGroup parent;
        if (multichoice)
        {
            flowLayout = new FlowLayout(getContext());
            flowLayout.setLayoutParams(new FlowLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            flowLayout.setOrientation(LinearLayout.HORIZONTAL);
            parent = flowLayout;
        }
        else
        {
            radioGroup = new RadioGroup(getContext());
            radioGroup.setLayoutParams(new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // More than two options stack vertically; two or fewer sit in one row and are centered
            // vertically.
            radioGroup.setOrientation(values.size() > 2 ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
            if (!(values.size() > 2))
            {
                radioGroup.setGravity(Gravity.CENTER_VERTICAL);
            }

            parent = radioGroup;
        }
        // The title tag is what getCheckedIds, the get*Control helpers and the validation lookups
        // search for.
        parent.setTag(title);
        llCustomParams.addView(tvTitle);
        llCustomParams.addView(parent);
        for (Long id : values.keySet())
        {
            if (multichoice)
            {
                CheckBox checkBox = (CheckBox) layoutInflater.inflate(R.layout.lot_multichoice_param, parent, false);
                checkBox.setTag(id);
                checkBox.setText(values.get(id));
                parent.addView(checkBox);
            }
            else
            {
                RadioButton radioButton = (RadioButton) layoutInflater.inflate(R.layout.lot_singlechoice_param, parent, false);
                radioButton.setTag(id);
                radioButton.setText(values.get(id));
                radioGroup.addView(radioButton);
            }
        }
    }

    /**
     * Returns the Long tags of the checked children of the titled container, in child order: null
     * when no such container exists, an empty list when nothing is checked.
     */
    private List<Long> getCheckedIds(String title)
    {
        Timber.d("getCheckedIds: search %s from %s", title, customParams);
        ArrayList<Long> values = new ArrayList<>();
        ViewGroup vg = (ViewGroup) getView().findViewById(R.id.llCreateLotCustomParams).findViewWithTag(title);
        if (vg == null)
        {
            return null;
        }
        for (int i = 0; i < vg.getChildCount(); i++)
        {
            CompoundButton checkable = (CompoundButton) vg.getChildAt(i);
            if (checkable.isChecked())
            {
                values.add((Long) checkable.getTag());
            }
        }
        return values;
    }

    /**
     * Scales progress at 100 per image plus 100 for the lot text: with 3 images the maximum is
     * 400, and publishLot moves through 300 and 320 to 400. The abort button only posts
     * EventCancelUpload(true) on the default EventBus, for whichever subscriber handles it.
     */
    private ProgressDialog createUploadProgress()
    {
        Timber.d("createUploadProgress: ");
        ProgressDialog dialog = Dialogs.createProgressDialog(getContext(), "Создаётся лот");
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Прервать", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                EventBus.getDefault().post(new EventCancelUpload(true));
            }
        });
        dialog.setMax(getImagesCount() * 100 + 100);

        // The next photo number is the uploaded count plus one; once every photo is up, the
        // message switches to the text stage.
        if (getImagesCount() != getUploadedPhotosCount())
        {
            dialog.setMessage("Загружается фото #" + (getUploadedPhotosCount() + 1));
        }
        else
        {
            dialog.setMessage("Загружается текст лота");
        }
        return dialog;
    }

    @Override
    public void onStop()
    {
        // The dialog is dropped together with the field, so later upload or publish steps build a
        // fresh one.
        if (lotCreatingProgressDialog != null)
        {
            lotCreatingProgressDialog.dismiss();
            lotCreatingProgressDialog = null;
        }
        super.onStop();
    }

    /**
     * Replaces the adapter's rows with the children of parentId and returns how many there are; a
     * count of 0 tells onCategorySelected the chain ends at this level.
     */
    private int fillSpinnerAdapter(long parentId, CategorySpinnerAdapter adapter)
    {
        adapter.clear();
        List<AuctionCategory> vals = dbClient.getCategorySubcats(parentId);
        adapter.addAll(vals);

        return vals.size();
    }

    /**
     * Cascades one level down. For the last level, or a level with no children, the selection is
     * treated as the final type and the custom controls are built. Otherwise the next spinner is
     * filled, shown and set to its placeholder, and every level below it is hidden; e.g. picking a
     * category with subcategories shows level 1 and hides level 2.
     */
    private void onCategorySelected(int index)
    {
        Timber.d("onCategorySelected: %d", index);

        if (index == spinners.length - 1)
        {
            onTypeSelected(selectedCat);
        }
        else
        {
            int subCatsCount = fillSpinnerAdapter(selectedCatId[index], spinnerAdapters[index + 1]);
            if (subCatsCount != 0)
            {
                spinners[index + 1].setVisibility(View.VISIBLE);
                spinners[index + 1].setSelection(0, false);
                for (int i = index + 2; i < spinners.length; i++)
                {
                    spinners[i].setVisibility(View.GONE);
                }
            }
            else
            {
                // When there are no children, every deeper id is zeroed and its spinner hidden; a
                // childless top category gives selectedCatId {id, 0, 0}.
                for (int i = index + 1; i < selectedCatId.length; i++)
                {
                    Timber.d("onCategorySelected: nulled id # %d", i);
                    selectedCatId[i] = 0;
                    spinners[i].setVisibility(View.GONE);
                }
                onTypeSelected(selectedCat);
            }
        }
    }

    /**
     * REUSE runs the body at once when already on the UI thread and posts it otherwise; the custom
     * controls are rebuilt from scratch for the chosen category's flags, in the order gender,
     * condition, sizes.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void onTypeSelected(AuctionCategory selected)
    {
        Timber.d("onTypeSelected() called with: selected = [%s] %d", selected, selected.id);
        selectedCat = selected;

        llCustomParams.removeAllViews();
        customParams.clear();
        if (selected.hasGenderOption)
        {
            addGenderControls();
        }
        if (selected.hasNewOption)
        {
            addConditionControls();
        }
        if (selected.sizesKey != null && selected.sizesKey.length() > 0)
        {
            // Sizes come from the database by sizesKey; the map keeps their order, and two sizes
            // with the same value collapse into one entry holding the later name.
            List<AuctionSize> sizes = dbClient.getSizes(selected.sizesKey);
            LinkedHashMap<Long, String> longStringHashMap = new LinkedHashMap<>(sizes.size());
            for (AuctionSize size : sizes)
            {
                longStringHashMap.put(size.value, size.name);
            }
            addMultiItemControls(TAG_SIZES, longStringHashMap, true);
        }
    }

    private void addConditionControls()
    {
        // Single-choice group keyed 1 and 0; publishLot sends the chosen key as the condition, and
        // collectDraft stores it as isNew.
        HashMap<Long, String> values = new LinkedHashMap<>(2);
        values.put(1L, "Новое");
        values.put(0L, "Б/у");

        addMultiItemControls(TAG_CONDITION, values, false);
    }

    private FlowLayout getSizeControl()
    {
        // Like the other two lookups, this returns null when the category built no such control.
        return (FlowLayout) getView().findViewById(R.id.llCreateLotCustomParams).findViewWithTag(TAG_SIZES);
    }

    private RadioGroup getConditionRadioGroup()
    {
        return (RadioGroup) getView().findViewById(R.id.llCreateLotCustomParams).findViewWithTag(TAG_CONDITION);
    }

    private FlowLayout getGenderControl()
    {
        return (FlowLayout) getView().findViewById(R.id.llCreateLotCustomParams).findViewWithTag(TAG_GENDER);
    }

    private void addGenderControls()
    {
        // Multichoice keys 1 and 2; publishLot turns exactly one checked key into a single gender
        // and any other count into ALL.
        HashMap<Long, String> values = new LinkedHashMap<>(2);
        values.put(1L, "Мальчику");
        values.put(2L, "Девочке");

        addMultiItemControls(TAG_GENDER, values, true);
    }

    /**
     * Shows the price spinner and resets the publish label, since no option's commission applies
     * until the new list arrives; the subscription is dropped when the fragment is destroyed.
     */
    private void requestAuctionPrice(int userPrice, int startPrice)
    {
        getView().findViewById(R.id.priceProgress).setVisibility(View.VISIBLE);
        bPublish.setText("Опубликовать");
        apiClient.get()
                .getAuctionType(userPrice, startPrice)
                .compose(bindUntilDestroyEvent().forSingle())
                .subscribe(new SingleTerminateSubscriber<GenericAnswer<AuctionTypeData>>()
                {
                    @Override
                    public void doOnTerminate()
                    {
                        // Hides the spinner whether the request succeeded or failed.
                        getView().findViewById(R.id.priceProgress).setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void doOnError(Throwable thr)
                    {
                        BasicError error = NetworkErrorHandler.getFirstError(thr);
                        // A failed request always clears the option list before any error is
                        // shown.
                        showAuctionType(null);
                        if (error != null)
                        {
                            // For error code 1039 the server message is shown as a toast along
                            // with the add-funds button; other API errors go to the host's
                            // showError.
                            if (error.code == 1039)
                            {
                                Toast.makeText(getContext(), error.message, Toast.LENGTH_LONG).show();
                                bAddFunds.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                ((Interfaces.NetworkErrorDisplayActivity) getActivity()).showError(error.message, error.code);
                            }
                        }
                        else if (getActivity() instanceof Interfaces.NetworkErrorDisplayActivity)
                        {
                            ((Interfaces.NetworkErrorDisplayActivity) getActivity()).onError(thr);
                        }
                    }

                    @Override
                    public void doOnSuccess(GenericAnswer<AuctionTypeData> value)
                    {
                        // The returned steps replace the current option list.
                        showAuctionType(value.getData().types);
                    }
                });
    }

    /**
     * Rebuilds the option list from scratch: it returns quietly when detached or without views,
     * and for null types leaves the list empty with add-funds hidden. Each step becomes a radio
     * button tagged with the step itself.
     */
    private void showAuctionType(AuctionType types)
    {
        Log.d(TAG, "showAuctionType() called with: types = [" + types + "]");
        if (!isAdded())
        {
            return;
        }
        if (rgPriceType == null)
        {
            return;
        }
        if (getActivity() == null)
        {
            return;
        }
        rgPriceType.removeAllViews();
        bAddFunds.setVisibility(View.GONE);
        if (types != null)
        {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            boolean showAddFunds = false;
            for (AuctionTypeStep step : types.steps)
            {
                RadioButton radioButton = (RadioButton) layoutInflater.inflate(R.layout.lot_singlechoice_param, rgPriceType, false);
                radioButton.setTag(step);
                // A step of 0 omits the bid increment from the label; otherwise both the start
                // price and the increment are shown.
                if (step.step == 0)
                {
                    radioButton.setText(String.format(Locale.getDefault(), "Стартовая цена %1$d грн\nСтоимость размещения %2$s грн", step.start, comissionNF.format(step.commission)));
                }
                else
                {
                    radioButton.setText(String.format(Locale.getDefault(), "Стартовая цена %1$d грн, шаг ставки %2$d грн\nСтоимость размещения %3$s грн", step.start, step.step, comissionNF.format(step.commission)));
                }
                radioButton.setEnabled(step.active);
                if (!step.active)
                {
                    showAddFunds = true;
                    // Appends the step's message on a new line and colors it: with a 40-character
                    // label and a 10-character message the text becomes 51 characters and the
                    // range 40 to 51 covers the newline and the message.
                    TextUtils.setColor(radioButton, String.format("%s\n%s", radioButton.getText(), step.message), radioButton.getText().length(), step.message.length() + radioButton.getText().length() + 1, Color.parseColor("#ff6633"));
                }
                radioButton.setOnCheckedChangeListener(checkedChangeListener);
                rgPriceType.addView(radioButton);
            }
            // Add-funds stays visible while at least one step is inactive.
            bAddFunds.setVisibility(showAddFunds ? View.VISIBLE : View.GONE);
        }
    }

    @Click(R.id.bAddFunds)
    void showAddFundsDialog()
    {
        ((CreateLotActivity) getActivity()).showAddFundsDialog();
    }

    /**
     * Debounces price typing: each edit cancels the pending request and posts a new one one second
     * out, so typing 1, 12, 120 quickly sends a single request for 120.
     */
    void afterPriceEntered()
    {
        Timber.d("afterPriceEntered: ");
        priceEnterHandler.removeCallbacks(requestAuctionTypeTask);
        priceEnterHandler.postDelayed(requestAuctionTypeTask, 1000L);
    }

    /**
     * Requires selectedCat to be set. The dialog is built again when onStop dropped it.
     */
    private void publishLot()
    {
        if (lotCreatingProgressDialog == null)
        {
            lotCreatingProgressDialog = createUploadProgress();
            lotCreatingProgressDialog.show();
        }
        lotCreatingProgressDialog.setMessage("Загружается текст лота");
        // The photo part counts as done here: with 2 images the maximum is 300 and progress jumps
        // to 200.
        lotCreatingProgressDialog.setProgress(lotCreatingProgressDialog.getMax() - 100);
        // Delivery is always sent as "all" from this form.
        String delivery = "all";
        AuctionItemData.AuctionGender gender = null;
        // One checked key gives MALE for 1 or FEMALE for 2; zero or two checked keys give ALL;
        // with no gender container, gender stays null.
        if (selectedCat.hasGenderOption)
        {
            final List<Long> genderCheckedIds = getCheckedIds(TAG_GENDER);
            if (genderCheckedIds != null)
            {
                if (genderCheckedIds.size() == 1)
                {
                    if (genderCheckedIds.get(0) == 1)
                    {
                        gender = AuctionItemData.AuctionGender.MALE;
                    }
                    else if (genderCheckedIds.get(0) == 2)
                    {
                        gender = AuctionItemData.AuctionGender.FEMALE;
                    }
                }
                else
                {
                    gender = AuctionItemData.AuctionGender.ALL;
                }
            }
        }
        Integer condition = null;
        if (selectedCat.hasNewOption)
        {
            // A radio group has at most one checked child, so the first key is the condition, 1 or
            // 0.
            final List<Long> tagIds = getCheckedIds(TAG_CONDITION);
            if (tagIds != null && tagIds.size() > 0)
            {
                condition = tagIds.get(0).intValue();
            }
        }
        // Checked size keys are joined with commas and no spaces, e.g. [3, 5, 7] gives "3,5,7";
        // none checked gives an empty string.
        StringBuilder sizesStringBuilder = new StringBuilder();
        if (selectedCat.sizesKey != null && selectedCat.sizesKey.length() > 0)
        {
            final List<Long> sizes = getCheckedIds(TAG_SIZES);
            if (sizes != null)
            {
                for (int i = 0; i < sizes.size(); i++)
                {
                    sizesStringBuilder.append(sizes.get(i));
                    if (i + 1 < sizes.size())
                    {
                        sizesStringBuilder.append(",");
                    }
                }

            }
        }


        lotCreatingProgressDialog.setProgress(lotCreatingProgressDialog.getMax() - 80);
        Timber.d("onPublish: %s %s %s %s %s %s %s %s %s %s %s %s %s", etTitle.getText()
                .toString()
                .trim(), Integer.parseInt(etPrice.getText()
                .toString()
                .trim()), gender, etDescr.getText()
                .toString()
                .trim(), getWebImagesNamesString(), selectedCat.sizesKey, sizesStringBuilder.toString(), selectedCatId[0], selectedCatId[1], selectedCatId[2], checkedTypeKey, condition, delivery);

        Timber.d("publishLot: lot id %s", (lotInfo == null ? null : lotInfo.id));
        // The lot id is sent only when lotInfo was given, and the start price is 0 when its field
        // is not in use.
        apiClient.get()
                .postLot((lotInfo == null ? null : lotInfo.id), etTitle.getText()
                        .toString()
                        .trim(), Integer.parseInt(etPrice.getText()
                        .toString()
                        .trim()), (showStartPrice ? Integer.parseInt(etStartPrice.getText()
                        .toString()
                        .trim()) : 0), gender, etDescr.getText()
                        .toString()
                        .trim(), getWebImagesNamesString(), selectedCat.sizesKey, sizesStringBuilder.toString(), selectedCatId[0], selectedCatId[1], selectedCatId[2], String.valueOf(checkedTypeKey), condition, delivery)
                .compose(bindUntilDestroyEvent().forSingle())
                .subscribe(new SingleTerminateSubscriber<GenericAnswer<AuctionItemData>>()
                {
                    @Override
                    public void doOnTerminate()
                    {
                        super.doOnTerminate();
                    }

                    @Override
                    public void doOnError(Throwable error)
                    {
                        // The dialog is dismissed but the field keeps it, so the next onPublish
                        // shows that same dialog again.
                        if (lotCreatingProgressDialog != null)
                        {
                            lotCreatingProgressDialog.dismiss();
                        }
                        ((CreateLotActivity) getActivity()).onError(error);
                        ((CreateLotActivity) getActivity()).finishActivityAfterDialogClose = false;
                    }

                    @Override
                    public void doOnSuccess(GenericAnswer<AuctionItemData> value)
                    {
                        if (lotCreatingProgressDialog != null)
                        {
                            // Fills the bar before leaving the screen.
                            lotCreatingProgressDialog.setProgress(lotCreatingProgressDialog.getMax());
                        }
                        if (getActivity() != null)
                        {
                            // As after back and "Да": the save on pause then clears instead.
                            ((CreateLotActivity) getActivity()).exitConfirmed = true;
                            ((CreateLotActivity) getActivity()).deleteDraft();
                        }
                        // Records whether the published lot came from a lotInfo argument.
                        Analytics.onLotPublished(lotInfo != null);
                        Toast.makeText(getContext(), "Успешно создан", Toast.LENGTH_LONG)
                                .show();
                        // Opens the main activity with extras to show and refresh the user's lots;
                        // CLEAR_TOP with SINGLE_TOP reuses an existing instance and closes the
                        // activities above it, then this activity finishes.
                        MainActivity_.intent(CreateLotFragment.this)
                                .showMyLotExtra(true)
                                .refreshMyLotExtra(true)
                                .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                .start();
                        getActivity().finish();
                    }
                });

    }

    /**
     * elapsedRealtime of the last publish tap that got through the guard; 0 until then.
     */
    long lastCkickedTime = 0;

    /**
     * Publish entry point: after the tap guard and validation it shows the dialog, then either
     * starts the next photo upload, with publishLot called later from onAllPhotoUploadFinished, or
     * posts right away when every photo is already up.
     */
    @Click(R.id.bPublish)
    void onPublish()
    {
        // ignore repeated taps within 3 seconds
        if (SystemClock.elapsedRealtime() - lastCkickedTime < 3000)
        {
            return;
        }
        // The time is recorded before validation, so a tap that fails validation also blocks the
        // next three seconds.
        lastCkickedTime = SystemClock.elapsedRealtime();
        if (!isInputValid())
        {
            Toast.makeText(getContext(), "Не все поля заполены", Toast.LENGTH_SHORT)
                    .show();

            return;
        }

        if (lotCreatingProgressDialog == null)
        {
            lotCreatingProgressDialog = createUploadProgress();
        }
        lotCreatingProgressDialog.show();

        if (getImagesCount() != getUploadedPhotosCount())
        {
            uploadPhoto(getNextFileToUpload());
        }
        else
        {
            publishLot();
        }
    }

    /**
     * Every check runs, because each result is combined with a non-short-circuit &, so every
     * faulty field is marked at once; then the screen scrolls to the first problem in this order:
     * title, images, categories, custom groups, description or price, placement option.
     */
    boolean isInputValid()
    {
        // Trimming first means the emptiness checks and the later parseInt calls see the trimmed
        // text.
        trimIfTrimmable(etTitle, etPrice, etDescr, etStartPrice);
        boolean fieldsPopulated = TextUtils.checkvalueAndDisplayError(etTitle, TextUtils.VALUE_TYPE_NOT_EMPTY);
        fieldsPopulated = fieldsPopulated & TextUtils.checkvalueAndDisplayError(etPrice, TextUtils.VALUE_TYPE_NOT_EMPTY, "Введите цену");
        fieldsPopulated = fieldsPopulated & TextUtils.checkvalueAndDisplayError(etDescr, TextUtils.VALUE_TYPE_NOT_EMPTY);
        if (showStartPrice)
        {
            fieldsPopulated = fieldsPopulated & TextUtils.checkvalueAndDisplayError(etStartPrice, TextUtils.VALUE_TYPE_NOT_EMPTY, "Введите стартовую цену");
        }
        // A hidden spinner counts as selected, so levels removed by the cascade never block
        // publishing.
        boolean spinnersChecked = checkIsSelectedAndShowError(sCategory) & checkIsSelectedAndShowError(sSubCategory) & checkIsSelectedAndShowError(sType);
        boolean valsChecked = true;
        for (String customParam : customParams)
        {
            // Size and gender groups may stay empty; every other group, such as the condition,
            // needs a choice.
            if (!customParam.equals(TAG_SIZES) && !customParam.equals(TAG_GENDER))
            {
                valsChecked = valsChecked & checkIsSelectedAndShowError(customParam);
            }
        }

        final boolean imagesAdded = getImagesCount() > 0;
        if (!imagesAdded)
        {
            Toast.makeText(getContext(), "Добавьте фото", Toast.LENGTH_LONG).show();
        }
        // rgPriceType goes through the RadioGroup branch, so it needs a checked option.
        boolean typeSelected = checkIsSelectedAndShowError(rgPriceType);

        if (!TextUtils.checkValue(etTitle, TextUtils.VALUE_TYPE_NOT_EMPTY))
        {
            ensureViewIsVisible(etTitle);
        }
        else if (!imagesAdded)
        {
            ensureViewIsVisible(getRvImages());
        }
        else if (!spinnersChecked)
        {
            ensureViewIsVisible(sCategory);
        }
        else if (!valsChecked)
        {
            ensureViewIsVisible(llCustomParams);
        }
        else if (!fieldsPopulated)
        {
            if (!TextUtils.checkValue(etDescr, TextUtils.VALUE_TYPE_NOT_EMPTY))
            {
                ensureViewIsVisible(etDescr);
            }
            else if (!TextUtils.checkValue(etPrice, TextUtils.VALUE_TYPE_NOT_EMPTY))
            {
                ensureViewIsVisible(etPrice);
            }
        }
        else if (!typeSelected)
        {
            ensureViewIsVisible(rgPriceType);
        }
        if (!(valsChecked && fieldsPopulated && spinnersChecked && typeSelected && imagesAdded))
        {
            Timber.e("isInputValid: not valid: valsChecked %b, fieldsPopulated %b, spinnersChecked %b, typeSelected %b, imagesAdded %b", valsChecked, fieldsPopulated, spinnersChecked, typeSelected, imagesAdded);
            return false;
        }
        else
        {
            return true;
        }
    }

    private void ensureViewIsVisible(final View view)
    {
        // The scroll waits 100 ms, and getTop is relative to the view's own parent.
        svParent.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                Log.d(TAG, "run: scroll to " + view.getTop());
                svParent.smoothScrollTo(0, view.getTop());
            }
        }, 100);
    }

    /**
     * A RadioGroup is selected when it reports a checked id; any other group is selected when any
     * child, each of which must be Checkable, is checked, so an empty group is not selected.
     */
    private boolean checkIsSelected(ViewGroup viewGroup)
    {
        boolean checked = false;
        if (viewGroup instanceof RadioGroup)
        {
            checked = ((RadioGroup) viewGroup).getCheckedRadioButtonId() != -1;
        }
        else
        {
            for (int i = 0; !checked && viewGroup.getChildCount() > i; i++)
            {
                checked = ((Checkable) viewGroup.getChildAt(i)).isChecked();
            }
        }
        return checked;
    }

    private boolean checkIsSelected(Spinner spinner)
    {
        // A spinner without an adapter counts as selected; otherwise the selected id must not be
        // -1.
        return spinner.getAdapter() == null || spinner.getSelectedItemId() != -1;
    }

    private boolean checkIsSelectedAndShowError(Spinner spinner)
    {
        boolean checked;
        // Hidden spinners always pass; visible ones recolor their placeholder gray when selected
        // and red when not.
        if (spinner.getVisibility() != View.VISIBLE)
        {
            checked = true;
        }
        else
        {
            checked = checkIsSelected(spinner);
            if (checked)
            {
                ((CategoryNothingSelectedWrapAdapter) spinner.getAdapter()).setNotSelectedColor(Color.parseColor("#737374"));
            }
            else
            {
                ((CategoryNothingSelectedWrapAdapter) spinner.getAdapter()).setNotSelectedColor(Color.RED);
            }
        }
        return checked;
    }

    private boolean checkIsSelectedAndShowError(String tag)
    {
        // Looks the group up by the title tag that addMultiItemControls set.
        return checkIsSelectedAndShowError((ViewGroup) llCustomParams.findViewWithTag(tag));
    }

    private boolean checkIsSelectedAndShowError(ViewGroup viewGroup)
    {
        // Sets or clears the warning background. For a RadioGroup it also adds a one-shot listener
        // that clears the background on the first check and then removes itself; checkbox groups
        // keep the mark until the next validation.
        boolean checked = checkIsSelected(viewGroup);
        if (checked)
        {
            viewGroup.setBackgroundResource(0);
        }
        else
        {
            viewGroup.setBackgroundResource(R.drawable.create_lot_not_checked_bg);
        }
        if (viewGroup instanceof RadioGroup)
            ((RadioGroup) viewGroup).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i)
                {
                    if (radioGroup.getCheckedRadioButtonId() != -1)
                    {
                        radioGroup.setBackgroundResource(0);
                        radioGroup.setOnCheckedChangeListener(null);
                    }
                }
            });
        return checked;
    }

    private void trimIfTrimmable(EditText editText)
    {
        // setText on a price field fires priceChangedWatcher and schedules a new option request,
        // so the text is only rewritten when TextUtils.isTrimable reports it.
        if (TextUtils.isTrimable(editText.getText()
                .toString()))
        {
            editText.setText(editText.getText()
                    .toString()
                    .trim());
        }
    }

    private void trimIfTrimmable(EditText... editTexts)
    {
        for (EditText editText : editTexts)
        {
            trimIfTrimmable(editText);
        }
    }

    /**
     * Snapshots the form as a MyLotInfo draft without validating it: custom values only when a
     * category is known, empty fields as null, the id 0 for a new lot, and gender in the text form
     * that fillAdditionalControls reads back.
     */
    MyLotInfo collectDraft()
    {
        MyLotInfo draft = new MyLotInfo();
        String gender = null;
        Integer condition = null;
        StringBuilder sizesStringBuilder = null;
        if (selectedCat != null)
        {
            if (selectedCat.hasGenderOption)
            {
                final List<Long> genderCheckedIds = getCheckedIds(TAG_GENDER);
                if (genderCheckedIds != null)
                {
                    if (genderCheckedIds.size() == 1)
                    {
                        // A single checked key is encoded by genderIntToString, so only key 2
                        // gives "4".
                        gender = genderIntToString(genderCheckedIds.get(0).intValue());
                    }
                    else if (genderCheckedIds.size() == 2)
                    {
                        // Both keys give "1, 4", which genderStringToInt turns into -1, so a
                        // restored draft checks both boxes.
                        gender = "1, 4";
                    }
                }
            }
            if (selectedCat.hasNewOption)
            {
                final List<Long> checkedIDS = getCheckedIds(TAG_CONDITION);
                if (checkedIDS != null && checkedIDS.size() > 0)
                {
                    condition = getCheckedIds(TAG_CONDITION).get(0).intValue();
                }
            }
            sizesStringBuilder = new StringBuilder();
            if (selectedCat.sizesKey != null && selectedCat.sizesKey.length() > 0)
            {
                final List<Long> sizes = getCheckedIds(TAG_SIZES);
                if (sizes != null)
                {
                    for (int i = 0; i < sizes.size(); i++)
                    {
                        sizesStringBuilder.append(sizes.get(i));
                        if (i + 1 < sizes.size())
                        {
                            sizesStringBuilder.append(",");
                        }
                    }
                }
            }
        }
        draft.id = lotInfo == null ? 0 : lotInfo.id;
        draft.title = getTrimmedTextIfNotEmpty(etTitle);
        // An empty field gives null rather than a parse of empty text.
        draft.price = etPrice.length() > 0 ? Integer.parseInt(getTrimmedTextIfNotEmpty(etPrice)) : null;
        if (etStartPrice != null && showStartPrice)
        {
            // The start price is only set when the field is in use; otherwise it keeps MyLotInfo's
            // default.
            draft.startPrice = etStartPrice.length() > 0 ? Integer.parseInt(getTrimmedTextIfNotEmpty(etStartPrice)) : null;
        }
        draft.gender = gender;
        draft.text = getTrimmedTextIfNotEmpty(etDescr);
        draft.sizesKey = selectedCat == null ? null : selectedCat.sizesKey;
        draft.sizes = sizesStringBuilder == null ? null : sizesStringBuilder.toString();
        draft.selectedCatId = selectedCatId[0];
        draft.selectedSubCatId = selectedCatId[1];
        draft.selectedTypeId = selectedCatId[2];
        draft.isNew = condition;
        // The base class supplies the local paths, the web URLs and the names string of the
        // images.
        draft.imagePaths = getLocalImagesPaths();
        draft.imageUrls = getWeblImagesUrls();
        draft.imagesNames = getWebImagesNamesString();
        Timber.d("collectDraft: %s", draft);
        return draft;
    }

    static String getTrimmedTextIfNotEmpty(EditText editText)
    {
        // Null only for an empty field; whitespace-only text has a length above 0, so "  " gives
        // "".
        return editText.length() > 0 ? editText.getText().toString().trim() : null;
    }

    @Override
    public void onPause()
    {
        Timber.d("onPause: ");
        ((CreateLotActivity) getActivity()).saveDraft(collectDraft());
        super.onPause();
    }

    /**
     * ArrayAdapter labels each row with the category's toString, using the standard platform
     * spinner layouts.
     */
    public static class CategorySpinnerAdapter extends ArrayAdapter<AuctionCategory>
    {

        CategorySpinnerAdapter(Context context)
        {
            super(context, android.R.layout.simple_spinner_item);
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }

        @Override
        public long getItemId(int position)
        {
            // Reporting the category id lets the spinner's item id stand for the category rather
            // than its position.
            return getItem(position).id;
        }
    }

}
