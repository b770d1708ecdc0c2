// Stand-in for the Glide-based fork of AndroidImageSlider (com.daimajia.slider:library), whose served 1.1.5 lacks
// getViewPager() and the Glide slider types: only the members this app calls.
package com.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;

/**
 * One slide: an image loaded from a URL through the Glide request manager given with
 * withRequestManager, shown with a scale type, optionally clickable.
 */
public abstract class BaseSliderView {

    public enum ScaleType {
        CenterCrop, CenterInside
    }

    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }

    protected final Context context;
    private String url;
    private ScaleType scaleType = ScaleType.CenterInside;
    private OnSliderClickListener onSliderClickListener;
    private RequestManager requestManager;

    protected BaseSliderView(Context context) {
        this.context = context;
    }

    public BaseSliderView image(String url) {
        this.url = url;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public BaseSliderView setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    public BaseSliderView setOnSliderClickListener(OnSliderClickListener listener) {
        this.onSliderClickListener = listener;
        return this;
    }

    public BaseSliderView withRequestManager(RequestManager requestManager) {
        this.requestManager = requestManager;
        return this;
    }

    public Context getContext() {
        return context;
    }

    /**
     * A new view for this slide; called each time the pager creates the page.
     */
    public abstract View getView();

    /**
     * Wires the click listener to the slide view and loads the image into targetImageView.
     */
    protected void bindEventAndShow(View view, ImageView targetImageView) {
        if (onSliderClickListener != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSliderClickListener.onSliderClick(BaseSliderView.this);
                }
            });
        }
        // Glide 3 applies centerCrop itself for a CENTER_CROP ImageView and leaves CENTER_INSIDE
        // images untransformed (only downsampled to the view size).
        targetImageView.setScaleType(scaleType == ScaleType.CenterCrop
                ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.CENTER_INSIDE);
        requestManager.load(url).into(targetImageView);
    }
}
