/*
 * Supplies a Facebook OAuth 2 API definition, kept as one lazily created shared instance. The
 * services it builds read the authorization code and state out of the redirect URL themselves.
 * createService wraps the given config in an anonymous OAuth20Service that overrides
 * extractAuthorization. That method takes the text after the first '?', splits it on '&' and
 * copies only the code and state parameters into a fresh OAuth2Authorization.
 */
package com.brirolor.auction.social.Auth;

import com.github.scribejava.apis.FacebookApi;
import com.github.scribejava.core.model.OAuth2Authorization;
import com.github.scribejava.core.model.OAuthConfig;
import com.github.scribejava.core.oauth.OAuth20Service;

import timber.log.Timber;

public class FbApi extends FacebookApi {

    /**
     * The holder class is first loaded on this call, so the single instance is built then, and
     * class initialisation gives every thread the same object.
     */
    public static FbApi instance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public OAuth20Service createService(OAuthConfig config) {
        return new OAuth20Service(this, config) {
            @Override
            public OAuth2Authorization extractAuthorization(String redirectLocation) {
                Timber.d("extractAuthorization() called with: redirectLocation = [%s]", redirectLocation);
                final OAuth2Authorization authorization = new OAuth2Authorization();
                final String query = redirectLocation.substring(redirectLocation.indexOf('?') + 1);
                final String[] found = query.split("&");
                for (String line : found) {

                    final int separatorPos = line.indexOf('=');
                    // parameters without a value are skipped
                    if (separatorPos < 0) {
                        continue;
                    }
                    // Only the first '=' separates name from value, so "code=a=b" gives {"code",
                    // "a=b"}; values are stored without URL-decoding.
                    String[] params = {line.substring(0, separatorPos), line.substring(separatorPos + 1, line.length())};
                    Timber.d("extractAuthorization: %s, {%s %s}", line, params[0], params[1]);

                    if (params.length == 2) {
                        // Any other parameter name is ignored, and a repeated code or state
                        // overwrites the earlier one, so the last occurrence wins.
                        switch (params[0]) {
                            case "code":
                                authorization.setCode(params[1]);
                                break;
                            case "state":
                                authorization.setState(params[1]);
                                break;
                            default:
                                break;
                        }
                    }
                }
                return authorization;
            }
        };
    }

    private static class InstanceHolder {

        private static final FbApi INSTANCE = new FbApi();
    }
}
