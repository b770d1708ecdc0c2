/*
 * Shows and hides two kinds of progress for the injected activity: a toolbar progress view found
 * by id, and a modal please-wait dialog. Calls for the toolbar view are posted to that view's
 * queue, so they run on the UI thread in call order. They share displayedTime and pendingHide so
 * that, once shown, the view stays up for at least 500 ms. The dialog is built once, reused across
 * show and hide, and dropped in onDestroy.
 */
package com.brirolor.auction.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;

import com.brirolor.auction.R;
import com.brirolor.auction.activity.base.Interfaces;
import com.brirolor.auction.util.Dialogs;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class DefaultActivityProgressController implements Interfaces.ProgressDisplayActivity{
    @RootContext
    Activity activity;
    private ProgressDialog blockingLoader = null;
    /**
     * Looked up lazily on first use. It stays null, and the toolbar calls do nothing, when the
     * activity layout has no toolbarProgress view.
     */
    View interMediateProgressBar = null;
    long displayedTime = 0;
    /**
     * Holds a delayed hide that is waiting for the 500 ms minimum. A later show cancels it, so the
     * view is not hidden right after it reappears.
     */
    private Runnable pendingHide = null;


    @Override
    public void showIntermediateProgress() {
        if(interMediateProgressBar == null){
            interMediateProgressBar = activity.findViewById(R.id.toolbarProgress);
        }

        if( interMediateProgressBar != null){
            interMediateProgressBar.post(new Runnable() {
                @Override
                public void run() {
                    if(pendingHide != null){
                        interMediateProgressBar.removeCallbacks(pendingHide);
                        pendingHide = null;
                    }
                    displayedTime = System.currentTimeMillis();
                    interMediateProgressBar.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void hideIntermediateProgress() {
        if(interMediateProgressBar == null){
            interMediateProgressBar = activity.findViewById(R.id.toolbarProgress);
        }
        if( interMediateProgressBar != null){
            interMediateProgressBar.post(new Runnable() {
                @Override
                public void run() {
                    // keep the progress visible for at least 500 ms
                    if(System.currentTimeMillis() - displayedTime < 500){
                        pendingHide = new Runnable() {
                            @Override
                            public void run() {
                                interMediateProgressBar.setVisibility(View.INVISIBLE);
                            }
                        };
                        // If the view was shown at t and hidden at t+200, the delay is 300 ms, so
                        // the view disappears at t+500.
                        interMediateProgressBar.postDelayed(pendingHide, 500 - (System.currentTimeMillis() - displayedTime));
                    } else{
                        interMediateProgressBar.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    @Override
    public void showProgress(int done, int total) {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showBlockingLoader() {
        if (blockingLoader == null) {
            blockingLoader = Dialogs.createIntermediateProgressDialog(activity, R.string.dialog_please_wait);
            // Not cancelable, so neither the back key nor a touch outside closes it.
            blockingLoader.setCancelable(false);
        }
        blockingLoader.show();
    }

    @Override
    public void hideBlockingLoader() {
        if (blockingLoader != null) {
            blockingLoader.dismiss();
        }
    }

    /**
     * Must be called from the owning activity's teardown. Dismissing here, before the activity is
     * gone, avoids a leaked dialog window, and clearing the field makes a later show build a fresh
     * dialog.
     */
    public void onDestroy(){
        if(blockingLoader != null){
            blockingLoader.dismiss();
            blockingLoader = null;
        }
    }
}
