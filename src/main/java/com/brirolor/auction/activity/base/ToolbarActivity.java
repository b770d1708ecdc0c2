/*
 * Base activity that installs the toolbar as the support action bar once views are injected and
 * wires the navigation drawer through an ActionBarDrawerToggle. Opening the drawer builds a new
 * balance request and shows a spinner in the drawer header. Closing the drawer or destroying the
 * activity cancels that request and any queued run of it. Drawer menu items map to empty hooks for
 * subclasses to override, and three helpers tint toolbar icons, with 0 meaning clear the tint.
 */
package com.brirolor.auction.activity.base;

import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirolor.auction.Application;
import com.brirolor.auction.R;
import com.brirolor.auction.network.KlumbaApiClient_;
import com.brirolor.auction.network.model.UserBalance;
import com.brirolor.auction.network.responce.GenericAnswer;
import com.brirolor.auction.view.HackyDrawerLayout;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.UiThreadExecutor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@EActivity
public class ToolbarActivity extends ErrorDisplayingActivity {
    @ViewById(R.id.toolbar)
    protected Toolbar toolbar;

    @ViewById(R.id.drawerLayout)
    protected HackyDrawerLayout drawerLayout;

    @ViewById(R.id.nvView)
    protected NavigationView navigationView;

    /**
     * Header views looked up in setupSideMenu; they stay null until it has run, which is why the
     * balance helpers check tvSideBalance first.
     */
    protected ImageView ivAvatarSide;
    protected TextView tvUserNameSide;
    View sideProgress;
    TextView tvSideBalance;

    /**
     * Set only in setupSideMenu, which is also the only place drawerToggle is created, so every
     * use of the toggle below is guarded by this flag.
     */
    boolean sideMenuEnabled = false;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * The balance call for the current drawer opening, or null when none is pending; a Retrofit
     * Call can be enqueued only once, so each opening builds a fresh one.
     */
    Call<GenericAnswer<UserBalance>> balanceRequest = null;

    @AfterViews
    protected void setupActionBar() {
        setSupportActionBar(toolbar);
        // Elevation 0 removes the action bar shadow.
        getSupportActionBar().setElevation(0);

        setupSideMenu();
    }

    protected void setupSideMenu() {
        sideMenuEnabled = true;
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        selectDrawerItem(menuItem);
                        return true;
                    }
                }
        );

        // Header view 0 is the first header of the NavigationView; all four balance and profile
        // views are read from it.
        ivAvatarSide = (ImageView) navigationView.getHeaderView(0).findViewById(R.id.ivAvatarSide);
        tvUserNameSide = (TextView) navigationView.getHeaderView(0).findViewById(R.id.tvUserNameSide);
        sideProgress = navigationView.getHeaderView(0).findViewById(R.id.pvBalanceSide);
        tvSideBalance = (TextView) navigationView.getHeaderView(0).findViewById(R.id.tvUserBalanceSide);

        drawerToggle = setupDrawerToggle();

        // Tie DrawerLayout events to the ActionBarToggle
        drawerLayout.addDrawerListener(drawerToggle);
    }

    private ActionBarDrawerToggle setupDrawerToggle() {
        // Forwards open and close to the activity after the super calls, so the toggle icon state
        // is updated first.
        return new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                ToolbarActivity.this.onDrawerOpened();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                ToolbarActivity.this.onDrawerClosed();
            }
        };
    }

    void onDrawerOpened() {
        // Swaps the balance text for the spinner while the request runs; skipped if the header
        // views were never looked up.
        if (tvSideBalance != null) {
            tvSideBalance.setVisibility(View.INVISIBLE);
            sideProgress.setVisibility(View.VISIBLE);
        }
        balanceRequest = KlumbaApiClient_.getInstance_(this).get().getUserBalance(Application.getUserId_2());
        makeBalanceRequest();
    }

    /**
     * AndroidAnnotations posts this to the UI thread under the id "makeBalanceRequest", so
     * cancelBalanceRequest can drop a run still queued.
     */
    @UiThread(id = "makeBalanceRequest")
    public void makeBalanceRequest() {
        // Skips enqueueing if the drawer closed in between and the call was cleared or cancelled.
        if (balanceRequest != null && !balanceRequest.isCanceled()) {
            balanceRequest.enqueue(new Callback<GenericAnswer<UserBalance>>() {
                @Override
                public void onResponse(Call<GenericAnswer<UserBalance>> call, Response<GenericAnswer<UserBalance>> response) {
                    if (response.isSuccessful()) {
                        updateUserBalance(response.body().getData().balance);
                    } else {
                        hideBalanceProgress();
                    }
                }

                @Override
                public void onFailure(Call<GenericAnswer<UserBalance>> call, Throwable t) {
                    // A cancelled call is ignored and the spinner stays, since the next opening
                    // resets both views anyway.
                    if (!call.isCanceled()) {
                        hideBalanceProgress();
                    }
                }
            });
        }
    }

    /**
     * Appends a currency suffix to the server string, so a balance of "150" is shown as 150
     * followed by that suffix.
     */
    void updateUserBalance(String balance) {
        sideProgress.setVisibility(View.GONE);
        tvSideBalance.setVisibility(View.VISIBLE);
        tvSideBalance.setText(balance + " грн");
    }

    private void hideBalanceProgress() {
        if (tvSideBalance != null) {
            sideProgress.setVisibility(View.GONE);
            tvSideBalance.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cancels both the HTTP call and any queued UI-thread run; with no request pending, only the
     * queue cancel happens.
     */
    void cancellBalanceRequest() {
        if (balanceRequest != null) {
            balanceRequest.cancel();
            balanceRequest = null;
        }
        UiThreadExecutor.cancelAll("makeBalanceRequest");
    }

    void onDrawerClosed() {
        cancellBalanceRequest();
    }

    /**
     * Unknown item ids trigger no hook, but the drawer is closed after any selection.
     */
    private void selectDrawerItem(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.side_add_funds:
                onShowAddFunds();
                break;
            case R.id.side_acc_settings:
                onShowSettings();
                break;
            case R.id.side_about:
                onShowAbout();
                break;
            case R.id.side_bug_report:
                onSendBugReport();
                break;
            case R.id.side_share:
                onShareApp();
                break;
            case R.id.side_logout:
                onLogout();
            default:
                break;
        }

        // Close the navigation drawer
        drawerLayout.closeDrawers();
    }

    /**
     * Empty hooks reached from the drawer menu; subclasses override the ones they need.
     */
    public void onShowAddFunds() {
    }

    public void onLogout() {
    }

    public void onShareApp() {
    }

    public void onSendLog() {
    }

    public void onSendBugReport() {
    }

    public void onShowAbout() {
    }

    public void onShowSettings() {
    }

    /**
     * Tints every ImageButton child of the toolbar, such as the navigation button. MULTIPLY keeps
     * dark pixels dark and turns white pixels into the given color, and 0 removes the filter
     * instead.
     */
    public void setToolbarBackButtonColor(int color) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View v = toolbar.getChildAt(i);
            if (v instanceof ImageButton) {
                if (color == 0) {
                    ((ImageButton) v).getDrawable().clearColorFilter();
                } else {
                    ((ImageButton) v).getDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                }
            }
        }
    }

    /**
     * Same tinting rule for the overflow icon: a color of 0 clears the filter.
     */
    public void setToolbarMenuButtonColor(int color) {
        if (color == 0) {
            toolbar.getOverflowIcon().clearColorFilter();
        } else {
            toolbar.getOverflowIcon().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Tints each menu item that has an icon; items without an icon are only logged, and a color of
     * 0 clears the filter.
     */
    public void setToolbarActionMenuButtonColor(int color) {
        Log.d("toolbar", "setToolbarActionMenuButtonColor: " + toolbar.getMenu() + " " + color);

        if (toolbar.getMenu() != null) {
            Log.d("toolbar", "setToolbarActionMenuButtonColor: " + toolbar.getMenu().size());
            for (int i = 0; i < toolbar.getMenu().size(); i++) {
                if (toolbar.getMenu().getItem(i).getIcon() != null) {
                    if (color == 0) {
                        toolbar.getMenu().getItem(i).getIcon().clearColorFilter();
                    } else {
                        toolbar.getMenu().getItem(i).getIcon().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                        Log.d("toolbar", "setToolbarActionMenuButtonColor: setted color for " + toolbar.getMenu().getItem(i).getTitle());
                    }
                } else {
                    Log.d("toolbar", "setToolbarActionMenuButtonColor: " + i + " was null");
                }
            }
        }
    }

    protected boolean enableFragmentStateTracking() {
        return true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (sideMenuEnabled) {
            drawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (sideMenuEnabled) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (sideMenuEnabled && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private FragmentManager.OnBackStackChangedListener backStackChangedListener;

    @Override
    protected void onDestroy() {
        if (backStackChangedListener != null) {
            getSupportFragmentManager().removeOnBackStackChangedListener(backStackChangedListener);
        }
        cancellBalanceRequest();
        super.onDestroy();
    }

    public Toolbar getToolbar() {
        return toolbar;
    }


}
