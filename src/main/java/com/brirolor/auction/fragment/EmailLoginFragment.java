/*
 * Drives an email-and-password login screen. Every edit to either field re-validates both silently
 * and enables the login button only when both pass. A login click re-validates with visible
 * errors, clears the stored session, then calls the login API. On success the name and avatar are
 * stored and the action listener is told. On failure the first server error chooses between a
 * force-change-password dialog, an unconfirmed-email dialog that can resend confirmation, or a
 * generic error, while a password-reset request validates only the login field. While resumed, a
 * layout listener on the activity content detects the keyboard and unpins the form from the centre
 * when the visible area is short.
 */
package com.brirolor.auction.fragment;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirolor.auction.Application;
import com.brirolor.auction.R;
import com.brirolor.auction.analytic.Analytics;
import com.brirolor.auction.fragment.base.NetworkRxFragment;
import com.brirolor.auction.network.NetworkErrorHandler;
import com.brirolor.auction.network.model.BasicError;
import com.brirolor.auction.network.model.ServerMessageData;
import com.brirolor.auction.network.model.SessionData;
import com.brirolor.auction.rx.SingleTerminateSubscriber;
import com.brirolor.auction.util.Dialogs;
import com.brirolor.auction.util.TextUtils;
import com.brirolor.auction.util.ViewUtils;
import com.rengwuxian.materialedittext.MaterialEditText;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;

import retrofit2.Response;

import rx.functions.Action0;

/**
 * Views and click and text handlers are attached by the EmailLoginFragment_ subclass, so the
 * ViewById fields are null until its onViewChanged runs and again after onDestroyView.
 */
@EFragment(R.layout.email_auth_fragment)
public class EmailLoginFragment extends BasicAuthFragment {

    public static final String SOCIAL_NETWORK_TAG = "SocialIntegrationMain.SOCIAL_NETWORK_TAG";

    public static final String TAG = "LoginFragmentTAG";
    /**
     * Filled from the arguments bundle before the parent onCreate runs; stays null when the key is
     * absent.
     */
    @FragmentArg
    String socialToken;
    @FragmentArg
    String socialCode;

    /**
     * Called from doOnTerminate of the login and reset subscriptions, so the loader is hidden
     * after success and error alike.
     */
    Action0 hideLoaderAction = new Action0() {
        @Override
        public void call() {
            hideLoader();
        }
    };

    @ViewById(R.id.etLogin)
    EditText etLogin;

    @ViewById(R.id.etPassword)
    EditText etPassword;

    @ViewById(R.id.bLogin)
    Button bLogin;

    /**
     * Validation runs here and again in startAuth; on invalid input each field shows its own error
     * and only an analytics event is sent.
     */
    @Click(R.id.bLogin)
    void onLogin() {
        if (isInputValid()) {
            startAuth(etLogin.getText().toString(), etPassword.getText().toString(), null);
        } else {
            Analytics.trackClick("cat_auth", "loginInputInvalid", null);
        }
    }

    /**
     * Hides the keyboard before switching so it does not stay open; also reached after the
     * confirmation dialogs close.
     */
    @Click(R.id.bBack)
    void showAuth() {
        ViewUtils.hideKeyboard(getView(), getContext());
        actionListener.onShowLogin();
    }

    private void startAuth(String email, String password, String token) {
        if (isInputValid()) {
            //reset local auth state
            Application.setSessionToken(null);
            Application.setUserId(-1L);
            Application.setUserName(null);

            // Hidden again in doOnTerminate of the subscription below.
            showLoader(R.string.progres_loging_i);

            // Credentials are read from etLogin and etPassword at request time, already trimmed by
            // isInputValid, and sent with a fixed platform string and the device model and
            // manufacturer. bindToLifecycle ends the subscription at the lifecycle event matching
            // the one it was made in.
            apiClient.get().login(etLogin.getText().toString(), etPassword.getText().toString(), "android",
                    Build.MODEL, Build.MANUFACTURER)
            .compose(EmailLoginFragment.this.<SessionData>bindToLifecycle().forSingle())
            .compose(NetworkRxFragment.<SessionData>applyNetworkConditionsSingle())
            .subscribe(new SingleTerminateSubscriber<SessionData>() {
                @Override
                public void doOnSuccess(SessionData value) {
                    Application.setUserName(value.userName);
                    Application.setUserAvatar(value.avatarUrl);
                    EmailLoginFragment.this.onLogged();
                }

                @Override
                public void doOnTerminate() {
                    hideLoaderAction.call();
                }

                @Override
                public void doOnError(Throwable thr) {
                    // The first server error decides the path: code 1027 opens the
                    // force-change-password dialog, and 1008 with a response reads the Email
                    // header for the unconfirmed-address dialog. Any other code shows that error's
                    // message, and when no error can be parsed the throwable goes to the generic
                    // handler.
                    Response<?> response = NetworkErrorHandler.getResponce(thr);
                    BasicError error = NetworkErrorHandler.getFirstError(response);
                    if (error != null) {
                        if (error.code == 1027) {
                            forceChangePassword();
                        } else if (error.code == 1008 && response != null) {
                            String email = response.headers().get("Email");
                            onEmailAdressNotConfirmed(email, error.message);
                        } else {
                            EmailLoginFragment.this.onError(error.message, thr);
                        }
                    } else {
                        EmailLoginFragment.this.onError(thr);
                    }
                }
            });
        }
    }

    /**
     * The message is the server text followed by the address. The positive button dismisses and
     * resends confirmation to that same address; the negative one dismisses and leaves via
     * showAuth.
     */
    private void onEmailAdressNotConfirmed(final String email, String errorMessage) {
        final AlertDialog dialog = Dialogs.createErrorDialog(getContext(), errorMessage + ' ' + email);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Отправить ещё раз", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
                resendConfirmEmail(email);
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Закрыть", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
                showAuth();
            }
        });
        dialog.show();
    }

    /**
     * Bound until destroy rather than to the current lifecycle event, so a result arriving while
     * paused is still handled.
     */
    private void resendConfirmEmail(String email) {
        apiClient.get().resendConfirmation(email)
                .compose(EmailLoginFragment.this.<ServerMessageData>bindUntilDestroyEvent().forSingle())
                .compose(NetworkRxFragment.<ServerMessageData>applyNetworkConditionsSingle())
                .subscribe(new SingleTerminateSubscriber<ServerMessageData>() {
                    @Override
                    public void doOnTerminate() {
                        hideLoader();
                    }

                    @Override
                    public void doOnError(Throwable error) {
                        EmailLoginFragment.this.onError(error);
                    }

                    @Override
                    public void doOnSuccess(ServerMessageData value) {
                        // CRLF is replaced before LF so a Windows line break becomes one space,
                        // not two: "Sent\r\nCheck" becomes "Sent Check".
                        Dialogs.createInfoDialog(getContext(), value.message.replace("\r\n", " ").replace("\n", " "), "Отправлено")
                                .show();
                        showAuth();
                    }
                });
    }

    /**
     * The positive button shows the resending loader and then runs onPasswordReset on the current
     * login text; the negative button only dismisses.
     */
    private void forceChangePassword() {
        AlertDialog dialog = Dialogs.createInfoDialog(getContext(), getString(R.string.user_force_change_passw), "Инфо");
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Напомнить", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showLoader(R.string.progres_resending_i);
                onPasswordReset();
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Закрыть", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    void onLogged() {
        // The null check covers a response arriving when no listener is attached.
        if (actionListener != null) {
            actionListener.onLoginSuccessful();
        }
    }

    /**
     * Clears errors on both fields but validates only the login as an email, showing its error if
     * invalid. On invalid input focus moves to the login field and nothing is sent; on success
     * only a toast and analytics event follow.
     */
    @Click(R.id.bPasswordReset)
    void onPasswordReset() {
        etPassword.setError(null);
        etLogin.setError(null);

        boolean valid = TextUtils.checkvalueAndDisplayError(etLogin, TextUtils.VALUE_TYPE_EMAIL);
        if (valid) {
            showLoader(R.string.progres_restoring_i);
            apiClient.get().requestPasswordReset(etLogin.getText().toString())
            .compose(EmailLoginFragment.this.<ServerMessageData>bindUntilDestroyEvent().forSingle())
            .compose(NetworkRxFragment.<ServerMessageData>applyNetworkConditionsSingle())
            .subscribe(new SingleTerminateSubscriber<ServerMessageData>() {
                @Override
                public void doOnSuccess(ServerMessageData value) {
                    onResetSended();
                }
                @Override
                public void doOnTerminate() {
                    hideLoaderAction.call();
                }
                @Override
                public void doOnError(Throwable error) {
                    EmailLoginFragment.this.onError(error);
                }
            });
        } else {
            etLogin.requestFocus();
        }
    }

    void onResetSended() {
        Analytics.trackClick("cat_auth", "passwResetSended", null);
        Toast.makeText(getActivity(), R.string.auth_reset_link_sended, Toast.LENGTH_LONG).show();
    }

    /**
     * Runs on every change to either field and uses checkValue, which does not display errors
     * while typing. Trimming calls setText, which fires this handler again; that second pass stops
     * because the text is already trimmed.
     */
    @TextChange({R.id.etLogin, R.id.etPassword})
    void onInput() {
        if (TextUtils.isTrimable(etLogin.getText().toString())) {
            etLogin.setText(etLogin.getText().toString().trim());
            // setText leaves the cursor at the start, so it is moved back to the end of the
            // trimmed text.
            etLogin.setSelection(etLogin.getText().length());
        }

        boolean emailCheck = TextUtils.checkValue(etLogin, TextUtils.VALUE_TYPE_EMAIL);
        boolean passwordCheck = TextUtils.checkValue(etPassword, TextUtils.VALUE_TYPE_PASSWORD);

        bLogin.setEnabled(emailCheck && passwordCheck);
    }

    /**
     * Length of the password after the previous change; starts at -1 so the first non-empty input
     * counts as a change from empty.
     */
    int prevPasswCharCount = -1;
    @TextChange(R.id.etPassword)
    void onPasswordInput(TextView textView) {
        // The minimum of six is applied only on a change from empty or -1 to non-empty, such as
        // lengths 0 then 1, not on later keystrokes. etPassword must be a MaterialEditText in the
        // layout for the cast to succeed.
        if (prevPasswCharCount < 1 && textView.length() > 0) {
            ((MaterialEditText) textView).setMinCharacters(6);
        }

        prevPasswCharCount = textView.length();
    }

    /**
     * Trims the login in place before checking. Both checks always run, not short-circuited, so
     * both fields show their errors at once.
     */
    boolean isInputValid() {
        if (TextUtils.isTrimable(etLogin.getText().toString())) {
            etLogin.setText(etLogin.getText().toString().trim());
        }

        boolean emailCheck = TextUtils.checkvalueAndDisplayError(etLogin, TextUtils.VALUE_TYPE_EMAIL);
        boolean passwordCheck = TextUtils.checkvalueAndDisplayError(etPassword, TextUtils.VALUE_TYPE_PASSWORD);

        return passwordCheck && emailCheck;
    }

    /**
     * Content container of the host activity, looked up in onResume; the layout listener measures
     * it and onPause detaches from its observer.
     */
    private View activityRootView;
    @Override
    public void onResume() {
        super.onResume();
        if (isAdded()) {
            activityRootView = getActivity().findViewById(R.id.flContent);
            activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isAdded() && activityRootView != null) {
            ViewTreeObserver vto = activityRootView.getViewTreeObserver();
            // A dead observer throws on removal, so liveness is checked first.
            if (vto != null && vto.isAlive()) {
                // Below API 16 only the older method name removeGlobalOnLayoutListener is
                // available.
                if (Build.VERSION.SDK_INT < 16) {
                    vto.removeGlobalOnLayoutListener(layoutListener);
                } else {
                    vto.removeOnGlobalLayoutListener(layoutListener);
                }
            }
        }
    }

    /**
     * keybVisible and collapsed persist across layout passes. The form is unpinned from the centre
     * only on a shown keyboard with a visible height under 430 dp. It is re-centred on hide only
     * if it was unpinned.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        final int loginContentHeight = ViewUtils.dpToPx(430); final int keybDiff = ViewUtils.dpToPx(100);
        private boolean keybVisible = false; private boolean collapsed = false;
        @Override
        public void onGlobalLayout() {
            if (isAdded()) {
                Rect r = new Rect();
                activityRootView.getWindowVisibleDisplayFrame(r);
                // Root height minus visible frame height. With keybDiff at 100 dp, a 1920 px root
                // and a 1100 px visible frame give 820 px, treated as a shown keyboard.
                final int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
                if (heightDiff > keybDiff) { // if more than 100 dp, its probably a keyboard...
                    onKeyboardShown(r.height());
                } else if (keybVisible){
                    onKeyboardHidden(r.height());
                }
            }
        }

        public void onKeyboardShown(int proposedheight) {
            final View content = getActivity().findViewById(R.id.rlEmailLogin);
            if (content != null){
                // Acts only on the first shown pass; a visible height below loginContentHeight
                // removes the centre rule (value 0) and marks the form collapsed.
                if (!keybVisible && proposedheight < loginContentHeight) {
                    ((RelativeLayout.LayoutParams)content.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT, 0);
                    // requestLayout is posted rather than called directly because this runs inside
                    // a global layout callback.
                    content.post(new Runnable() {
                        @Override
                        public void run() {
                            content.requestLayout();
                        }
                    });
                    collapsed = true;
                }
                keybVisible = true;
            }
        }

        public void onKeyboardHidden(int proposedheight) {
            // Restores the centre rule only when onKeyboardShown removed it; keybVisible is
            // cleared either way.
            if (keybVisible && collapsed){
                final View content = getActivity().findViewById(R.id.rlEmailLogin);
                if (content != null) {
                    ((RelativeLayout.LayoutParams)content.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    content.post(new Runnable() {
                        @Override
                        public void run() {
                            content.requestLayout();
                        }
                    });
                }
                collapsed = false;
            }
            keybVisible = false;
        }
    };
}
