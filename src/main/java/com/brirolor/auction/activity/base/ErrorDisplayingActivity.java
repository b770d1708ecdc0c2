/*
 * Shows errors as a single alert dialog built by Dialogs, and logs the user out on authentication
 * errors. showError may be called from any thread because the dialog work is posted to the UI
 * thread. There, an error dialog that is already visible is dismissed before the new one replaces
 * it in errorDialog.
 */
package com.brirolor.auction.activity.base;

import android.support.v7.app.AlertDialog;

import com.brirolor.auction.Application;
import com.brirolor.auction.network.NetworkErrorHandler;
import com.brirolor.auction.util.Dialogs;

import timber.log.Timber;

public class ErrorDisplayingActivity extends UpdateActivity implements NetworkErrorHandler.ErrorDisplayer {

    private AlertDialog errorDialog;

    @Override
    public void showError(String errorMessage, int errorCode) {
        Timber.d("showError() called with: " + "errorMessage = [" + errorMessage + "], errorCode = [" + errorCode + "]");
        showError(errorMessage, errorCode, null);
    }

    @Override
    public void showError(final String errorMessage, final int errorCode, final Throwable throwable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Timber.d("showError() called with: " + "errorMessage = [" + errorMessage + "], errorCode = [" + errorCode + "], throwable = [" + throwable + "]");
                if (errorDialog != null && errorDialog.isShowing()) {
                    errorDialog.dismiss();
                }
                errorDialog = createErrorDialog(throwable, errorMessage, errorCode);
                errorDialog.show();
            }
        });
    }

    /**
     * Hook that subclasses can override. When no throwable is given, a UserForcedLogNotACrash
     * carrying the message is passed instead, so Dialogs always receives a non-null throwable.
     */
    protected AlertDialog createErrorDialog(Throwable e, String errorMessage, int errorCode) {
        return Dialogs.createErrorDialog(this, errorMessage, e == null ? new Dialogs.UserForcedLogNotACrash(errorMessage) : e);
    }

    public void onAuthError() {
        Timber.d("onAuthError");
        Application.logOut(this, null);
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog window is not left attached to a
        // destroyed activity.
        if (errorDialog != null) {
            errorDialog.dismiss();
        }
        super.onDestroy();
    }
}
