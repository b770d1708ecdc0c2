package com.brirolor.auction.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.brirolor.auction.R;
import com.brirolor.auction.db.KlumbaDBClient_;
import com.brirolor.auction.network.KlumbaApiClient_;
import com.brirolor.auction.network.NetworkErrorHandler_;
import com.brirolor.auction.view.DefaultActivityProgressController_;
import com.brirolor.auction.view.HackyDrawerLayout;

import io.github.yavski.fabspeeddial.FabSpeedDial;
import it.sephiroth.android.library.bottomnavigation.BottomNavigation;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MainActivity_
    extends MainActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    public final static String THREAD_ID_EXTRA = "threadId";
    public final static String FROM_NOTIFICATION_EXTRA = "fromNotification";
    public final static String OPEN_TAB_EXTRA = "openTab";
    public final static String LOT_ID_EXTRA = "lotId";
    public final static String SHOW_MY_LOT_EXTRA_EXTRA = "showMyLotExtra";
    public final static String REFRESH_MY_LOT_EXTRA_EXTRA = "refreshMyLotExtra";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's notifier so the registration in init_ binds to it, and restores
        // the previous one afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Beans and extras are set before super.onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.main_activity);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        networkErrorHandler = NetworkErrorHandler_.getInstance_(this);
        progressController = DefaultActivityProgressController_.getInstance_(this);
        apiClient = KlumbaApiClient_.getInstance_(this);
        dbClient = KlumbaDBClient_.getInstance_(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MainActivity_.IntentBuilder_ intent(Context context) {
        return new MainActivity_.IntentBuilder_(context);
    }

    public static MainActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new MainActivity_.IntentBuilder_(fragment);
    }

    public static MainActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new MainActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        drawerLayout = ((HackyDrawerLayout) hasViews.findViewById(R.id.drawerLayout));
        navigationView = ((NavigationView) hasViews.findViewById(R.id.nvView));
        viewPager = ((ViewPager) hasViews.findViewById(R.id.viewPager));
        bottomNavigation = ((BottomNavigation) hasViews.findViewById(R.id.bottomNavigation));
        fabSpeedDial = ((FabSpeedDial) hasViews.findViewById(R.id.fabSpeedDial));
        // Superclass first: the toolbar and side menu are set up before the pager.
        setupActionBar();
        init();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            // Missing keys leave the field's current value untouched.
            if (extras_.containsKey(THREAD_ID_EXTRA)) {
                threadId = extras_.getLong(THREAD_ID_EXTRA);
            }
            if (extras_.containsKey(FROM_NOTIFICATION_EXTRA)) {
                fromNotification = extras_.getBoolean(FROM_NOTIFICATION_EXTRA);
            }
            if (extras_.containsKey(OPEN_TAB_EXTRA)) {
                openTab = extras_.getInt(OPEN_TAB_EXTRA);
            }
            if (extras_.containsKey(LOT_ID_EXTRA)) {
                lotId = extras_.getLong(LOT_ID_EXTRA);
            }
            if (extras_.containsKey(SHOW_MY_LOT_EXTRA_EXTRA)) {
                showMyLotExtra = extras_.getBoolean(SHOW_MY_LOT_EXTRA_EXTRA);
            }
            if (extras_.containsKey(REFRESH_MY_LOT_EXTRA_EXTRA)) {
                refreshMyLotExtra = extras_.getBoolean(REFRESH_MY_LOT_EXTRA_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void makeBalanceRequest() {
        // Queued under its id, so cancellBalanceRequest can drop a run that has not started.
        UiThreadExecutor.runTask("makeBalanceRequest", new Runnable() {

            @Override
            public void run() {
                MainActivity_.super.makeBalanceRequest();
            }

        }, 0L);
    }

    /**
     * Extra keys written here match those read in injectExtras_.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<MainActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, MainActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), MainActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), MainActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment that built the intent receives the result itself.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    if (Build.VERSION.SDK_INT >= 16) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        if (Build.VERSION.SDK_INT >= 16) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public MainActivity_.IntentBuilder_ threadId(long threadId) {
            return super.extra(THREAD_ID_EXTRA, threadId);
        }

        public MainActivity_.IntentBuilder_ fromNotification(boolean fromNotification) {
            return super.extra(FROM_NOTIFICATION_EXTRA, fromNotification);
        }

        public MainActivity_.IntentBuilder_ openTab(int openTab) {
            return super.extra(OPEN_TAB_EXTRA, openTab);
        }

        public MainActivity_.IntentBuilder_ lotId(long lotId) {
            return super.extra(LOT_ID_EXTRA, lotId);
        }

        public MainActivity_.IntentBuilder_ showMyLotExtra(boolean showMyLotExtra) {
            return super.extra(SHOW_MY_LOT_EXTRA_EXTRA, showMyLotExtra);
        }

        public MainActivity_.IntentBuilder_ refreshMyLotExtra(boolean refreshMyLotExtra) {
            return super.extra(REFRESH_MY_LOT_EXTRA_EXTRA, refreshMyLotExtra);
        }

    }

}
