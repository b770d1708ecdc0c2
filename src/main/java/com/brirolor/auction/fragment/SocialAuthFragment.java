/*
 * Runs sign-in through a social network inside this screen. init picks a helper for the chosen
 * network and starts its login, and the helper's listeners hand back either an OAuth code or an
 * access token. Those credentials go to doLoginRequest, which stores them as saved instance state
 * and calls the server login. If the server answers with code 1029, the email and password form is
 * shown, and onGotAccount resends the stored code or token with the typed account. A layout
 * listener, registered between onResume and onPause, hides the form's title and description while
 * the keyboard leaves too little room.
 */
package com.brirolor.auction.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.scribejava.core.model.OAuth2AccessToken;
import com.brirolor.auction.Application;
import com.brirolor.auction.R;
import com.brirolor.auction.fragment.base.NetworkRxFragment;
import com.brirolor.auction.network.NetworkErrorHandler;
import com.brirolor.auction.network.model.BasicError;
import com.brirolor.auction.network.model.ServerMessageData;
import com.brirolor.auction.network.model.SessionData;
import com.brirolor.auction.rx.SingleTerminateSubscriber;
import com.brirolor.auction.social.Auth.FbSocialhelper;
import com.brirolor.auction.social.Auth.OkSocialhelper;
import com.brirolor.auction.social.Auth.SocialAuthHelper;
import com.brirolor.auction.social.Auth.VkSocialhelper;
import com.brirolor.auction.social.Social;
import com.brirolor.auction.util.Dialogs;
import com.brirolor.auction.util.TextUtils;
import com.brirolor.auction.util.ViewUtils;
import com.rengwuxian.materialedittext.MaterialEditText;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;

import retrofit2.Response;

import rx.Subscription;
import rx.functions.Action0;

import timber.log.Timber;

/**
 * The fragment arguments social, actionType and extra are read before init runs. The credential
 * fields below are kept across recreation so a later account request can reuse them.
 */
@EFragment(R.layout.social_auth_fragment)
public class SocialAuthFragment extends BasicAuthFragment {

    public static final String TAG = "SocialAuthFragmentTAG";

    public static final String SOCIAL_NETWORK_TAG = "SocialIntegrationMain.SOCIAL_NETWORK_TAG";

    /**
     * When extra has this value, init calls forceWebAuth(true) on the helper before starting the
     * login.
     */
    public static final int EXTRA_FORCE_WEB = 1;

    /**
     * Only ACTION_LOGIN and ACTION_REG start a login in init, and both take the same path.
     */
    public static final int ACTION_LOGIN = 1;
    public static final int ACTION_REG = 2;
    public static final int ACTION_CONNECT = 3;

    /**
     * init uses these values to choose which helper class to create.
     */
    public static final int SOCIAL_VK = 1;
    public static final int SOCIAL_OK = 2;
    public static final int SOCIAL_FB = 3;

    @FragmentArg
    int social = 0;

    @FragmentArg
    int actionType = 0;

    @FragmentArg
    int extra = 0;

    SocialAuthHelper socialAuthHelper;

    @ViewById(R.id.webView)
    WebView webView;

    @ViewById(R.id.pbWebView)
    ProgressBar pbWebView;

    @ViewById(R.id.etLogin)
    EditText etLogin;

    @ViewById(R.id.etPassword)
    EditText etPassword;

    @ViewById(R.id.rlLogin)
    View rlLogin;

    /**
     * Holds the credentials of the last login attempt. They are written by doLoginRequest and by
     * the 1029 error branch, and restored after recreation so onGotAccount can repeat the request
     * together with the typed account.
     */
    @InstanceState
    String code;

    @InstanceState
    String login;

    @InstanceState
    String password;

    @InstanceState
    String token;

    @InstanceState
    String socialApiProvider;

    /**
     * The helper calls this listener to switch the page spinner and the web container on and off.
     */
    SocialAuthHelper.WebAuthViewListener webAuthViewListener = new SocialAuthHelper.WebAuthViewListener() {

        @Override
        public void onLoaderChangeVisibility(boolean visible) {
            Timber.d("onLoaderChangeVisibility() called with: visible = [" + visible + "]");
            // While a page loads, the web view is disabled and its spinner is shown. The delayed
            // task re-enables it after 3000 ms even if no hide call arrives. Its null check skips
            // the work once onDestroyView has cleared the views.
            if(visible) {
                hideLoader();
                pbWebView.setVisibility(View.VISIBLE);
                webView.setEnabled(false);
                pbWebView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (pbWebView != null) {
                            pbWebView.setVisibility(View.GONE);
                            webView.setEnabled(true);
                        }
                    }
                }, 3000L);
            } else {
                hideLoader();
                pbWebView.setVisibility(View.GONE);
                webView.setEnabled(true);
            }
        }

        @Override
        public void onWebViewChangeVisibility(boolean visible) {
            // When the web container is hidden, the full-screen login loader is shown in its
            // place.
            getView().findViewById(R.id.flWebAuth).setVisibility(visible ? View.VISIBLE : View.GONE);
            if (!visible) {
                showLoader(R.string.progres_loging_i);
            }
        }

    };

    /**
     * Receives the result of the social login. Both success callbacks pass into onGotSocialCreds
     * with only one of code or token set.
     */
    SocialAuthHelper.LoginListener loginListener =  new SocialAuthHelper.LoginListener() {

        @Override
        public void onGotToken(OAuth2AccessToken token, Social social) {
            Timber.d("onLoginSuccess() called with: social = [%s]", social);
            // The view change is posted to the view's queue, while the server request below starts
            // at once.
            getView().post(new Runnable() {
                @Override
                public void run() {
                    getView().findViewById(R.id.flWebAuth).setVisibility(View.GONE);
                    showLoader(R.string.progres_loging_i);
                }
            });
            onGotSocialCreds(social, null, token.getAccessToken());
        }

        @Override
        public boolean onGotCode(String code, Social social) {
            Timber.d("onGotCode() called with: social = [%s]", social);
            getView().post(new Runnable() {
                @Override
                public void run() {
                    getView().findViewById(R.id.flWebAuth).setVisibility(View.GONE);
                }
            });

            onGotSocialCreds(social, code, null);
            return true;
        }

        @Override
        public void onLoginFail(LoginError loginError, Social social) {
            Timber.d("onLoginFail() called with: loginError = [%s], social = [%s]", loginError, social);

            // onShowLogin is called here immediately, and onError calls it again when its dialog
            // is dismissed.
            onError("Авторизация не успешна", null);
            actionListener.onShowLogin();
        }

    };

    /**
     * Runs once the views are bound. The loader shown here stays up until a web listener or the
     * login request hides it.
     */
    @AfterViews
    void init(){
        Timber.d("init: %d , %d , %d", actionType, social, extra);

        showLoader(R.string.progres_loging_i);
        switch (social ){
            case SOCIAL_VK : socialAuthHelper = new VkSocialhelper( loginListener, webAuthViewListener, webView); break ;
            case SOCIAL_OK : socialAuthHelper = new OkSocialhelper( loginListener, webAuthViewListener, webView); break ;
            case SOCIAL_FB : socialAuthHelper = new FbSocialhelper( loginListener, webAuthViewListener, webView); break ;
            default : break ;
        }
        switch ( actionType ){
            case ACTION_LOGIN: case ACTION_REG: {
                if (extra == EXTRA_FORCE_WEB)
                    socialAuthHelper.forceWebAuth(true);
                socialAuthHelper.login(SocialAuthFragment.this);
                break;
            }
            default: break ;
        }
    }

    /**
     * Reveals the email and password form. The stored code or token stay in place so onGotAccount
     * can send them with the typed account.
     */
    private void onNeedLogin() {
        Timber.d("onNeedLogin: ");
        rlLogin.setVisibility(View.VISIBLE);
        hideLoader();
    }

    void onGotSocialCreds(Social social, String code, String token){
        Timber.d("onGotSocialCreds() called with: social = [%s], hasCode = [%b], hasToken = [%b]", social, code != null, token != null);

        // A callback that brings neither value gives nothing to send to the server, so it is
        // reported as an error instead.
        if (code == null && token == null) {
            onError("Что-то пошло не так", null);
        } else {
            doLoginRequest(social.apiProvider, code, token, null, null);
        }
    }

    /**
     * Reads the provider, code and token saved by the previous doLoginRequest, which then writes
     * the same values back.
     */
    void onGotAccount(String login, String password) {
        showLoader(R.string.progres_loging_i);
        doLoginRequest(socialApiProvider, code, token, login, password);
    }

    /**
     * Only one login request is kept. A new request or onDestroy cancels the held one.
     */
    Subscription subcription;

    void doLoginRequest(String socialApiProvider, String code, String token, String login, String pass) {

        // The values are stored first, so they survive recreation and can be resent by a later
        // onGotAccount.
        this.socialApiProvider = socialApiProvider;
        this.code = code;
        this.token = token;
        this.login = login;
        this.password = pass;

        // Unsubscribes from an earlier request so its callbacks cannot act on the new attempt.
        if (subcription != null) {
            subcription.unsubscribe();
            subcription = null;
        }

        // Sends null for whichever of code, token, login and password is absent, along with the
        // platform name and the device model and maker. The request ends when the fragment is
        // destroyed and passes through the shared network conditions.
        subcription = apiClient.get().login(
                code, token, socialApiProvider, login, pass,
                "android", Build.MODEL, Build.MANUFACTURER
                )
                .compose(this.<SessionData>bindUntilDestroyEvent().forSingle())
                .compose(NetworkRxFragment.<SessionData>applyNetworkConditionsSingle())
                .subscribe(new SingleTerminateSubscriber<SessionData>() {
            @Override
            public void doOnSuccess(SessionData value) {
                // Stores the user's name and avatar before the listener is told of success.
                Application.setUserName(value.userName);
                Application.setUserAvatar(value.avatarUrl);

                actionListener.onLoginSuccessful();
            }

            @Override
            public void doOnError(Throwable thr) {

                // Pulls the HTTP response and the first server error out of the throwable. If no
                // error can be parsed, the raw throwable is reported instead.
                Response<?> response = NetworkErrorHandler.getResponce(thr);
                BasicError error = NetworkErrorHandler.getFirstError(response);

                if (error != null) {
                    // With code 1029, the flow switches to the account form. A token in the
                    // User-Social-Token header replaces the stored credentials and clears code, so
                    // the retry sends only that token.
                    if (error.code == 1029 && response != null) {
                        String token = response.headers().get("User-Social-Token");
                        Timber.d("doOnError: token received %b", token != null);
                        if (token != null) {
                            SocialAuthFragment.this.token = token;
                            SocialAuthFragment.this.code = null;
                        }
                        onNeedLogin();
                    } else if (error.code == 1008 && response != null) {
                        String email = response.headers().get("Email");
                        onEmailAdressNotConfirmed( email, error.message);
                    } else {
                        SocialAuthFragment.this.onError(new Exception(error.message));
                    }
                } else {
                    SocialAuthFragment.this.onError(thr);
                }
            }

            @Override
            public void doOnTerminate() {
                hideLoader();
            }
        });
    }

    /**
     * The dialog text is the server message followed by the address. Any dismissal, from either
     * button or otherwise, ends in onShowLogin through the dismiss listener.
     */
    private void onEmailAdressNotConfirmed(final String email, final String errorMessage) {
        final AlertDialog dialog = Dialogs.createErrorDialog(getContext(), errorMessage + " " + email);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Отправить ещё раз", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                resendConfirmEmail(email);
            }
        });

        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Закрыть", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                actionListener.onShowLogin();
            }
        });

        dialog.show();

    }

    /**
     * No loader is shown before this request. Line breaks in the reply are turned into spaces
     * before it is shown, and success also returns to the login choice.
     */
    private void resendConfirmEmail(final String email) {

        apiClient.get().resendConfirmation(email)
                .compose(this.<ServerMessageData>bindUntilDestroyEvent().forSingle())
                .compose(NetworkRxFragment.<ServerMessageData>applyNetworkConditionsSingle())
                .subscribe(new SingleTerminateSubscriber<ServerMessageData>() {

                    @Override
                    public void doOnTerminate() {
                        hideLoader();
                    }

                    @Override
                    public void doOnError(Throwable error) {
                        SocialAuthFragment.this.onError(error);
                    }

                    @Override
                    public void doOnSuccess(ServerMessageData value) {
                        Dialogs.createInfoDialog(
                                getContext(),
                                value.message.replace("\r\n", " ").replace("\n", " "),
                                "Отправлено"
                        ).show();

                        actionListener.onShowLogin();
                    }
        });
    }

    @Click(R.id.bLogin)
    void onLogin() {
        // Submits only when both fields pass validation. Otherwise the checks leave error hints on
        // the fields.
        if (isInputValid()) {
            onGotAccount(etLogin.getText().toString(), etPassword.getText().toString());
        }
    }

    @Click(R.id.bPasswordReset)
    void onResetPassword() {
        // Clears old hints, because only the email field is checked for a reset.
        etPassword.setError(null);
        etLogin.setError(null);

        boolean emailValid = TextUtils.checkvalueAndDisplayError(etLogin, TextUtils.VALUE_TYPE_EMAIL);
        if (emailValid) {
            showLoader(R.string.progres_restoring_i);

            apiClient.get().requestPasswordReset(etLogin.getText().toString())
                    .compose(this.<ServerMessageData>bindUntilDestroyEvent().forSingle())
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
                            SocialAuthFragment.this.onError(error);
                        }
                    });
        } else {
            // An invalid email moves focus back to the login field.
            etLogin.requestFocus();
        }

    }

    void onResetSended() {
        Toast.makeText(getActivity(), R.string.auth_reset_link_sended, Toast.LENGTH_LONG).show();
    }

    Action0 hideLoaderAction = new Action0() {
        @Override
        public void call() {
            hideLoader();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is handed to the helper created in init, without calling super.
        socialAuthHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Dismissing this error dialog returns to the login choice whenever an actionListener is
     * attached.
     */
    @Override
    void onError(String text, Throwable throwable) {
        hideLoader();

        errorDialog = Dialogs.createErrorDialog(getActivity(), text, throwable);
        errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (actionListener != null) {
                    actionListener.onShowLogin();
                }
            }
        });
        errorDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels a login request that is still running, so its callbacks do not fire after
        // destruction.
        if (subcription != null) {
            subcription.unsubscribe();
            subcription = null;
        }
    }

    boolean isInputValid() {
        // Trims the email in the field itself, so the trimmed text is both validated and later
        // sent by onLogin.
        etLogin.setText(etLogin.getText().toString().trim());

        boolean emailValid = TextUtils.checkvalueAndDisplayError(etLogin, TextUtils.VALUE_TYPE_EMAIL);
        boolean passwordValid = TextUtils.checkvalueAndDisplayError(etPassword, TextUtils.VALUE_TYPE_PASSWORD);

        // Both checks run before the results are combined, so each field shows its own error.
        return passwordValid && emailValid;
    }

    /**
     * Starts at -1, so the first typed character is treated as coming from an empty field.
     */
    private int prevPasswCharCount = -1;

    @TextChange(R.id.etPassword)
    void onPasswordInput(TextView view) {

        // The six-character minimum is set each time the field goes from empty to non-empty. For
        // example, typing "a" into an empty field moves the count from 0 to 1 and sets the
        // minimum, while a second character moves it from 1 to 2 and does nothing. The cast
        // requires the password field to be a MaterialEditText.
        if (prevPasswCharCount < 1 && view.length() > 0) {
            ((MaterialEditText) view).setMinCharacters(6);
        }

        prevPasswCharCount = view.length();

    }

    private View activityRootView;
    /**
     * Treats the gap between the root view's height and the visible window frame as the keyboard.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        // Converts 430 dp and 100 dp to pixels once. A visible height below loginContentHeight
        // while the keyboard is up collapses the header texts.
        final int loginContentHeight = ViewUtils.dpToPx(430);
        final int keybDiff = ViewUtils.dpToPx(100);

        private boolean keybVisible = false;
        private boolean collapsed = false;

        @Override
        public void onGlobalLayout() {

            if (isAdded()) {

                Rect r = new Rect();
                //r will be populated with the coordinates of your view that area still visible.
                activityRootView.getWindowVisibleDisplayFrame(r);

                // For example, a root 2000 px tall with a visible frame of 1200 px gives
                // heightDiff 800. If keybDiff is 300 px, that counts as a keyboard.
                int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
                Timber.d("onGlobalLayout: diff %d", heightDiff);

                // The shown branch can run on many layout passes, and keybVisible makes the
                // collapse happen once. Hiding is handled only after a shown keyboard was
                // recorded.
                if (heightDiff > keybDiff) { // if more than 100dp, its probably a keyboard...
                    onKeyboardShown(r.height());
                } else if(keybVisible){
                    onKeyboardHidden(r.height());
                }
            }
        }

        public void onKeyboardShown( int proposedheight ){
            // Collapses only the first time the keyboard is seen and only when the visible height
            // is too small. collapsed records that the texts must be restored later.
            if ( !keybVisible && proposedheight < loginContentHeight ){

                View content = getView().findViewById( R.id.rlLogin );
                if ( content != null ){
                    content.findViewById( R.id.tvTitle ).setVisibility( View.GONE );
                    content.findViewById( R.id.tvDescription ).setVisibility( View.GONE );
                }

                Timber.d("onKeyboardShown: ");
                collapsed = true;
            }
            keybVisible = true;
        }

        public void onKeyboardHidden( int proposedheight ){
            // Restores the title and description only if onKeyboardShown hid them.
            if ( keybVisible && collapsed ){

                View content = getView().findViewById( R.id.rlLogin );
                if ( content != null ){
                    content.findViewById( R.id.tvTitle ).setVisibility( View.VISIBLE );
                    content.findViewById( R.id.tvDescription ).setVisibility( View.VISIBLE );
                }

                Timber.d("onKeyboardHidden: ");
                collapsed = false;
            }
            keybVisible = false;
        }
    };


    /**
     * The listener is attached to the activity's flContent view rather than the fragment's own
     * view, so onPause must remove it.
     */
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

            if (vto != null && vto.isAlive()) {
                // Below API 16, only removeGlobalOnLayoutListener is available.
                if (Build.VERSION.SDK_INT < 16) {
                    vto.removeGlobalOnLayoutListener(layoutListener);
                } else {
                    vto.removeOnGlobalLayoutListener(layoutListener);
                }
            }
        }
    }
}
