/*
 * Binds AuctionFilterView to its layout and its dependencies. Each constructor calls init_, which
 * registers this view with its own change notifier and fills in the inflater and the database and
 * API clients. onFinishInflate inflates the layout once and fires that notifier, which runs
 * onViewChanged to find the views, attach the button handlers and call init(). The static build
 * methods construct and then call onFinishInflate directly, for views created in code rather than
 * from XML. fillControls and restoreSelection are routed onto the main thread.
 */
package com.brirolor.auction.fragment;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brirolor.auction.R;
import com.brirolor.auction.db.KlumbaDBClient_;
import com.brirolor.auction.network.KlumbaApiClient_;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;
import fr.ganfra.materialspinner.MaterialSpinner;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AuctionFilterView_
    extends AuctionFilterView
    implements OnViewChangedListener
{

    // View.findViewById is final and generic on current SDKs, so the views are handed on through this.
    private final HasViews views_ = new HasViews() {
        @Override
        public android.view.View findViewById(int id) {
            return AuctionFilterView_.this.findViewById(id);
        }
    };

    /**
     * Guards against inflating twice, since onFinishInflate can be reached both from build and
     * from the framework.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public AuctionFilterView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    public AuctionFilterView_(Context context, FilterValues initVals) {
        super(context, initVals);
        init_();
    }

    public AuctionFilterView_(Context context, FilterValues initVals, AttributeSet attrs) {
        super(context, initVals, attrs);
        init_();
    }

    public AuctionFilterView_(Context context, FilterValues initVals, AttributeSet attrs, int defStyleAttr) {
        super(context, initVals, attrs, defStyleAttr);
        init_();
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.auction_filter_fragment, this);
            // Only one notification goes out, and it reaches onViewChanged, which binds the views
            // and then calls init().
            onViewChangedNotifier_.notifyViewChanged(views_);
        }
        // The superclass runs only after the views are bound, so its own handling can use them.
        super.onFinishInflate();
    }

    private void init_() {
        // The static current notifier is swapped for this view's own one so the registration below
        // lands on it, then the previous one is put back, leaving other views built at the same
        // time unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        layoutInflater = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        dbClient = KlumbaDBClient_.getInstance_(getContext());
        apiClient = KlumbaApiClient_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Each build overload creates the view and finishes inflation at once, so the result has its
     * views bound and init() already run.
     */
    public static AuctionFilterView build(Context context, FilterValues initVals) {
        AuctionFilterView_ instance = new AuctionFilterView_(context, initVals);
        instance.onFinishInflate();
        return instance;
    }

    public static AuctionFilterView build(Context context, FilterValues initVals, AttributeSet attrs) {
        AuctionFilterView_ instance = new AuctionFilterView_(context, initVals, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static AuctionFilterView build(Context context, FilterValues initVals, AttributeSet attrs, int defStyleAttr) {
        AuctionFilterView_ instance = new AuctionFilterView_(context, initVals, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public static AuctionFilterView build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        AuctionFilterView_ instance = new AuctionFilterView_(context, attrs, defStyleAttr, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    public void onViewChanged(HasViews hasViews) {
        llFilterContent = ((LinearLayout) hasViews.findViewById(R.id.llFilterContent));
        msCategory = ((MaterialSpinner) hasViews.findViewById(R.id.msCategory));
        msSubCategory = ((MaterialSpinner) hasViews.findViewById(R.id.msSubCategory));
        msCondition = ((MaterialSpinner) hasViews.findViewById(R.id.msCondition));
        msGender = ((MaterialSpinner) hasViews.findViewById(R.id.msGender));
        filterProgress = ((CircularProgressBar) hasViews.findViewById(R.id.filterProgress));
        bApplyFilter = ((Button) hasViews.findViewById(R.id.bApplyFilter));
        bResetFilter = ((Button) hasViews.findViewById(R.id.bResetFilter));
        // Each handler is attached only when its button exists in the inflated layout.
        if (bResetFilter != null) {
            bResetFilter.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view_v) {
                    AuctionFilterView_.this.onFilterReset();
                }

            });
        }
        if (bApplyFilter != null) {
            bApplyFilter.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view_v) {
                    AuctionFilterView_.this.onFilterClicked();
                }

            });
            bApplyFilter.setOnLongClickListener(new View.OnLongClickListener() {


                // A long press on the apply button calls rereq. Returning true consumes the press,
                // so no ordinary click follows it.
                public boolean onLongClick(View view_v) {
                    AuctionFilterView_.this.rereq();
                    return true;
                }

            });
        }
        // init runs last, once every field above has been assigned.
        init();
    }

    void fillControls() {
        // On the main thread the fill runs at once. From any other thread it is queued to the main
        // thread with no delay.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.fillControls();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    AuctionFilterView_.super.fillControls();
                }

            }, 0);
        }
    }

    void restoreSelection() {
        // The restore is queued even when called on the main thread, so it runs after the current
        // main-thread task, for example after a fillControls that is already running.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                AuctionFilterView_.super.restoreSelection();
            }

        }, 0);
    }

}
