/*
 * Registration form with name, email-style login and password fields plus a link to the user
 * agreement. Pressing register validates all three fields, clears the stored session token, user
 * id and name, and shows a progress loader. The login button hands control to the action listener.
 */
package com.brirolor.auction.fragment;

import android.text.Html;
import android.widget.EditText;
import android.widget.TextView;

import com.brirolor.auction.Application;
import com.brirolor.auction.R;
import com.brirolor.auction.util.Dialogs;
import com.brirolor.auction.util.TextUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import timber.log.Timber;

@EFragment(R.layout.fragment_register)
public class RegisterFragment extends BasicAuthFragment {

    public static final String TAG = "RegisterFragmentTAG";

    @ViewById(R.id.etName)
    EditText etName;

    @ViewById(R.id.etLogin)
    EditText etLogin;

    @ViewById(R.id.etPassword)
    EditText etPassword;

    @ViewById(R.id.tvUserAgreement)
    TextView tvUserAgreement;

    @AfterViews
    void underlineUserAgreeement () {
        // Parses the agreement label's resource text as HTML once views are bound, so its markup
        // renders.
        tvUserAgreement.setText(Html.fromHtml(getString(R.string.auth_user_agreement_b)));
    }

    @Click(R.id.tvUserAgreement)
    void onShowUserAgreement () {
        Dialogs.createWebViewDialog(getActivity(), "https://auction-app.example/oo/", getString(R.string.user_agreement_title)).show();
    }

    @Click(R.id.bLogin)
    void onShowLogin () {
        actionListener.onShowLogin();
    }

    @Click(R.id.bRegister)
    void onRegister() {
        if (isInputValid()) {
            // The stored session is cleared, with the user id set to -1, before the loader
            // appears.
            Application.setSessionToken(null);
            Application.setUserId(-1);
            Application.setUserName(null);
            showLoader(R.string.progres_regiser_i);
        }
    }

    boolean isInputValid () {
        // Each check is kept in its own final variable instead of one short-circuited expression,
        // so every invalid field shows its error at once.
        final boolean checkingLogin = TextUtils.checkvalueAndDisplayError(etLogin, TextUtils.VALUE_TYPE_EMAIL);
        final boolean passwordValid = TextUtils.checkvalueAndDisplayError(etPassword, TextUtils.VALUE_TYPE_PASSWORD);
        Timber.d("isInputValid: password is valid %s", passwordValid );
        final boolean nameChecking = TextUtils.checkvalueAndDisplayError(etName, TextUtils.VALUE_TYPE_NAME);

        return passwordValid && checkingLogin && nameChecking;
    }

}
