/*
 * Subclass that puts the annotations of ImageUploadingFragment into effect. It restores images in
 * onCreate, binds the add button and runs initImageUploadViews once the view exists, and saves
 * images. It also runs photoAdded later on the main thread and moves the progress and uploaded
 * events onto that thread. Instances are made through builder(), so this subclass is created
 * rather than the base class.
 */
package com.brirolor.auction.fragment.base;

import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brirolor.auction.R;
import com.brirolor.auction.bus.EventLotPhotoUploaded;
import com.brirolor.auction.bus.EventSendingProgress;

import java.io.File;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ImageUploadingFragment_
    extends ImageUploadingFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier while init_ runs, so the listener registered inside it
        // belongs to this fragment, then puts the previous notifier back. init_ runs before
        // super.onCreate, so images is restored first.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Searches only the inflated content view, so it gives null before onCreateView and after
        // onDestroyView.
        return (contentView_ == null)?null:contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restoreSavedInstanceState_(savedInstanceState);
    }

    /**
     * Called from onViewCreated. The click binding is skipped when the layout has no bAddPhoto
     * view, and initImageUploadViews then runs with the views available.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        View view_bAddPhoto = hasViews.findViewById(R.id.bAddPhoto);
        if (view_bAddPhoto!= null) {
            view_bAddPhoto.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    showPhotoChooser();
                }

            });
        }
        initImageUploadViews();
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that restoreSavedInstanceState_ reads.
        outState.putParcelableArrayList("images", images);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            // Replaces the field's initial empty list with the saved one.
            images = savedInstanceState.getParcelableArrayList("images");
        }
    }

    @Override
    protected void photoAdded(@NonNull final File file) {
        // Always waits 200 ms, even when already on the main thread. The two event handlers below
        // run at once in that case.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ImageUploadingFragment_.super.photoAdded(file);
            }

        }
        , 200);
    }

    @Override
    public void onEvent(final EventSendingProgress sendingProgress) {
        // Runs straight away on the main thread; from any other thread the call is posted to it
        // with no delay. The delete event has no such override.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onEvent(sendingProgress);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ImageUploadingFragment_.super.onEvent(sendingProgress);
                }

            }
            , 0);
        }
    }

    @Override
    public void onEvent(final EventLotPhotoUploaded eventLotPhotoUploaded) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onEvent(eventLotPhotoUploaded);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ImageUploadingFragment_.super.onEvent(eventLotPhotoUploaded);
                }

            }
            , 0);
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, ImageUploadingFragment>
    {


        @Override
        public ImageUploadingFragment build() {
            // Creates this subclass, with the arguments collected by the builder, so the annotated
            // behaviour applies.
            ImageUploadingFragment_ fragment_ = new ImageUploadingFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
