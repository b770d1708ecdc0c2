package com.brirolor.auction.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.brirolor.auction.R;
import com.brirolor.auction.view.HackyDrawerLayout;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PrefActivity_
    extends PrefActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's notifier so the registration in init_ binds to it, and restores
        // the previous one afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Registers for the views before super.onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.pref_activity);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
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

    public static PrefActivity_.IntentBuilder_ intent(Context context) {
        return new PrefActivity_.IntentBuilder_(context);
    }

    public static PrefActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new PrefActivity_.IntentBuilder_(fragment);
    }

    public static PrefActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new PrefActivity_.IntentBuilder_(supportFragment);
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
                PrefActivity_.super.makeBalanceRequest();
            }

        }, 0L);
    }

    @Override
    void addFragment() {
        // Always posted, half a second after the call.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                PrefActivity_.super.addFragment();
            }

        }, 500L);
    }

    /**
     * No extras; only flags and the start calls.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<PrefActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PrefActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), PrefActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), PrefActivity_.class);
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

    }

}
