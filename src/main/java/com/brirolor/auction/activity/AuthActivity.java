/*
 * Hosts the sign-in flow: each screen is a fragment swapped into flContent, and the fragments move
 * between screens by calling this activity's listener methods. The first screen depends on the
 * extras: a password-reset code opens the set-password screen, otherwise the login screen. After
 * login or registration, the user is recorded in analytics and the application, Play services are
 * checked, and MainActivity is opened. If Play services are missing, an error dialog is shown
 * instead, and dismissing it opens MainActivity without FCM registration.
 */
package com.brirolor.auction.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.brirolor.auction.Application;
import com.brirolor.auction.R;
import com.brirolor.auction.activity.base.ErrorDisplayingActivity;
import com.brirolor.auction.activity.base.Interfaces;
import com.brirolor.auction.analytic.Analytics;
import com.brirolor.auction.fragment.EmailLoginFragment_;
import com.brirolor.auction.fragment.LoginFragment_;
import com.brirolor.auction.fragment.RegisterFragment_;
import com.brirolor.auction.fragment.SetPasswordFragment_;
import com.brirolor.auction.fragment.SocialAuthFragment_;
import com.brirolor.auction.push.gcm.FCMRegisterService;
import com.brirolor.auction.util.Dialogs;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

import timber.log.Timber;

@SuppressWarnings("deprecation")
@EActivity(R.layout.activity_auth)
public class AuthActivity extends ErrorDisplayingActivity implements Interfaces.OnAuthActionListener {
    /**
     * Request code passed to getErrorDialog for the Play services resolution flow.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * When null, init starts on the login screen; when set, it starts on the set-password screen
     * with this code.
     */
    @Extra
    String passwordResetCode = null;
    /**
     * Sent to the set-password fragment together with the reset code; -1 when the extra is absent.
     */
    @Extra
    long passwordResetUserId = -1;
    /**
     * Held so onDestroy can dismiss a dialog that is still showing.
     */
    Dialog gcmErrorDialog;
    /**
     * True when the activity is rebuilt from saved state, where the fragment manager has already
     * restored the current screen.
     */
    boolean restoreState = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The status bar colour is changed only from Lollipop on; on KitKat the outer check passes
        // but nothing is changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final Window window = getWindow();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#00c7ae"));
            }
        }

        super.onCreate(savedInstanceState);
        restoreState = savedInstanceState != null;
    }

    @Override
    protected void onDestroy() {
        // Removes the dismiss listener first, so closing the dialog during destroy does not start
        // MainActivity and call finish again.
        if (gcmErrorDialog != null && gcmErrorDialog.isShowing()) {
            gcmErrorDialog.setOnDismissListener(null);
            gcmErrorDialog.dismiss();
        }
        super.onDestroy();
    }

    @AfterViews
    void init() {
        // Skipped on restore, since replacing the fragment again would discard the restored screen
        // and its state.
        if (!restoreState) {
            if (passwordResetCode == null)
                onShowLogin();
            else
                onShowPasswordReset();
        }
    }

    @Override
    public void onShowRegistartion() {
        replaceFragment(RegisterFragment_.builder().build());
    }

    @Override
    public void onShowLogin() {
        replaceFragment(LoginFragment_.builder().build());
    }

    @Override
    public void onShowEmailLogin() {
        // Added to the back stack, so Back returns to the previous screen.
        replaceFragment(EmailLoginFragment_.builder().build(), true);
    }

    @Override
    public void onShowSocialRegistartion(int social, boolean forceWeb) {
        // Social registration and social login share one fragment and differ only in actionType, 2
        // here and 1 for login; extra is 1 when forceWeb is set, else 0.
        replaceFragment(SocialAuthFragment_.builder().actionType(2)
                .social(social).extra(forceWeb ? 1 : 0).build(), true);
    }

    @Override
    public void onShowSocialLogin(int social, boolean forceWeb) {
        replaceFragment(SocialAuthFragment_.builder().actionType(1)
                .social(social).extra(forceWeb ? 1 : 0).build(), true);
    }

    @Override
    public void onShowPasswordReset() {
        replaceFragment(SetPasswordFragment_.builder().code(passwordResetCode).userId(passwordResetUserId).build());
    }

    @Override
    public void onLoginSuccessful() {
        onSuccesfullAuth();
    }

    @Override
    public void onRegSuccessful() {
        onSuccesfullAuth();
    }

    /**
     * Registers the logged-in user with analytics and the application before navigating.
     */
    private void onSuccesfullAuth() {
        Analytics.setUser(String.valueOf(Application.getUserId_2()),Application.getDeviceID()) ;
        Application.onUserLogged(this);
        Timber.d("registerInGCM ");
        if (checkPlayServices()) {
            FCMRegisterService.registerInFCM(getApplicationContext());
            // FLAG_ACTIVITY_CLEAR_TOP and finish() together leave no auth screen under
            // MainActivity.
            MainActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
            finish();
        } else {
            // This activity stays open; the dialog's dismiss listener set in checkPlayServices
            // handles navigation.
            Timber.e("registerIn GCM ON DEVICE NOT AVALIABE");
        }
    }

    /**
     * Returns true only when Play services report SUCCESS. Otherwise it shows Google's resolution
     * dialog for user-resolvable errors, or the app's own error dialog, and returns false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        Timber.d("checkPlayServices result code " + resultCode);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                gcmErrorDialog = apiAvailability.getErrorDialog(this, resultCode,
                        PLAY_SERVICES_RESOLUTION_REQUEST);
            } else {
                gcmErrorDialog = Dialogs.createErrorDialog(this, getString(R.string.gcm_unavaliable));
                Timber.e("checkPlayServices NOT SUPPORTED");
            }
            // Both dialog kinds lead to MainActivity on dismissal, so the user continues even
            // without push registration.
            gcmErrorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    MainActivity_.intent(AuthActivity.this).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
                    finish();
                }
            });
            gcmErrorDialog.show();
            return false;
        }
        return true;
    }

    @Override
    public void onAuthError() {

    }

    private void replaceFragment(Fragment fragment) {
        replaceFragment(fragment, false);
    }

    /**
     * Replaces the content in flContent; with addToHistory the transaction goes on the back stack,
     * so Back undoes it.
     */
    private void replaceFragment(Fragment fragment, boolean addToHistory) {
        FragmentTransaction fTrans = getSupportFragmentManager().beginTransaction();
        fTrans.replace(R.id.flContent, fragment);
        if (addToHistory) {
            fTrans.addToBackStack(null);
        }
        fTrans.commit();
    }
}
