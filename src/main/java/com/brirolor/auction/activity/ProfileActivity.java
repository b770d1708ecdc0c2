/*
 * Shows a user's profile from the UserInfo extra: the name in a collapsing toolbar, an avatar
 * background, an OpinionFragment list and a fab for starting a conversation. init draws whatever
 * the extra already holds, and when fields are missing requestFullInfo fetches the full record,
 * which updateInfo then stores back into the same userInfo field. Every later action (avatar
 * viewer, conversation, web profile, adding an opinion) reads that field, so it sees the fetched
 * data once the fetch has arrived. Opening the image pager lowers the fab, and back press raises
 * it again. Adding an opinion returns through request code 123, which reloads the opinion list.
 */
package com.brirolor.auction.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.DrawableCrossFadeFactory;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.Target;
import com.brirolor.auction.Application;
import com.brirolor.auction.R;
import com.brirolor.auction.activity.base.BaseRxActvity;
import com.brirolor.auction.activity.base.Interfaces;
import com.brirolor.auction.db.KlumbaDBClient;
import com.brirolor.auction.fragment.LargeImagePagerFragment;
import com.brirolor.auction.fragment.LargeImagePagerFragment_;
import com.brirolor.auction.fragment.OpinionFragment;
import com.brirolor.auction.fragment.OpinionFragment_;
import com.brirolor.auction.fragment.base.NetworkRxFragment;
import com.brirolor.auction.network.KlumbaApiClient;
import com.brirolor.auction.network.model.LotImage;
import com.brirolor.auction.network.model.UserInfo;
import com.brirolor.auction.rx.SingleTerminateSubscriber;
import com.brirolor.auction.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.profile_activity)
@OptionsMenu(R.menu.show_web_profile)
public class ProfileActivity extends BaseRxActvity implements Interfaces.LotImagesDisplayerActivity {
    private static final String TAG = "ProfileActivity";
    /**
     * Request code used by showAddOpin and matched in onActivityResult to refresh the opinions
     * after CreateOpinActivity returns.
     */
    public static final int CREATE_OPINION_REQUEST_CODE = 123;
    @Bean
    KlumbaApiClient apiClient;
    @Bean
    KlumbaDBClient dbClient;
    @Extra
    UserInfo userInfo;

    @ViewById(R.id.fab)
    FloatingActionButton fab;

    /**
     * Runs once the views are bound; init comes first so the partial data is on screen while any
     * fetch is still running.
     */
    @AfterViews
    void checkData() {
        Log.d("Profile", "checkData: user info " + userInfo);
        init();
        // A caller may pass a UserInfo carrying little more than userId; any null name or image
        // URL, or opinionPositive still at -1, means the record is incomplete and must be fetched.
        if (userInfo.userImageBigUrl == null || userInfo.userName == null || userInfo.userImageUrl == null
                || userInfo.opinionPositive == -1) {
            requestFullInfo();
        }
    }

    public void requestFullInfo() {
        // The loader shown here is hidden again in doOnTerminate below.
        showIntermediateProgress();
        // The request is tied to the activity's destroy event and passes through the shared
        // network conditions from NetworkRxFragment before the result reaches updateInfo.
        apiClient.get().getUserInfo(userInfo.userId)
                .compose(bindSingleUntilDestroyEvent().forSingle())
                .compose(NetworkRxFragment.<UserInfo>applyNetworkConditionsSingle())
                .subscribe(new SingleTerminateSubscriber<UserInfo>() {
                    @Override
                    public void doOnTerminate() {
                        hideBlockingLoader();
                    }

                    @Override
                    public void doOnError(Throwable error) {

                    }

                    @Override
                    public void doOnSuccess(UserInfo value) {
                        Log.d("ProfileActivity", "doOnSuccess: " + value);
                        updateInfo(value);
                    }
                });
    }

    void updateInfo(final UserInfo userInfo) {
        Log.d("Profile", "updateInfo() called with: userInfo = [" + userInfo + "]");
        if (userInfo == null) return;
        // A result that arrives while the activity is closing is dropped, so no views or Glide
        // loads are touched.
        if (isFinishing()) return;
        // Replacing the field makes the fetched record the one that later clicks and the web
        // profile link use.
        this.userInfo = userInfo;
        final CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle(userInfo.userName);
        ImageView imageView = (ImageView) findViewById(R.id.ivProfileBg);

        // The small image URL loads as a thumbnail while the big one downloads, so the background
        // fills quickly and then sharpens.
        Glide.with(this).load(userInfo.userImageBigUrl)
                .thumbnail(Glide.with(this)
                        .load(userInfo.userImageUrl)
                        .centerCrop())
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // Returning true tells Glide the listener handled the resource, so nothing
                        // is set on a view that is going away.
                        if (isFinishing()) return true;
                        // For the full image that follows the thumbnail, a cross-fade is run by
                        // hand and its result tells Glide whether the drawable is already set; for
                        // the first resource false lets Glide apply its own crossFade.
                        if (!isFirstResource)
                            return new DrawableCrossFadeFactory<GlideDrawable>().build(false, false).animate(resource, (GlideAnimation.ViewAdapter) target);
                        else return false;
                    }
                })
                .crossFade()
                .centerCrop().into(imageView);
    }

    /**
     * Draws what the extra already holds and wires the fab and opinion list; it runs once, from
     * checkData.
     */
    void init() {
        // These elevations put the toolbar (10dp) over the content frame (4dp); onShowImages
        // relies on the 4dp frame when it lowers the fab.
        ViewCompat.setElevation(findViewById(R.id.flContent), ViewUtils.dpToPx(4));
        ViewCompat.setElevation(findViewById(R.id.toolbar), ViewUtils.dpToPx(10));

        if (userInfo.userName != null) {
            final CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
            collapsingToolbar.setTitle(userInfo.userName);
        }
        // The fab is hidden when the profile's userId equals the id Application.getUserId_2()
        // returns, and the offset listener below makes the same check, so it stays hidden.
        if (userInfo.userId == Application.getUserId_2()) {
            fab.setVisibility(View.GONE);
        }
        ImageView imageView = (ImageView) findViewById(R.id.ivProfileBg);
        Glide.with(this).load(userInfo.userImageUrl).centerCrop().into(imageView);

        // After recreation the fragment manager restores the tagged fragment, so the lookup by tag
        // stops a second list being added; onActivityResult finds it by the same tag.
        if (getSupportFragmentManager().findFragmentByTag("OpinionFragment") == null) {
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            final OpinionFragment listFragment = OpinionFragment_.builder().userId(userInfo.userId).build();
            transaction.add(R.id.flList, listFragment, "OpinionFragment").commit();
        }

        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appBar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // hide the fab once the app bar is collapsed past half its height, show it otherwise
                if (userInfo.userId != Application.getUserId_2())
                    if ((appBarLayout.getHeight() / 2) < -verticalOffset) {
                        // With an app bar 400 px high, an offset of -250 gives 200 < 250, so the
                        // fab hides; at -150, 200 < 150 is false, so it shows again.
                        if (fab.getVisibility() == View.VISIBLE)
                            fab.hide();
                    } else if (fab.getVisibility() != View.VISIBLE)
                        fab.show();
            }
        });
    }

    @Click(R.id.ivUserLogo)
    void showAvatar() {
        ArrayList<LotImage> lotImages = new ArrayList<>();
        // The big avatar is preferred and the small one is the fallback; the list always holds
        // this one image, opened at position 0.
        lotImages.add(new LotImage(userInfo.userImageBigUrl == null ? userInfo.userImageUrl : userInfo.userImageBigUrl, 0));
        if (lotImages.size() > 0)
            onShowImages(lotImages, 0);
    }
    @Click(R.id.fab)
    void showConversation() {
        ConversationActivity_.intent(this).userInfo(userInfo).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overrideTranslation(false);
        super.onCreate(savedInstanceState);
    }

    /**
     * super.onBackPressed first pops the image pager if one is on the back stack; a 0dp fab means
     * onShowImages lowered it, so it is raised back to 8dp.
     */
    @Override
    public void onBackPressed() {
        overrideTranslation(true);
        if (fab.getCompatElevation() == ViewUtils.dpToPx(0))
            fab.setCompatElevation(ViewUtils.dpToPx(8));
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // The keyboard is hidden before the window closes.
        ViewUtils.hideKeyboard(this);
        super.finish();
        overrideTranslation(true);
    }

    private void overrideTranslation(boolean exit) {
        if (exit) overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
        else overridePendingTransition(R.anim.slide_in_left, R.anim.hold);

    }

    @Override
    protected void setupSideMenu() {
    }

    @Override
    protected void setupActionBar() {
        super.setupActionBar();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            // The title is cleared because the user's name is shown by the collapsing toolbar; the
            // back and menu icons are tinted white.
            getSupportActionBar().setTitle(null);
            getSupportActionBar().setElevation(ViewUtils.dpToPx(10));
        }
        setToolbarBackButtonColor(Color.WHITE);
        setToolbarMenuButtonColor(Color.WHITE);
    }

    @OptionsItem(android.R.id.home)
    void onTopbarBackPressed() {
        onBackPressed();
    }

    /**
     * Adds the pager over the content frame and onto the back stack, so back press removes the
     * pager before it leaves the activity.
     */
    @Override

    public void onShowImages(List<LotImage> lotImages, int currentPos) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // The list is copied into a new ArrayList before it is handed to the fragment builder.
        final LargeImagePagerFragment frag = LargeImagePagerFragment_.builder().lotImages(new ArrayList<>(lotImages)).startPos(currentPos).build();
        transaction.add(R.id.flContent, frag, null)
                .addToBackStack(null)
                .commit();
        // Drops the fab to 0dp, below the 4dp content frame that holds the pager; onBackPressed
        // restores it.
        fab.setCompatElevation(ViewUtils.dpToPx(0));
    }

    @OptionsItem(R.id.show_web_profile)
    void showWebProfile() {
        // Opens the profile page returned by getUserProfileUrl in whatever app handles ACTION_VIEW
        // for that Uri.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(userInfo.getUserProfileUrl()));
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code counts, so the opinion list reloads whether or not an opinion was
        // actually created.
        if (requestCode == CREATE_OPINION_REQUEST_CODE) {
            OpinionFragment frag = ((OpinionFragment) getSupportFragmentManager().findFragmentByTag("OpinionFragment"));
            frag.OnRefreshContent();
        }
    }

    /**
     * Started for a result so that onActivityResult can refresh the list when CreateOpinActivity
     * finishes.
     */
    public void showAddOpin() {
        CreateOpinActivity_.intent(ProfileActivity.this).userInfo(userInfo).startForResult(CREATE_OPINION_REQUEST_CODE);
    }
}
