/*
 * Base activity that backs the error and progress contracts from Interfaces with two injected
 * helpers. Error calls go to networkErrorHandler, and each progress or loader call goes to
 * progressController unchanged. Throwables are logged before they are handed on, and the blocking
 * loader is hidden each time the activity stops.
 */
package com.brirolor.auction.activity.base;

import com.brirolor.auction.network.NetworkErrorHandler;
import com.brirolor.auction.view.DefaultActivityProgressController;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;

import timber.log.Timber;

@EActivity
public class BaseActvity extends ToolbarActivity implements Interfaces.NetworkErrorDisplayActivity, Interfaces.ProgressDisplayActivity {

    @Bean
    protected NetworkErrorHandler networkErrorHandler;
    @Bean
    protected DefaultActivityProgressController progressController;

    @Override
    public boolean canDisplayError() {
        return networkErrorHandler.canDisplayError();
    }

    @Override
    public void showError(String message, int errorCode) {
        networkErrorHandler.showError(message, errorCode, null);
    }

    @Override
    public void onError(Throwable throwable) {
        Timber.e(throwable, "onError: ");
        networkErrorHandler.onError(throwable);
    }

    @Override
    public void showIntermediateProgress() {
        Timber.d("showIntermediateProgress: ");
        progressController.showIntermediateProgress();
    }

    @Override
    public void hideIntermediateProgress() {
        progressController.hideIntermediateProgress();
    }

    @Override
    public void showProgress(int progress, int maxProgress) {
        progressController.showProgress(progress, maxProgress);
    }

    @Override
    public void hideProgress() {
        progressController.hideProgress();
    }

    @Override
    public void showBlockingLoader() {
        progressController.showBlockingLoader();
    }

    @Override
    public void hideBlockingLoader() {
        progressController.hideBlockingLoader();
    }

    @Override
    protected void onStop() {
        // Runs after the superclass stop, so a blocking loader shown before the activity left the
        // screen is not still up when it comes back.
        super.onStop();
        hideBlockingLoader();
    }
}
