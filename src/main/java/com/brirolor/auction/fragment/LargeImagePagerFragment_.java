/*
 * Subclass of the image pager fragment that binds its views, click handlers and arguments to the
 * fragment lifecycle. onCreate registers this object with a notifier, copies the four arguments
 * from the Bundle into inherited fields and restores waitingPermissionUrl. onCreateView inflates
 * the layout if the parent returns no view. onViewCreated then fires onViewChanged, which looks up
 * the slider, indicator, share and back views and finally calls init(). The nested builder stores
 * the same four argument keys in a Bundle and attaches it to a new instance, so values set through
 * it reach the fields in onCreate.
 */
package com.brirolor.auction.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.brirolor.auction.R;
import com.brirolor.auction.network.model.LotImage;

import java.util.ArrayList;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LargeImagePagerFragment_
    extends com.brirolor.auction.fragment.LargeImagePagerFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * These keys are used by both the builder setters and injectFragmentArguments_, so a key must
     * be the same in both places.
     */
    public final static String LOT_IMAGES_ARG = "lotImages";
    public final static String IMAGE_URL_ARG = "imageUrl";
    public final static String SHOW_BACK_BUTTON_ARG = "showBackButton";
    public final static String START_POS_ARG = "startPos";
    private View contentView_;
    /**
     * Each instance has its own notifier; listeners registered while it is installed are notified
     * once the view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier as the current one so registerOnViewChangedListener in
        // init_ attaches to it; the previous one is put back afterwards, so code outside this call
        // sees the notifier it had before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the arguments and restored state are already in the
        // fields when the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Lookups go through the inflated root; before onCreateView or after onDestroyView this
        // returns null, and onViewChanged then skips wiring for the missing views.
        return (contentView_ == null)?null:contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent takes precedence; the layout is inflated only when it
        // returns null, without attaching it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.large_image_pager_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Drops the root and view fields after the parent's teardown; onViewChanged assigns them
        // again if a new view is created.
        super.onDestroyView();
        contentView_ = null;
        sliderLayout = null;
        indicator = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Registration goes to whichever notifier is current, which onCreate has set to this
        // fragment's own.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifies only after the view exists, so findViewById in onViewChanged reads from
        // contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static com.brirolor.auction.fragment.LargeImagePagerFragment_.FragmentBuilder_ builder() {
        return new com.brirolor.auction.fragment.LargeImagePagerFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The casts assume these ids hold those view types; an id absent from the layout leaves
        // the field null.
        sliderLayout = ((SliderLayout) hasViews.findViewById(R.id.slider));
        indicator = ((PagerIndicator) hasViews.findViewById(R.id.indicator));
        View view_share = hasViews.findViewById(R.id.share);
        View view_backButton = hasViews.findViewById(R.id.backButton);
        // Views missing from the layout get no listener rather than causing a failure.
        if (view_share!= null) {
            view_share.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LargeImagePagerFragment_ .this.share();
                }

            }
            );
        }
        if (view_backButton!= null) {
            view_backButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LargeImagePagerFragment_ .this.OnBack();
                }

            }
            );
        }
        // init runs last, after every view field and listener is set.
        init();
    }

    private void injectFragmentArguments_(){
        // Without arguments every field keeps its value from the parent; each key is read only if
        // present, so an option not set on the builder leaves its field untouched.
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(LOT_IMAGES_ARG)) {
                lotImages = args_.getParcelableArrayList(LOT_IMAGES_ARG);
            }
            if (args_.containsKey(IMAGE_URL_ARG)) {
                imageUrl = args_.getString(IMAGE_URL_ARG);
            }
            if (args_.containsKey(SHOW_BACK_BUTTON_ARG)) {
                showBackButton = args_.getBoolean(SHOW_BACK_BUTTON_ARG);
            }
            if (args_.containsKey(START_POS_ARG)) {
                startPos = args_.getInt(START_POS_ARG);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only waitingPermissionUrl is saved; restoreSavedInstanceState_ reads it back under the
        // same key in the next onCreate.
        outState.putString("waitingPermissionUrl", waitingPermissionUrl);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // On a fresh start the Bundle is null and the field keeps its default.
        if (savedInstanceState!= null) {
            waitingPermissionUrl = savedInstanceState.getString("waitingPermissionUrl");
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<com.brirolor.auction.fragment.LargeImagePagerFragment_.FragmentBuilder_ , com.brirolor.auction.fragment.LargeImagePagerFragment >
    {


        @Override
        public com.brirolor.auction.fragment.LargeImagePagerFragment build() {
            // Creates the subclass so the wiring above applies, while the return type is the
            // parent; args holds whatever the setters added.
            com.brirolor.auction.fragment.LargeImagePagerFragment_ fragment_ = new com.brirolor.auction.fragment.LargeImagePagerFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter writes one key and returns the builder for chaining; for example,
         * builder().startPos(2).showBackButton(true).build() yields arguments that set startPos to
         * 2 and showBackButton to true in onCreate.
         */
        public com.brirolor.auction.fragment.LargeImagePagerFragment_.FragmentBuilder_ lotImages(ArrayList<LotImage> lotImages) {
            args.putParcelableArrayList(LOT_IMAGES_ARG, lotImages);
            return this;
        }

        public com.brirolor.auction.fragment.LargeImagePagerFragment_.FragmentBuilder_ imageUrl(String imageUrl) {
            args.putString(IMAGE_URL_ARG, imageUrl);
            return this;
        }

        public com.brirolor.auction.fragment.LargeImagePagerFragment_.FragmentBuilder_ showBackButton(boolean showBackButton) {
            args.putBoolean(SHOW_BACK_BUTTON_ARG, showBackButton);
            return this;
        }

        public com.brirolor.auction.fragment.LargeImagePagerFragment_.FragmentBuilder_ startPos(int startPos) {
            args.putInt(START_POS_ARG, startPos);
            return this;
        }

    }

}
