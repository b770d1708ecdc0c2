package com.brirolor.auction;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.brirolor.auction.activity.AuthActivity_;
import com.brirolor.auction.activity.MainActivity_;
import com.brirolor.auction.fragment.SocialAuthFragment_;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign-in with VK, Odnoklassniki and Facebook. The test plays the user at the provider's page
 * (the stand-in's /oauth/ endpoints) and, for Facebook, the provider's app.
 */
public class SocialSignInTest extends AuthTest {

    /** The provider's page after the user signs in there: a redirect to the app's callback. */
    private static String signInAtProvider(String page) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(page).openConnection();
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        return connection.getHeaderField("Location");
    }

    /** Follows the sign-in page shown in the social screen's WebView back into the app. */
    private static void signInOnWebPage(AuthActivity_ auth, String account) throws IOException {
        assertTrue(shown(auth) instanceof SocialAuthFragment_);
        WebView web = (WebView) auth.findViewById(R.id.webView);
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page, page.startsWith(Application.CURRENT_DOMAIN_URL + "oauth/"));
        String callback = signInAtProvider(account == null ? page : page + "&account=" + account);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback));
    }

    @Test
    public void vkWebLoginOpensMain() throws Exception {
        AuthActivity_ auth = openAuth(launch(null));
        click(auth, R.id.bVk);
        signInOnWebPage(auth, null);

        waitFor("main screen", () -> MainActivity_.class.getName().equals(started(auth)));
        assertEquals(1, Application.getUserId_2());
    }

    @Test
    public void okForcedWebLoginLinksAccountOn1029() throws Exception {
        AuthActivity_ auth = openAuth(launch(null));
        auth.findViewById(R.id.bOk).performLongClick();
        ShadowLooper.idleMainLooper();
        signInOnWebPage(auth, "ok" + System.nanoTime());
        View form = auth.findViewById(R.id.rlLogin);
        waitFor("link form", () -> form.getVisibility() == View.VISIBLE);

        EditText email = type(auth, R.id.etLogin, "ivan@");
        EditText password = type(auth, R.id.etPassword, "");
        click(auth, R.id.bLogin);
        assertNotNull(email.getError());
        assertNotNull(password.getError());

        type(auth, R.id.etLogin, "ivan@example.com");
        type(auth, R.id.etPassword, "ivan123");
        click(auth, R.id.bLogin);
        waitFor("main screen", () -> MainActivity_.class.getName().equals(started(auth)));
        assertEquals(1, Application.getUserId_2());
    }

    @Test
    public void fbNativeAppLoginOpensMain() throws Exception {
        AuthActivity_ auth = openAuth(launch(null));
        shadowOf(auth.getPackageManager())
                .addActivityIfNotPresent(new ComponentName("com.facebook.katana", "com.facebook.katana.ProxyAuth"));
        // a debuggable build on an emulator while the Facebook app is asked: the app's signature
        // check accepts any Facebook app there
        ApplicationInfo info = RuntimeEnvironment.getApplication().getApplicationInfo();
        ShadowBuild.setBrand("generic");
        info.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        click(auth, R.id.bFb);
        info.flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        Intent proxyAuth = shadowOf(auth).getNextStartedActivityForResult().intent;
        assertEquals("com.facebook.katana.ProxyAuth", proxyAuth.getComponent().getClassName());

        // the Facebook app signs olena in at the provider and hands back its token
        String domain = Application.CURRENT_DOMAIN_URL;
        String callback = signInAtProvider(domain + "oauth/fb/authorize?account=olena.fb&redirect_uri="
                + Uri.encode(domain + "social-auth/fb/"));
        String code = Uri.parse(callback).getQueryParameter("code");
        InputStream answer = new URL(domain + "oauth/fb/access_token?code=" + code).openStream();
        Matcher token = Pattern.compile("\"access_token\": \"([^\"]+)\"")
                .matcher(new String(answer.readAllBytes(), StandardCharsets.UTF_8));
        assertTrue(token.find());
        shadowOf(auth).receiveResult(proxyAuth, Activity.RESULT_OK, new Intent().putExtra("access_token", token.group(1)));

        waitFor("main screen", () -> MainActivity_.class.getName().equals(started(auth)));
        assertEquals(2, Application.getUserId_2());
    }
}
