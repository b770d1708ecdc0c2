package com.brirolor.auction.fragment.base;

/**
 * Non-instantiable holder for optional fragment capability interfaces.
 */
public class Interfaces {

    private Interfaces() {
    }

    public interface ScrollableFragment {
        /**
         * Scrolls fragment content to top
         */
        void OnScrollToTop();
    }

    public interface RefreshableFragment {

        /**
         * Reload fragment content
         */
        void OnRefreshContent();
    }
}
