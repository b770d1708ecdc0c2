/*
 * Hosts the fragment for writing a review about the user passed in userInfo. It slides in from the
 * left on open and out to the right on back or finish, and resizes the window for the soft
 * keyboard. The result stays RESULT_CANCELED unless something else sets it before the screen
 * closes.
 */
package com.brirolor.auction.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import com.brirolor.auction.R;
import com.brirolor.auction.activity.base.BaseRxActvity;
import com.brirolor.auction.fragment.CreateOpinionFragment;
import com.brirolor.auction.fragment.CreateOpinionFragment_;
import com.brirolor.auction.network.model.UserInfo;

import hugo.weaving.DebugLog;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;

@EActivity(R.layout.opinion_creaete_activity)
public class CreateOpinActivity extends BaseRxActvity {
    @Extra
    UserInfo userInfo;

    @AfterViews
    void init() {
        // Cancelled is the default result, so leaving without submitting reports RESULT_CANCELED
        // to the caller.
        setResult(RESULT_CANCELED);
        // Reuses the fragment kept by the tag after recreation instead of replacing it with a new
        // one.
        CreateOpinionFragment fragment = (CreateOpinionFragment) getSupportFragmentManager().findFragmentByTag("CreateOpinionFragment");
        if (fragment == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            fragment = CreateOpinionFragment_.builder().userInfo(userInfo).build();
            transaction.replace(R.id.flContent, fragment, "CreateOpinionFragment").commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The enter transition and soft input mode are set before super.onCreate, which builds the
        // views.
        overrideTranslation(false);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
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
        overrideTranslation(true);
    }

    private void overrideTranslation(boolean out) {
        if (out) {
            overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
        } else {
            overridePendingTransition(R.anim.slide_in_left, R.anim.hold);
        }
    }

    @Override
    @DebugLog
    protected void setupActionBar() {
        super.setupActionBar();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Оставить отзыв");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void setupSideMenu() {
        // do nothing
    }

    @OptionsItem(android.R.id.home)
    void onTopbarBackPressed() {
        onBackPressed();
    }
}
