/*
 * Logs in with OK either through the official app's external login activity or, through
 * getAuthUrl, a web authorization URL. tryLoginNative resolves the explicit component and compares
 * each signing certificate, as full character text, with the stored one. Only after a match does
 * it add client id, secret, redirect URI and scope and start the activity for a result.
 * onActivityResult checks the request code and turns the reply into a token or a cancel on the
 * shared listener. The OK descriptor fields and its scribejava service come from Social.OK through
 * the SocialAuthHelper base.
 */
package com.brirolor.auction.social.Auth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.github.scribejava.core.model.OAuth2AccessToken;
import com.brirolor.auction.social.Social;

import java.util.HashMap;

import timber.log.Timber;

public class OkSocialhelper extends SocialAuthHelper {

    // Parameters passed to and returned from the native OK login
    static final String PARAM_CLIENT_ID = "client_id";
    static final String PARAM_CLIENT_SECRET = "client_secret";
    static final String PARAM_REDIRECT_URI = "redirect_uri";
    static final String PARAM_ACCESS_TOKEN = "access_token";
    static final String PARAM_REFRESH_TOKEN = "refresh_token";
    static final String PARAM_EXPIRES_IN = "expires_in";
    static final String PARAM_SCOPES = "scopes";
    static final String PARAM_SESSION_SECRET_KEY = "session_secret_key";
    static final String PARAM_ERROR = "error";
    /**
     * Default {@code client_secret}.
     */
    private static final String DEFAULT_SECRET_KEY = "YOUR_OK_DEFAULT_SECRET_KEY";
    /**
     * Package signature of the official OK app.
     */
    private static final String ODKL_APP_SIGNATURE =
            "3082025b308201c4a00302010202044f6760f9300d06092a864886f70d01010505003071310c300a06035504061303727573310c300a06035504081303737062310c300a0603550407130373706231163014060355040a130d4f646e6f6b6c6173736e696b6931143012060355040b130b6d6f62696c65207465616d311730150603550403130e416e647265792041736c616d6f763020170d3132303331393136333831375a180f32303636313232313136333831375a3071310c300a06035504061303727573310c300a06035504081303737062310c300a0603550407130373706231163014060355040a130d4f646e6f6b6c6173736e696b6931143012060355040b130b6d6f62696c65207465616d311730150603550403130e416e647265792041736c616d6f7630819f300d06092a864886f70d010101050003818d003081890281810080bea15bf578b898805dfd26346b2fbb662889cd6aba3f8e53b5b27c43a984eeec9a5d21f6f11667d987b77653f4a9651e20b94ff10594f76a93a6a36e6a42f4d851847cf1da8d61825ce020b7020cd1bc2eb435b0d416908be9393516ca1976ff736733c1d48ff17cd57f21ad49e05fc99384273efc5546e4e53c5e9f391c430203010001300d06092a864886f70d0101050500038181007d884df69a9748eabbdcfe55f07360433b23606d3b9d4bca03109c3ffb80fccb7809dfcbfd5a466347f1daf036fbbf1521754c2d1d999f9cbc66b884561e8201459aa414677e411e66360c3840ca4727da77f6f042f2c011464e99f34ba7df8b4bceb4fa8231f1d346f4063f7ba0e887918775879e619786728a8078c76647ed";

    public OkSocialhelper(final LoginListener loginListener, final WebAuthViewListener webAuthViewListener, final WebView webView) {
        super(loginListener, webAuthViewListener, webView, Social.OK);
    }

    @Override
    public String getAuthUrl() {
        // Adds layout=a to the standard authorization URL of the service that Social.getService
        // builds on first use.
        final HashMap<String, String> additionalParams = new HashMap<>();
        additionalParams.put("layout", "a");
        return social.getService().getAuthorizationUrl(additionalParams);
    }

    /**
     * Checks for the official OK app and starts its login activity,
     * passing all the required parameters to it.
     * If no OK app or appropriate activity is found, or the signature doesn't match
     * the official one, nothing is started.
     *
     * @return true if the SSO was started
     */
    @Override
    protected boolean tryLoginNative(final Fragment fragment) {
        boolean result = false;
        final Intent intent = new Intent();
        intent.setClassName("ru.ok.android", "ru.ok.android.external.LoginExternal");
        boolean supported = false;
        // resolveActivity returns null when the app or that activity is missing, and then result
        // stays false.
        final ResolveInfo resolved = fragment.getContext().getPackageManager().resolveActivity(intent, 0);
        if (resolved != null) {
            try {
                PackageInfo appInfo = fragment.getContext().getPackageManager().getPackageInfo(resolved.activityInfo.packageName, PackageManager.GET_SIGNATURES);
                // The whole certificate text is compared, not a hash. The loop does not stop at a
                // match, but later signatures cannot reset supported to false. A
                // NameNotFoundException leaves supported false.
                for (Signature signature : appInfo.signatures) {
                    if (signature.toCharsString().equals(ODKL_APP_SIGNATURE)) {
                        supported = true;
                    }
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            if (supported) {
                intent.putExtra(PARAM_CLIENT_ID, social.appKey);
                intent.putExtra(PARAM_CLIENT_SECRET, social.appSecret);
                intent.putExtra(PARAM_REDIRECT_URI, social.callback);
                // The scope string is sent as a one-element array without splitting, so
                // "LONG_ACCESS_TOKEN;VALUABLE ACCESS;GET_EMAIL" stays one entry.
                intent.putExtra(PARAM_SCOPES, new String[]{social.scope});
                try {
                    // result becomes true only if starting the activity returned without throwing.
                    fragment.startActivityForResult(intent, getActivityRequestCode());
                    result = true;
                } catch (ActivityNotFoundException ignored) {

                }
            }
        }
        return result;
    }

    @Override
    protected int getActivityRequestCode() {
        return 31337;
    }

    /**
     * Completes the authorization flow after receiving the result from the OK App.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Timber.d("onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");
        printIntent(data);
        if (requestCode == getActivityRequestCode()) {
            if (loginListener != null) {
                // fail starts true, so every path that does not reach onGotToken ends in
                // onLoginFail.
                boolean fail = true;
                String error = "";
                if (data != null) {
                    // The error extra may be null; it is used only in the log line below.
                    error = data.getStringExtra(PARAM_ERROR);
                }
                // A token needs RESULT_OK, a non-null intent and a non-null access_token extra;
                // refresh token, expiry and session key extras are not read here.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String accessToken = data.getStringExtra(PARAM_ACCESS_TOKEN);
                    if (accessToken != null) {
                        fail = false;
                        loginListener.onGotToken(new OAuth2AccessToken(accessToken), social);
                    }
                }
                // Every failure, whatever the error extra says, is reported to the listener as
                // OPERATION_CANCELED.
                if (fail) {
                    loginListener.onLoginFail(LoginListener.LoginError.OPERATION_CANCELED, social);
                    Timber.e("onActivityResult: %s", error);
                }
            }
        }
    }
}
