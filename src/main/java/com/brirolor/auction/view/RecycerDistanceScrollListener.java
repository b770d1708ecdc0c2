package com.brirolor.auction.view;

import android.support.v7.widget.RecyclerView;

import com.brirolor.auction.util.ViewUtils;

public class RecycerDistanceScrollListener extends RecyclerView.OnScrollListener {
    private int hideDistance = ViewUtils.dpToPx(240);
    private int scrolledDIstance = 0;

    public RecycerDistanceScrollListener(int hideDistancePx) {
        this.hideDistance = hideDistancePx;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        // Fires only when the threshold is crossed: true when scrolling past hideDistance, false
        // when coming back below it. Exactly hideDistance counts as below it.
        if (scrolledDIstance + dy > hideDistance && scrolledDIstance <= hideDistance) {
            onScrolledDistanceChanged(true);


        } else if (scrolledDIstance + dy <= hideDistance && scrolledDIstance > hideDistance) {
            onScrolledDistanceChanged(false);
        }
        scrolledDIstance += dy;
        super.onScrolled(recyclerView, dx, dy);
    }

    public void onScrolledDistanceChanged(boolean overScrolled) {

    }

    public boolean isScrolledOverDistance() {
        return scrolledDIstance - hideDistance > 0;
    }
}
