/*
 * Shows the settings screen: a toolbar activity whose layout AndroidAnnotations binds, and into
 * which a PrefFragment is placed half a second after the views are ready. Opening slides in from
 * the left over a held background, and leaving by the back button, the home arrow or finish slides
 * out to the right. The side menu hook is left empty, so this screen gets none.
 */
package com.brirolor.auction.activity;

import android.os.Bundle;

import com.brirolor.auction.R;
import com.brirolor.auction.activity.base.ToolbarActivity;
import com.brirolor.auction.fragment.PrefFragment;

import hugo.weaving.DebugLog;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;

@EActivity(R.layout.pref_activity)
public class PrefActivity extends ToolbarActivity {

    @Override
    protected void setupSideMenu() {

    }

    @AfterViews
    void init() {
        setupActionBar();
        addFragment();
    }

    /**
     * Runs on the UI thread 500 ms after it is called; replace rather than add means a repeated
     * call swaps the fragment instead of stacking a second copy.
     */
    @UiThread(delay = 500)
    void addFragment() {
        getFragmentManager().beginTransaction().replace(R.id.flContent, new PrefFragment()).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overrideTranslation(false);
        super.onCreate(savedInstanceState);

    }
    @Override
    public void onBackPressed() {
        overrideTranslation(true);
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish() because Android applies a pending transition only when it
        // directly follows finish or startActivity.
        overrideTranslation(true);
    }
    private void overrideTranslation(boolean exit) {
        if (exit) overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
        else overridePendingTransition(R.anim.slide_in_left, R.anim.hold);
    }

    @Override
    @DebugLog
    protected void setupActionBar() {
        super.setupActionBar();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.settings_title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @OptionsItem(android.R.id.home)
    void onTopbarBackPressed() {
        onBackPressed();
    }

}
