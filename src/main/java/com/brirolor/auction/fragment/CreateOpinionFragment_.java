/*
 * Concrete fragment that wires the annotated fields of CreateOpinionFragment to the framework. On
 * create, it reads the userInfo argument, obtains the API client and restores saved state. Once
 * the view exists, it looks up the views, attaches the click and text listeners, and then runs the
 * image setup and init in that order. It also saves the image list and userInfo, delays photoAdded
 * and moves event callbacks onto the main thread. FragmentBuilder_ creates instances with userInfo
 * stored under the same key the fragment later reads.
 */
package com.brirolor.auction.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brirolor.auction.R;
import com.brirolor.auction.bus.EventLotPhotoUploaded;
import com.brirolor.auction.bus.EventSendingProgress;
import com.brirolor.auction.network.KlumbaApiClient_;
import com.brirolor.auction.network.model.UserInfo;

import java.io.File;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final  class CreateOpinionFragment_
    extends CreateOpinionFragment
    implements HasViews, OnViewChangedListener
{

    public static final String USER_INFO_ARG = "userInfo";

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so the registration done in init_ lands on it, then
        // restores the previous notifier afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null until onCreateView has run and again after onDestroyView.
        return contentView_ == null?
                null:
                contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Falls back to inflating the annotated layout when the superclass provides no view.
            contentView_ = inflater.inflate(R.layout.opinion_create_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops every view reference so a destroyed view hierarchy is not retained while the
        // fragment lives on.
        contentView_ = null;
        rvImages = null;
        swOpin = null;
        tvNotRecommend = null;
        tvRecommend = null;
        tvUserName = null;
        etText = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are injected before saved state is restored, so a restored userInfo replaces
        // the one from the arguments.
        injectFragmentArguments_();
        apiClient = KlumbaApiClient_.getInstance_(getActivity());
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which is where view fields get bound and init finally runs.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is assigned from findViewById, so a view missing from the layout leaves its
        // field null.
        rvImages = ((RecyclerView) hasViews.findViewById(R.id.rvImages));
        swOpin = ((SwitchCompat) hasViews.findViewById(R.id.swOpinSwitch));
        tvNotRecommend = ((TextView) hasViews.findViewById(R.id.tvNotRecommend));
        tvRecommend = ((TextView) hasViews.findViewById(R.id.tvRecommend));
        tvUserName = ((TextView) hasViews.findViewById(R.id.tvUserName));
        etText = ((EditText) hasViews.findViewById(R.id.etText));
        View view_bAddPhoto = hasViews.findViewById(R.id.bAddPhoto);
        View view_bSendOpin = hasViews.findViewById(R.id.bSendOpin);
        if (view_bAddPhoto!= null) {
            view_bAddPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    CreateOpinionFragment_.this.showPhotoChooser();
                }
            }
            );
        }
        if (view_bSendOpin!= null) {
            view_bSendOpin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    CreateOpinionFragment_.this.sendOpinion();
                }
            }
            );
        }
        {
            final TextView view = ((TextView) hasViews.findViewById(R.id.etText));
            if (view != null) {
                view.addTextChangedListener(new TextWatcher() {
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        ;
                    }

                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        CreateOpinionFragment_.this.onTextChange(view, s);
                    }

                    public void afterTextChanged(Editable s) {
                        ;
                    }
                }
                );
            }
        }
        // Views are bound and listeners attached before these two calls, and init depends on
        // tvNotRecommend, swOpin and the other fields already being set.
        initImageUploadViews();
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // The fragment leaves userInfo untouched when the argument is absent.
            if (args_.containsKey("userInfo")) {
                userInfo = ((UserInfo) args_.getParcelable("userInfo"));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        super.onSaveInstanceState(bundle_);
        // Together with userInfo, this is read back by restoreSavedInstanceState_ under the same
        // keys.
        bundle_.putParcelableArrayList("images", this.images);
        bundle_.putParcelable("userInfo", userInfo);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            images = savedInstanceState.getParcelableArrayList("images");
            userInfo = ((UserInfo) savedInstanceState.getParcelable("userInfo"));
        }
    }

    @Override
    protected void photoAdded(@NonNull final File file) {
        // Runs the base photoAdded on the UI thread 200 ms later instead of immediately.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                CreateOpinionFragment_.super.photoAdded(file);
            }

        }
        , 200L);
    }

    @Override
    public void onEvent(final EventSendingProgress sendingProgress) {
        // Already on the main thread, the call goes straight through. Otherwise it is posted to
        // the UI thread with no delay.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            CreateOpinionFragment_.super.onEvent(sendingProgress);
            return;
        }
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                CreateOpinionFragment_.super.onEvent(sendingProgress);
            }

        }
        , 0L);
    }

    @Override
    public void onEvent(final EventLotPhotoUploaded eventLotPhotoUploaded) {
        // Same thread handling as the progress event: call directly on the main thread, otherwise
        // post to it.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            CreateOpinionFragment_.super.onEvent(eventLotPhotoUploaded);
            return;
        }
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                CreateOpinionFragment_.super.onEvent(eventLotPhotoUploaded);
            }

        }
        , 0L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, CreateOpinionFragment>
    {


        @Override
        public CreateOpinionFragment build() {
            // Always builds this subclass so the wiring above runs, even though the declared
            // return type is the parent class.
            CreateOpinionFragment_ fragment_ = new CreateOpinionFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }


        public FragmentBuilder_ userInfo(UserInfo userInfo) {
            // Uses the same "userInfo" key that injectFragmentArguments_ reads.
            args.putParcelable(USER_INFO_ARG, userInfo);
            return this;
        }

    }

}
