/*
 * Shows one lot. It needs at least one of auctionItem, auctionIteId or auctionUrl; these arrive as
 * extras, are kept in instance state and are handed to a single LotFragment. With none of them it
 * reports a crash through Crasher and adds nothing. It slides in from the left and out to the
 * right. Through onShowImages, the lot screen can open a full-screen image pager that is placed
 * above it on the back stack.
 */
package com.brirolor.auction.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;

import com.brirolor.auction.R;
import com.brirolor.auction.activity.base.BaseRxActvity;
import com.brirolor.auction.activity.base.Interfaces;
import com.brirolor.auction.debug.Crasher;
import com.brirolor.auction.fragment.LargeImagePagerFragment;
import com.brirolor.auction.fragment.LargeImagePagerFragment_;
import com.brirolor.auction.fragment.LotFragment;
import com.brirolor.auction.fragment.LotFragment_;
import com.brirolor.auction.network.model.AuctionItem;
import com.brirolor.auction.network.model.LotImage;
import com.brirolor.auction.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OptionsItem;

import timber.log.Timber;

@EActivity(R.layout.lot_activity)
public class LotActivity extends BaseRxActvity implements Interfaces.LotImagesDisplayerActivity {

    @Extra
    @InstanceState
    AuctionItem auctionItem;
    /**
     * -1 means no id was given; the url (or the item itself) is then what identifies the lot.
     */
    @Extra @InstanceState long auctionIteId = -1;
    @Extra @InstanceState String auctionUrl = null;
    LotFragment lotFragment;

    @AfterViews
    void init() {
        // All three sources are missing, so the fragment would have nothing to load.
        if (auctionItem == null && auctionIteId == -1 && auctionUrl == null) {
            Timber.e("init: try to launch lot without proper info");
            Crasher.sendCrash(new IllegalArgumentException(), "try to launch lot without proper info", true);
        } else {
            lotFragment = (LotFragment) getSupportFragmentManager().findFragmentByTag("LotFragmentTAG");
            // After recreation the fragment already exists under its tag and only receives the
            // current item, which may be null when the lot was opened by id or url.
            if (lotFragment != null) {
                lotFragment.swapData(auctionItem);
            } else {
                FragmentTransaction t = getSupportFragmentManager().beginTransaction();
                lotFragment = LotFragment_
                        .builder()
                        .auctionItem(auctionItem)
                        .lotId(auctionIteId)
                        .lotUrl(auctionUrl)
                        .build();
                t.add(R.id.flContent, lotFragment, "LotFragmentTAG").commit();
            }
        }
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
        // The keyboard is hidden before finishing, so it doesn't stay open over the screen
        // underneath.
        ViewUtils.hideKeyboard(this);
        super.finish();
        // The exit animation is set after super.finish, which is when overridePendingTransition
        // takes effect for a closing activity.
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
    protected void setupSideMenu() {
        // do nothing
    }

    @Override
    protected void setupActionBar() {
        super.setupActionBar();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle(null);
        }
        // The toolbar's back and menu icons are drawn in white.
        setToolbarBackButtonColor(ContextCompat.getColor(this, android.R.color.white));
        setToolbarMenuButtonColor(ContextCompat.getColor(this, android.R.color.white));
    }

    void setToolbarData(AuctionItem item) {
    }

    @OptionsItem(android.R.id.home)
    void onTopbarBackPressed() {
        onBackPressed();
    }

    @Override
    public void onShowImages(List<LotImage> uris, int startPos) {
        FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
        LargeImagePagerFragment largeImagePagerFragment = LargeImagePagerFragment_
                .builder()
                .lotImages(new ArrayList<>(uris))
                .startPos(startPos)
                .build();
        tr.add(R.id.flBigImage, largeImagePagerFragment, null).addToBackStack(null).commit();
    }
}
