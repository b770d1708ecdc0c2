/*
 * Concrete fragment for the lot creation form. It reads the balance, the start-price switch and an
 * optional existing lot from its arguments, injects the database and API clients, restores saved
 * form state, binds the form views and routes button clicks to CreateLotFragment's handlers.
 * onCreate swaps in its own view-change notifier around init_ and restores the previous one
 * afterwards. When the view is created, the notifier calls onViewChanged, which binds every view
 * and sets the listeners, and only then runs initImageUploadViews and initViews. Event handlers
 * and form updates are moved onto the main thread, some after a fixed delay, and the nested
 * builder stores the three arguments under the keys that injectFragmentArguments_ reads.
 */
package com.brirolor.auction.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brirolor.auction.R;
import com.brirolor.auction.bus.EventLotPhotoUploaded;
import com.brirolor.auction.bus.EventSendingProgress;
import com.brirolor.auction.db.KlumbaDBClient_;
import com.brirolor.auction.network.KlumbaApiClient_;
import com.brirolor.auction.network.model.AuctionCategory;
import com.brirolor.auction.network.model.MyLotInfo;

import java.io.File;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CreateLotFragment_ extends CreateLotFragment implements HasViews, OnViewChangedListener {
    /**
     * Argument keys; the builder and injectFragmentArguments_ use the same strings as literals.
     */
    public static final String BALANCE_ARG = "balance";
    public static final String LOT_INFO_ARG = "lotInfo";
    public static final String SHOW_START_PRICE_ARG = "showStartPrice";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Replaced for init_ and the base onCreate so the listener registration in init_ targets
        // this fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        this.init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null while no view exists.
        return this.contentView_ == null?null:this.contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if(this.contentView_ == null) {
            // Inflated only when the base onCreateView returned no view.
            this.contentView_ = inflater.inflate(R.layout.create_lot_fragment, container, false);
        }

        return this.contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.contentView_ = null;
        // Every bound view is cleared when the view is destroyed so the fragment keeps no
        // reference to the old hierarchy; onViewChanged binds them again.
        this.sCategory = null;
        this.sSubCategory = null;
        this.sType = null;
        this.llCustomParams = null;
        this.etTitle = null;
        this.etPrice = null;
        this.etStartPrice = null;
        this.etDescr = null;
        this.tvAuctionRules = null;
        this.rgPriceType = null;
        this.bPublish = null;
        this.svParent = null;
        this.llContent = null;
        this.bAddFunds = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are applied first, then the clients, then the saved state, all before the base
        // onCreate runs.
        this.injectFragmentArguments_();
        this.dbClient = KlumbaDBClient_.getInstance_(this.getActivity());
        this.apiClient = KlumbaApiClient_.getInstance_(this.getActivity());
        this.restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static CreateLotFragment_.FragmentBuilder_ builder() {
        return new CreateLotFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.sCategory = (Spinner)hasViews.findViewById(R.id.sCategory);
        this.sSubCategory = (Spinner)hasViews.findViewById(R.id.sSubCategory);
        this.sType = (Spinner)hasViews.findViewById(R.id.sType);
        this.llCustomParams = (LinearLayout)hasViews.findViewById(R.id.llCreateLotCustomParams);
        this.etTitle = (EditText)hasViews.findViewById(R.id.etTitle);
        this.etPrice = (EditText)hasViews.findViewById(R.id.etPrice);
        this.etStartPrice = (EditText)hasViews.findViewById(R.id.etStartPrice);
        this.etDescr = (EditText)hasViews.findViewById(R.id.etDescr);
        this.tvAuctionRules = (TextView)hasViews.findViewById(R.id.tvAuctionRules);
        this.rgPriceType = (RadioGroup)hasViews.findViewById(R.id.rgPriceType);
        this.bPublish = (Button)hasViews.findViewById(R.id.bPublish);
        this.svParent = (ScrollView)hasViews.findViewById(R.id.svParent);
        this.llContent = (LinearLayout)hasViews.findViewById(R.id.llCreateLotContent);
        this.bAddFunds = (Button)hasViews.findViewById(R.id.bAddFunds);
        // The add-photo button is not kept in a field; only its click listener is set.
        View view_bAddPhoto = hasViews.findViewById(R.id.bAddPhoto);
        // Each listener is attached only if its view exists in the layout, so a missing id leaves
        // that action unbound instead of failing.
        if(view_bAddPhoto != null) {
            view_bAddPhoto.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    CreateLotFragment_.this.showPhotoChooser();
                }
            });
        }

        if(this.bAddFunds != null) {
            this.bAddFunds.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    CreateLotFragment_.this.showAddFundsDialog();
                }
            });
        }

        if(this.bPublish != null) {
            this.bPublish.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    CreateLotFragment_.this.onPublish();
                }
            });
        }

        // Runs after every field is bound, so both init methods can use any of the views above;
        // the upload views are set up first.
        this.initImageUploadViews();
        this.initViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = this.getArguments();
        if(args_ != null) {
            // A missing key leaves the field at its current value instead of resetting it.
            if(args_.containsKey("balance")) {
                this.balance = args_.getString("balance");
            }

            if(args_.containsKey("showStartPrice")) {
                this.showStartPrice = args_.getBoolean("showStartPrice");
            }

            if(args_.containsKey("lotInfo")) {
                this.lotInfo = (MyLotInfo)args_.getParcelable("lotInfo");
            }
        }

    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        // Saves the images, the chosen category and its ids, the custom parameters and the checked
        // type; restoreSavedInstanceState_ reads back the same five keys.
        super.onSaveInstanceState(out);
        out.putParcelableArrayList("images", this.images);
        out.putParcelable("selectedCat", this.selectedCat);
        out.putLongArray("selectedCatId", this.selectedCatId);
        out.putStringArrayList("customParams", this.customParams);
        out.putSerializable("checkedTypeKey", this.checkedTypeKey);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            this.images = savedInstanceState.getParcelableArrayList("images");
            this.selectedCat = (AuctionCategory)savedInstanceState.getParcelable("selectedCat");
            this.selectedCatId = savedInstanceState.getLongArray("selectedCatId");
            this.customParams = savedInstanceState.getStringArrayList("customParams");
            // checkedTypeKey is a Long stored as Serializable, so a null value comes back as null.
            this.checkedTypeKey = (Long)savedInstanceState.getSerializable("checkedTypeKey");
        }

    }

    protected void photoAdded(@NonNull final File compressFile) {
        // Runs the base photoAdded on the main thread 200 ms later instead of at once.
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                CreateLotFragment_.super.photoAdded(compressFile);
            }
        }, 200L);
    }

    public void onEvent(final EventSendingProgress event) {
        // On the main thread the event is handled directly; from any other thread it is posted
        // there with no delay. The photo-uploaded handler and onTypeSelected follow the same
        // pattern.
        if(Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onEvent(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                public void run() {
                    CreateLotFragment_.super.onEvent(event);
                }
            }, 0L);
        }

    }

    public void onEvent(final EventLotPhotoUploaded event) {
        if(Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onEvent(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                public void run() {
                    CreateLotFragment_.super.onEvent(event);
                }
            }, 0L);
        }

    }

    void fillAdditionalControls(final MyLotInfo lotInfo) {
        // Fills the extra controls from the given lot on the main thread 300 ms later.
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                CreateLotFragment_.super.fillAdditionalControls(lotInfo);
            }
        }, 300L);
    }

    void onTypeSelected(final AuctionCategory selected) {
        if(Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onTypeSelected(selected);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                public void run() {
                    CreateLotFragment_.super.onTypeSelected(selected);
                }
            }, 0L);
        }

    }

    public static class FragmentBuilder_ extends FragmentBuilder<CreateLotFragment_.FragmentBuilder_, CreateLotFragment> {
        public FragmentBuilder_() {
        }

        public CreateLotFragment build() {
            CreateLotFragment_ fragment_ = new CreateLotFragment_();
            // The builder's collected arguments become the fragment's arguments, which init_ reads
            // during onCreate.
            fragment_.setArguments(this.args);
            return fragment_;
        }

        /**
         * Each setter stores one argument and returns the builder so calls can be chained.
         */
        public CreateLotFragment_.FragmentBuilder_ balance(String balance) {
            this.args.putString("balance", balance);
            return this;
        }

        public CreateLotFragment_.FragmentBuilder_ showStartPrice(boolean showStartPrice) {
            this.args.putBoolean("showStartPrice", showStartPrice);
            return this;
        }

        public CreateLotFragment_.FragmentBuilder_ lotInfo(MyLotInfo lotInfo) {
            this.args.putParcelable("lotInfo", lotInfo);
            return this;
        }
    }
}
