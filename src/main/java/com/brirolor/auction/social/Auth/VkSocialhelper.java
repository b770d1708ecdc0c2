package com.brirolor.auction.social.Auth;

import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.brirolor.auction.social.Social;

/**
 * VK login through the web OAuth flow of {@link Social#VK}; the code from the redirect is passed
 * to the login listener.
 */
public class VkSocialhelper extends SocialAuthHelper {

    public VkSocialhelper(LoginListener loginListener, WebAuthViewListener webAuthViewListener, final WebView webView) {
        super(loginListener, webAuthViewListener, webView, Social.VK);
    }

    /**
     * There is no native VK login here, so the web flow always runs.
     */
    @Override
    protected boolean tryLoginNative(Fragment fragment) {
        return false;
    }

    @Override
    protected int getActivityRequestCode() {
        // Unused while no native login is started; fits the 16 bits support Fragments allow.
        return 61992;
    }
}
