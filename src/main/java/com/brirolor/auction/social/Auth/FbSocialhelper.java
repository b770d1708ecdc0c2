/*
 * Logs in with Facebook by starting the installed Facebook app's proxy auth activity and passing
 * the access token it returns to the login listener. tryLoginNative gets its intent from
 * createProxyAuthIntent. That method resolves the explicit component, then checks the resolved
 * package with validateSignature, which hashes each signing certificate with sha1hash and looks
 * for it in a fixed set. The activity is started for a result under getActivityRequestCode.
 * onActivityResult reports a token only for a matching code that comes back OK and carries a
 * token. The listener and descriptor come from SocialAuthHelper, set up with Social.FB here.
 */
package com.brirolor.auction.social.Auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.github.scribejava.core.model.OAuth2AccessToken;
import com.brirolor.auction.social.Social;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class FbSocialhelper extends SocialAuthHelper {

    public static final String GRAPH_API_VERSION = "v2.6";

    // Parameters passed to the native auth dialog
    public static final String DIALOG_RESPONSE_TYPE_TOKEN_AND_SIGNED_REQUEST = "token,signed_request";
    public static final String DIALOG_RETURN_SCOPES_TRUE = "true";
    public static final String DIALOG_PARAM_RESPONSE_TYPE = "response_type";
    public static final String DIALOG_PARAM_RETURN_SCOPES = "return_scopes";
    public static final String DIALOG_PARAM_LEGACY_OVERRIDE = "legacy_override";
    public static final String DIALOG_PARAM_STATE = "state";


    public static final String FACEBOOK_PROXY_AUTH_E2E_KEY = "e2e";
    public static final String FACEBOOK_PROXY_AUTH_PERMISSIONS_KEY = "scope";
    public static final String FACEBOOK_PROXY_AUTH_APP_ID_KEY = "client_id";
    /**
     * Accepted hashes of the Facebook app package signature.
     */
    private static final String FBL_HASH = "5e8f16062ea3cd2c4a0d547876baa6f38cabf625";
    private static final String FBR_HASH = "8a3c4b262d721acd49a4bf97d5213199c86fa2b9";
    private static final String FBI_HASH = "a4b7452e2ed8f5f191058ca7bbfd26b0d3214bfc";
    private static final String FACEBOOK_PROXY_AUTH_ACTIVITY = "com.facebook.katana.ProxyAuth";

    public static final String EXTRA_ACCESS_TOKEN = "com.facebook.platform.extra.ACCESS_TOKEN";
    /**
     * Filled once when the class loads; the three hash fields are compile-time constants, so they
     * already hold their values when this runs.
     */
    private static final HashSet<String> validAppSignatureHashes = buildAppSignatureHashes();
    static final String KATANA_PACKAGE = "com.facebook.katana";

    public FbSocialhelper(LoginListener loginListener, WebAuthViewListener webAuthViewListener, final WebView webView) {
        super(loginListener, webAuthViewListener, webView, Social.FB);
    }

    /**
     * Checks if the Facebook app is installed and forwards the arguments (plus a new property
     * named e2e) to the the resolved activity.
     * If the Facebook activity is not found or its signature is not valid, nothing is started.
     *
     * @return true if the ProxyAuth activity was invoked
     */
    @Override
    protected boolean tryLoginNative(final Fragment fragment) {

        boolean started = false;
        // Each attempt gets a fresh e2e value carrying the current time, which is passed to the
        // Facebook activity.
        String e2e = FbSocialhelper.getE2E();
        Intent intent = createProxyAuthIntent(fragment.getActivity(), e2e);
        if (intent != null) {
            // Any Throwable from starting the activity is logged, and the method returns false as
            // if no app were found.
            try {
                fragment.startActivityForResult(intent, getActivityRequestCode());
            } catch (Throwable e) {
                Timber.e(e, "tryLoginNative: ");
                return started;
            }
            Timber.d("tryLoginNative: started activity");
            started = true;
        }
        return started;
    }

    @Override
    protected int getActivityRequestCode() {
        // onActivityResult compares against this same method, so changing the value here changes
        // both sides together.
        return 64206;
    }

    /**
     * Passes the access token from the native Facebook login to the login listener.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Timber.d("onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");
        printIntent(data);
        // Results with other request codes are ignored, as are all results when no listener is
        // set.
        if (requestCode == getActivityRequestCode()) {
            if (loginListener != null) {
                // A null intent or RESULT_CANCELED counts as cancelled. Any other code except
                // RESULT_OK falls to the last else and is also reported as OPERATION_CANCELED.
                if (data == null || resultCode == Activity.RESULT_CANCELED) {
                    loginListener.onLoginFail(LoginListener.LoginError.OPERATION_CANCELED, social);
                } else {
                    if (resultCode == Activity.RESULT_OK) {
                        final Bundle extras = data.getExtras();
                        // The token is read from the plain "access_token" extra; a missing bundle
                        // or key gives null and is reported as a cancel.
                        final String token = extras != null ? extras.getString("access_token") : null;
                        if (token == null) {
                            loginListener.onLoginFail(LoginListener.LoginError.OPERATION_CANCELED, social);
                        } else {
                            loginListener.onGotToken(new OAuth2AccessToken(token), social);
                        }
                    } else {
                        loginListener.onLoginFail(LoginListener.LoginError.OPERATION_CANCELED, social);
                    }
                }
            }
        }
    }

    /**
     * Builds a JSON object with one "init" key holding the current time in milliseconds, as in
     * {"init":<millis>}. If put throws, the empty object text "{}" is returned.
     */
    static String getE2E() {
        JSONObject e2e = new JSONObject();
        try {
            e2e.put("init", System.currentTimeMillis());
        } catch (JSONException e) {
            // do nothing special!
        }
        return e2e.toString();
    }

    Intent createProxyAuthIntent(Context ctx, String e2e) {
        // An explicit component is used, so resolveActivity returns null when the Facebook app, or
        // that activity, is absent.
        Intent intent = new Intent()
                .setClassName(KATANA_PACKAGE, FACEBOOK_PROXY_AUTH_ACTIVITY)
                .putExtra(FACEBOOK_PROXY_AUTH_APP_ID_KEY, social.appKey);

        intent.putExtra(FACEBOOK_PROXY_AUTH_PERMISSIONS_KEY, social.scope);
        intent.putExtra(FACEBOOK_PROXY_AUTH_E2E_KEY, e2e);
        // Asks for a token and a signed request, scopes in the reply, and the fixed Graph API
        // version as the legacy override.
        intent.putExtra(FbSocialhelper.DIALOG_PARAM_RESPONSE_TYPE, FbSocialhelper.DIALOG_RESPONSE_TYPE_TOKEN_AND_SIGNED_REQUEST);
        intent.putExtra(FbSocialhelper.DIALOG_PARAM_RETURN_SCOPES, FbSocialhelper.DIALOG_RETURN_SCOPES_TRUE);
        intent.putExtra(FbSocialhelper.DIALOG_PARAM_LEGACY_OVERRIDE, FbSocialhelper.GRAPH_API_VERSION);

        ResolveInfo resolveInfo = ctx.getPackageManager().resolveActivity(intent, 0);
        Timber.d("createProxyAuthIntent: %s", resolveInfo);
        if (resolveInfo == null) {
            return null;
        }

        // The package that the resolver actually picked is checked, and a mismatch gives null just
        // as a missing app does.
        if (!validateSignature(ctx, resolveInfo.activityInfo.packageName)) {
            return null;
        }
        return intent;
    }

    /**
     * Validates the signature of the given package against the accepted Facebook signature hashes.
     */
    public boolean validateSignature(Context context, String packageName) {
        String brand = Build.BRAND;
        int applicationFlags = context.getApplicationInfo().flags;
        // The signature check is skipped only when both hold: the device brand begins with
        // "generic" and this application is flagged debuggable.
        if (brand.startsWith("generic") && (applicationFlags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            Timber.d("validateSignature: We are debugging on an emulator, don't validate package signature.");
            return true;
        }
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            Timber.e(e, "validateSignature: ");
            return false;
        }
        // One matching certificate among the package's signatures is enough; if none match, the
        // result is false.
        for (Signature signature : packageInfo.signatures) {
            String hashedSignature = sha1hash(signature.toByteArray());
            Timber.d("validateSignature: got hash : %s", hashedSignature);
            if (validAppSignatureHashes.contains(hashedSignature)) {
                Timber.d("validateSignature: found valid");
                return true;
            }
        }
        return false;
    }

    /**
     * Hashes the bytes with SHA-1 and writes each byte as two lowercase hex digits, high nibble
     * first, so 20 bytes give 40 characters. The 0xf mask removes sign extension: byte 0xA5 (-91)
     * gives "a", then "5". If SHA-1 is unavailable it returns null, and HashSet.contains(null) is
     * false here, so validateSignature rejects that certificate.
     */
    private String sha1hash(byte[] input) {
        int h;
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        digest.update(input);
        byte[] output = digest.digest();
        StringBuilder ret = new StringBuilder();
        for (byte b : output) {
            h = b;
            h >>= 4;
            h &= 0xf;
            ret.append(Integer.toHexString(h));
            h = b;
            h &= 0xf;
            ret.append(Integer.toHexString(h));
        }
        return ret.toString();
    }

    private static HashSet<String> buildAppSignatureHashes() {
        // Build and return the set of signature hashes considered valid.
        HashSet<String> set = new HashSet<String>();
        set.add(FBR_HASH);
        set.add(FBI_HASH);
        set.add(FBL_HASH);
        return set;
    }
}
