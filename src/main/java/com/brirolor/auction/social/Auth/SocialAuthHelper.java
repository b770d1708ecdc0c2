package com.brirolor.auction.social.Auth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.github.scribejava.core.model.OAuth2AccessToken;
import com.brirolor.auction.Application;
import com.brirolor.auction.social.Social;
import com.brirolor.auction.util.NetUtil;

import java.io.IOException;

import timber.log.Timber;

/**
 * Base class for handling authentication on social networks.
 * Highly depends on specific implementation for using with {@link Social#getService()}
 */

public abstract class SocialAuthHelper {
    private boolean forceWebAuth = false;
    boolean requestCode = true;

    protected WebView webView;
    protected LoginListener loginListener;
    protected WebAuthViewListener webAuthViewListener;
    Social social;

    SocialAuthHelper(LoginListener loginListener, WebAuthViewListener webAuthViewListener, WebView webView, Social social) {
        this.loginListener = loginListener;
        this.webAuthViewListener = webAuthViewListener;
        this.webView = webView;
        this.social = social;
    }

    /**
     * Call this method if you always want to use web authentication
     *
     * @param force true to use webview even if there are available native auth methods
     */
    public void forceWebAuth(boolean force) {
        this.forceWebAuth = force;
    }

    /**
     * Call this whenever you want user to go through login flow
     *
     * @param fragment fragment to use as a host
     */
    public void login(Fragment fragment) {
        // When forcing is on, tryLoginNative is never called; otherwise the web flow runs only if
        // the native attempt reports it could not start.
        if (forceWebAuth || !tryLoginNative(fragment)) {
            loginWeb(webAuthViewListener, webView, social);
        } // native auth result arrives through onActivityResult
    }

    public String getAuthUrl() {
        return social.getService().getAuthorizationUrl();
    }

    /**
     * Call this to send result code from activity to be processed.
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes are ignored, so a host can forward every result here.
        // Result codes other than OK and CANCELED produce no callback at all.
        if (requestCode == getActivityRequestCode()) {
            if (resultCode == Activity.RESULT_OK) {
                onActivitySucces(data);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                loginListener.onLoginFail(LoginListener.LoginError.OPERATION_CANCELED, social);
            }
        }
    }

    /**
     * Does nothing by default; subclasses read the native app's result Intent here.
     */
    protected void onActivitySucces(Intent data) {
    }

    /**
     * Use this method to login via web (or webview actually).
     *
     * @param viewListener webViewListener to change visibility (progressbar, probably)
     * @param webView an instance of webview to embed auth web page
     * @param social target social
     * @return true if everything is fine and auth page started loading, false otherwise (no network)
     */
    @SuppressLint("SetJavaScriptEnabled")
    protected boolean loginWeb(final WebAuthViewListener viewListener, WebView webView, final Social social) {
        Timber.d("loginWeb: social %s ", social);
        // The network check comes before the WebView is touched, so with no network the page is
        // left as it was and only IO_EXCEPTION is reported.
        if (!NetUtil.isNetworkAvailable(webView.getContext())) {
            Timber.e("loginWeb: NO INTERNET");
            loginListener.onLoginFail(LoginListener.LoginError.IO_EXCEPTION, social);
            return false;
        } else {
            // Clears any page left from an earlier attempt. clearView is deprecated from API 18,
            // so newer versions load about:blank instead.
            if (Build.VERSION.SDK_INT < 18) {
                webView.clearView();
            } else {
                webView.loadUrl("about:blank");
            }

            viewListener.onWebViewChangeVisibility(true);
            // The loader is shown only when readyUrl is set, because onPageFinished hides it only
            // when that URL is reached.
            if (social.readyUrl != null) {
                viewListener.onLoaderChangeVisibility(true);
            }

            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    boolean shouldOvLoading = false;
                    Timber.d("shouldOverrideUrlLoading: url %s", url);
                    // The callback is matched as a case-insensitive prefix. Returning true keeps
                    // the WebView from loading the callback URL, and the loader stays visible
                    // while the code is handled.
                    if (url.toLowerCase().startsWith(social.callback.toLowerCase())) {
                        String code = social.getService().extractAuthorization(url).getCode();
                        SocialAuthHelper.this.onGotCode(social, code);
                        shouldOvLoading = true;
                        viewListener.onLoaderChangeVisibility(true);
                    }

                    Timber.d("shouldOverrideUrlLoading: %s", shouldOvLoading);
                    return shouldOvLoading;
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    Timber.d("onReceivedError() called with: view = [" + view + "], errorCode = [" + errorCode + "], description = [" + description + "], failingUrl = [" + failingUrl + "]");

                    // Every error the WebView reports is passed on as IO_EXCEPTION.
                    loginListener.onLoginFail(LoginListener.LoginError.IO_EXCEPTION, social);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Only the page URL is lower-cased here, so readyUrl matches only if it is
                    // already lower case.
                    if (social.readyUrl != null && url.toLowerCase().startsWith(social.readyUrl)) {
                        viewListener.onLoaderChangeVisibility(false);
                    }
                    super.onPageFinished(view, url);
                }
            });

            Timber.d("loginWeb: load auth url %s", getAuthUrl());
            // The providers' sign-in pages are answered under oauth/ on the API host.
            webView.loadUrl(getAuthUrl().replaceFirst("^https://[^/]+/", Application.CURRENT_DOMAIN_URL + "oauth/"));
            return true;
        }
    }

    /**
     * If the listener handles the code by itself, stop the process.
     * Else exchange the code for a token in the background and pass it to the listener.
     */
    void onGotCode(Social social, final String code) {
        // A listener that returns true ends the flow here, and no token exchange happens.
        boolean codeEnought =
                loginListener.onGotCode(code, social);
        if (!codeEnought) {
            // The token exchange is network I/O, so it runs off the main thread. onGotToken is
            // called on that background thread and receives null when the exchange threw an
            // IOException.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    OAuth2AccessToken token = null;
                    try {
                        token = social.getService().getAccessToken(code);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Timber.d("onGotCode: got token %s", token);
                    loginListener.onGotToken(token, social);
                }
            });
        }
    }

    /**
     * Debug helper that logs every extra of a result Intent and handles a null Intent or null
     * extras.
     */
    protected void printIntent(Intent data) {
        if (data == null) {
            Timber.d("printIntent: data was null");
        } else if (data.getExtras() == null) {
            Timber.d("printIntent: extras was null");
        } else {
            for (String key : data.getExtras().keySet()) {
                Timber.d("printIntent: %s = %s", key, data.getExtras().get(key));
            }
        }
    }

    /**
     * Try to do login process via native applications
     *
     * @param fragment host fragment to start activity
     * @return true if we can, false otherwise
     */
    protected abstract boolean tryLoginNative(Fragment fragment);

    /**
     * return activity request code that we use used to call native app
     */
    protected abstract int getActivityRequestCode();

    /**
     * Lets the host show or hide the embedded WebView and its progress indicator.
     */
    public interface WebAuthViewListener {
        void onWebViewChangeVisibility(boolean visible);

        void onLoaderChangeVisibility(boolean visible);
    }

    public interface LoginListener {
        /**
         * Called when code is obtained from authentication site. Usually this code will be automatically
         * exchanged for the token {@link #onGotToken(OAuth2AccessToken, Social)}. You need to redefine this
         * if you are able and want to handle callback to your server and exchange the tokens yourself.
         *
         * @param code   auth code
         * @param social target social
         * @return true if you handled code exchange by yourself or don't want to exchange token.
         * false otherwise. If you return false, then the code will be exchanged
         * for a proper token in the background
         */
        boolean onGotCode(String code, Social social);

        /**
         * Called when login process finished and we got a proper token with all needed credentials
         *
         * @param token  token
         * @param social social
         */
        void onGotToken(OAuth2AccessToken token, Social social);

        /**
         * Called when login process failed
         *
         * @param error  possible enum values are
         *               OPERATION_CANCELED (user cancelled login request, usually {@link Activity#RESULT_CANCELED}
         *               AUTHENTICATOR_EXCEPTION (exception occurred during auth, see logs)
         *               IO_EXCEPTION - io error occurred (ex connection lost)
         * @param social social
         */
        void onLoginFail(LoginError error, Social social);

        enum LoginError {
            //user cancelled login request
            OPERATION_CANCELED,
            //exception occurred during auth
            AUTHENTICATOR_EXCEPTION,
            //io error ocurred (example connection lost)
            IO_EXCEPTION,
        }
    }
}
