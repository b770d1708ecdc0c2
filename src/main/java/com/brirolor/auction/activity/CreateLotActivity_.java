package com.brirolor.auction.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.brirolor.auction.R;
import com.brirolor.auction.db.KlumbaDBClient_;
import com.brirolor.auction.network.KlumbaApiClient_;
import com.brirolor.auction.network.NetworkErrorHandler_;
import com.brirolor.auction.network.model.MyLotInfo;
import com.brirolor.auction.view.DefaultActivityProgressController_;
import com.brirolor.auction.view.HackyDrawerLayout;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CreateLotActivity_
    extends CreateLotActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    public final static String RE_PUBLISH_LOT_ID_EXTRA = "rePublishLotId";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's notifier so the registration in init_ binds to it, and restores
        // the previous one afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Beans and extras are set before super.onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.create_lot_activity);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        networkErrorHandler = NetworkErrorHandler_.getInstance_(this);
        progressController = DefaultActivityProgressController_.getInstance_(this);
        apiClient = KlumbaApiClient_.getInstance_(this);
        dbClient = KlumbaDBClient_.getInstance_(this);
        injectExtras_();
        // Saved state is applied after the extras, so restored values win.
        restoreSavedInstanceState_(savedInstanceState);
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

    public static CreateLotActivity_.IntentBuilder_ intent(Context context) {
        return new CreateLotActivity_.IntentBuilder_(context);
    }

    public static CreateLotActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new CreateLotActivity_.IntentBuilder_(fragment);
    }

    public static CreateLotActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new CreateLotActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        drawerLayout = ((HackyDrawerLayout) hasViews.findViewById(R.id.drawerLayout));
        navigationView = ((NavigationView) hasViews.findViewById(R.id.nvView));
        // Superclass first: setupActionBar (overridden here) runs before the class's own setup.
        setupActionBar();
        init();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            // Missing keys leave the field's current value untouched.
            if (extras_.containsKey(RE_PUBLISH_LOT_ID_EXTRA)) {
                rePublishLotId = extras_.getLong(RE_PUBLISH_LOT_ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        super.onSaveInstanceState(bundle_);
        // Keys match those read in restoreSavedInstanceState_.
        bundle_.putParcelable("lotInfo", lotInfo);
        bundle_.putString("balance", balance);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return ;
        }
        lotInfo = ((MyLotInfo) savedInstanceState.getParcelable("lotInfo"));
        balance = savedInstanceState.getString("balance");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass goes first, so the drawer toggle can consume home.
        if (super.onOptionsItemSelected(item)) {
            return true;
        }
        int itemId_ = item.getItemId();
        if (itemId_ == android.R.id.home) {
            onTopbarBackPressed();
            return true;
        }
        return false;
    }

    @Override
    public void makeBalanceRequest() {
        // Queued under its id, so cancellBalanceRequest can drop a run that has not started.
        UiThreadExecutor.runTask("makeBalanceRequest", new Runnable() {

            @Override
            public void run() {
                CreateLotActivity_.super.makeBalanceRequest();
            }

        }, 0L);
    }

    /**
     * Extra keys written here match those read in injectExtras_.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<CreateLotActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, CreateLotActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), CreateLotActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), CreateLotActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment that built the intent receives the result in its own onActivityResult.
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

        public CreateLotActivity_.IntentBuilder_ rePublishLotId(long rePublishLotId) {
            return super.extra(RE_PUBLISH_LOT_ID_EXTRA, rePublishLotId);
        }

    }

}
