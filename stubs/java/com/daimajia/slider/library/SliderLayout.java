// Stand-in for the Glide-based fork of AndroidImageSlider (com.daimajia.slider:library), whose served 1.1.5 lacks
// getViewPager() and the Glide slider types: only the members this app calls.
package com.daimajia.slider.library;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager of image slides ({@link BaseSliderView}s) with an optional page indicator placed
 * elsewhere in the layout.
 */
public class SliderLayout extends FrameLayout {

    private final ViewPager viewPager;
    private final SliderAdapter sliderAdapter = new SliderAdapter();
    private PagerIndicator indicator;

    public SliderLayout(Context context) {
        this(context, null);
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setAdapter(sliderAdapter);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void addSlider(BaseSliderView slider) {
        sliderAdapter.sliders.add(slider);
        sliderAdapter.notifyDataSetChanged();
    }

    public void removeAllSliders() {
        sliderAdapter.sliders.clear();
        sliderAdapter.notifyDataSetChanged();
    }

    public BaseSliderView getCurrentSlider() {
        return sliderAdapter.sliders.get(viewPager.getCurrentItem());
    }

    public void setCurrentPosition(int position, boolean smooth) {
        viewPager.setCurrentItem(position, smooth);
    }

    public void setCustomIndicator(PagerIndicator indicator) {
        if (this.indicator != null) {
            this.indicator.setViewPager(null);
        }
        this.indicator = indicator;
        indicator.setViewPager(viewPager);
    }

    private static class SliderAdapter extends PagerAdapter {
        final List<BaseSliderView> sliders = new ArrayList<>();

        @Override
        public int getCount() {
            return sliders.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = sliders.get(position).getView();
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Slides are rebuilt wholesale, so every page view is recreated after a change.
            return POSITION_NONE;
        }
    }
}
