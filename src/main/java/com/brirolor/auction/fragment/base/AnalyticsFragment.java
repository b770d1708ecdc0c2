/*
 * Reports every resume to Analytics under the concrete subclass's simple class name.
 */
package com.brirolor.auction.fragment.base;

import com.brirolor.auction.analytic.Analytics;

public class AnalyticsFragment extends RxFragment {

    public void onResume() {
        super.onResume();
        Analytics.trackFragment(this.getClass().getSimpleName());
    }
}
