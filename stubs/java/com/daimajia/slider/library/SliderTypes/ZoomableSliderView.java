// Stand-in for the Glide-based fork of AndroidImageSlider (com.daimajia.slider:library), whose served 1.1.5 lacks
// getViewPager() and the Glide slider types: only the members this app calls.
package com.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A slide whose image can be zoomed with a pinch or a double tap and panned while zoomed. While
 * the image is zoomed, or two fingers are down, the pager does not take the touch for paging.
 */
public class ZoomableSliderView extends BaseSliderView {

    public ZoomableSliderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        ImageView imageView = new ImageView(getContext());
        ZoomFrame frame = new ZoomFrame(getContext(), imageView);
        frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        bindEventAndShow(frame, imageView);
        return frame;
    }

    /**
     * Holds the image and zooms it by scaling and translating the image view; touches are read in
     * the frame's own, untransformed coordinates.
     */
    private static class ZoomFrame extends FrameLayout {
        private static final float MAX_SCALE = 4f;
        private static final float DOUBLE_TAP_SCALE = 2.5f;

        private final View image;
        private final ScaleGestureDetector scaleDetector;
        private final GestureDetector gestureDetector;

        ZoomFrame(Context context, View image) {
            super(context);
            this.image = image;
            addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    setZoom(ZoomFrame.this.image.getScaleX() * detector.getScaleFactor());
                    return true;
                }
            });
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    return performClick();
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    setZoom(ZoomFrame.this.image.getScaleX() > 1f ? 1f : DOUBLE_TAP_SCALE);
                    return true;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    View image = ZoomFrame.this.image;
                    if (image.getScaleX() > 1f) {
                        image.setTranslationX(image.getTranslationX() - distanceX);
                        image.setTranslationY(image.getTranslationY() - distanceY);
                        clampTranslation();
                    }
                    return true;
                }
            });
        }

        private void setZoom(float scale) {
            scale = Math.max(1f, Math.min(MAX_SCALE, scale));
            image.setScaleX(scale);
            image.setScaleY(scale);
            clampTranslation();
        }

        /**
         * Keeps the zoomed image covering the frame, so no gap opens at an edge.
         */
        private void clampTranslation() {
            float maxX = image.getWidth() * (image.getScaleX() - 1f) / 2f;
            float maxY = image.getHeight() * (image.getScaleY() - 1f) / 2f;
            image.setTranslationX(Math.max(-maxX, Math.min(maxX, image.getTranslationX())));
            image.setTranslationY(Math.max(-maxY, Math.min(maxY, image.getTranslationY())));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getPointerCount() > 1 || image.getScaleX() > 1f) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            scaleDetector.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);
            return true;
        }
    }
}
