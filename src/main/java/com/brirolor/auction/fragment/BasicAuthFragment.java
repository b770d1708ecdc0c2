/*
 * Base fragment for authentication screens. Its host activity must implement
 * Interfaces.OnAuthActionListener, and it shows at most one progress dialog and one error dialog
 * at a time. Network failures enter through onError(Throwable), which passes them to
 * NetworkErrorHandler; if no handler was injected, it builds one whose displayer calls back into
 * onError(String, Throwable). showLoader, hideLoader and the error path replace or dismiss the
 * current dialogs, and onDestroy dismisses any that are still open.
 */
package com.brirolor.auction.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;

import com.brirolor.auction.activity.base.Interfaces;
import com.brirolor.auction.fragment.base.NetworkRxFragment;
import com.brirolor.auction.network.KlumbaApiClient;
import com.brirolor.auction.network.NetworkErrorHandler;
import com.brirolor.auction.util.Dialogs;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

import timber.log.Timber;

/**
 * basic fragment that provides methods for showing/hiding loader/error dialogs and handling of network
 * errors
 */
@EFragment
public class BasicAuthFragment extends NetworkRxFragment {

    /**
     * Set in onAttach and cleared in onDetach, so it is null whenever the fragment is not
     * attached.
     */
    Interfaces.OnAuthActionListener actionListener;
    @Bean KlumbaApiClient apiClient;
    @Bean NetworkErrorHandler networkErrorHandler;

    ProgressDialog progressDialog;
    AlertDialog errorDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() instanceof Interfaces.OnAuthActionListener) {
            actionListener = (Interfaces.OnAuthActionListener) getActivity();
        } else {
            // A host that does not implement the listener makes attaching fail at once, instead of
            // failing later on the first action.
            throw new IllegalArgumentException();
        }
    }

    @Override
    public void onDetach() {
        actionListener = null;
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog !=null) {
            progressDialog.dismiss();
        }
        if (errorDialog !=null) {
            errorDialog.dismiss();
        }
    }

    /**
     *
     * @param throwable network error
     *                  check NetworkErrorHandler for network error handling
     */
    public void onError(Throwable throwable) {
        // Errors that arrive after the fragment is detached are dropped, because the dialogs need
        // the activity.
        if (isAdded()) {
            Timber.e("onError: " + throwable);
            // The fallback handler is built once and then reused. Both showError variants end in
            // the dialog method, and errorCode is ignored.
            if (networkErrorHandler == null) {
                networkErrorHandler = new NetworkErrorHandler();
                networkErrorHandler.setErrorDisplayer(new NetworkErrorHandler.ErrorDisplayer() {
                    @Override
                    public void showError(String errorMessage, int errorCode) {
                        onError(errorMessage, null);
                    }

                    @Override
                    public void showError(String errorMessage, int errorCode, Throwable throwable) {
                        onError(errorMessage, throwable);
                    }
                });
            }
            // The handler decides whether anything is shown. When canDisplayError is false, the
            // error has only been logged.
            if (networkErrorHandler.canDisplayError()) {
                networkErrorHandler.onError(throwable);
            }
        }
    }

    void showLoader(@StringRes int textRes) {
        // Any current progress dialog is dismissed first, so repeated calls never stack dialogs.
        if (progressDialog !=null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = Dialogs.createIntermediateProgressDialog(getActivity(), textRes);
        progressDialog.show();
    }

    void hideLoader() {
        if (progressDialog !=null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    void onError(String text, Throwable throwable) {
        // The loader is hidden first and any previous error dialog is dismissed, so only the new
        // error dialog remains on screen.
        hideLoader();
        if (errorDialog != null) {
            errorDialog.dismiss();
        }
        errorDialog = Dialogs.createErrorDialog(getActivity(), text, throwable);
        errorDialog.show();
    }
}
