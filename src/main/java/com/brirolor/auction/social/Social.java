/*
 * Holds fixed OAuth settings for three social networks as the shared instances VK, OK and FB. Each
 * pairs a scribejava API definition with keys, secrets, a redirect URL, scope, a ready URL and a
 * provider name. The constructor is private, so these three are the only instances. Helpers read
 * the public fields directly and call getService, which builds and caches an OAuth20Service on
 * first use.
 */
package com.brirolor.auction.social;

import com.github.scribejava.apis.OdnoklassnikiApi;
import com.github.scribejava.apis.VkontakteApi;
import com.github.scribejava.core.builder.ServiceBuilder;
import com.github.scribejava.core.builder.api.DefaultApi20;
import com.github.scribejava.core.oauth.OAuth20Service;
import com.brirolor.auction.Application;
import com.brirolor.auction.social.Auth.FbApi;

public class Social {
    /**
     * These are stored in the id field of VK, OK and FB respectively.
     */
    public static final int ID_VK = 1;
    public static final int ID_OK = 2;
    public static final int ID_FB = 3;

    private static final String VK_KEY = "YOUR_VK_APP_ID";
    private static final String VK_SECRET = "YOUR_VK_SECRET";
    private static final String VK_APP_KEY = "YOUR_VK_APP_KEY";
    private static final String VK_APP_SECRET = "YOUR_VK_APP_SECRET";
    private static final String VK_PERMISSIONS = "email, offline";
    /**
     * The VK client id is appended to the grant-access URL when the class initialises.
     */
    private static final String VK_READY_URL = "https://login.vk.com/?act=grant_access&client_id=" + VK_KEY;

    private static final String OK_CLIENT_ID = "YOUR_OK_CLIENT_ID";
    private static final String OK_SECRET = "YOUR_OK_SECRET";
    /**
     * The app-side OK values alias the OAuth ones, so the OK instance uses the same client id as
     * both oauthKey and appKey.
     */
    private static final String OK_APP_SECRET = OK_SECRET;
    private static final String OK_APP_CLIENT_ID = OK_CLIENT_ID;
    private static final String OK_PUBLIC_KEY = "YOUR_OK_PUBLIC_KEY";
    private static final String OK_PERMISSIONS = "LONG_ACCESS_TOKEN;VALUABLE ACCESS;GET_EMAIL";
    private static final String OK_READY_URL = "https://connect.ok.ru/dk?st.cmd=oauth2login&st.layout=a&st.redirect=";

    private static final String FB_APP_ID = "YOUR_FB_APP_ID";
    private static final String FB_APP_SECRET = "YOUR_FB_APP_SECRET";
    private static final String FB_ID = FB_APP_ID;
    private static final String FB_SECRET = FB_APP_SECRET;
    private static final String FB_PERMISSIONS = "public_profile,email,user_friends";
    private static final String FB_READY_URL = "https://m.facebook.com/login.php?skip_api_login=";

    /**
     * Built by plain concatenation from Application.CURRENT_DOMAIN_URL, with no separator added,
     * while this class initialises.
     */
    private static final String VK_REDIRECT = Application.CURRENT_DOMAIN_URL + "social-auth/vk/";
    private static final String OK_REDIRECT = Application.CURRENT_DOMAIN_URL + "social-auth/ok/";
    private static final String FB_REDIRECT = Application.CURRENT_DOMAIN_URL + "social-auth/fb/";

    /**
     * Static fields initialise in textual order, and the redirect fields are not compile-time
     * constants. Because they are declared above these instances, they are set before the
     * constructors read them; moving these lines higher would pass null callbacks.
     */
    public static final Social VK = new Social(VkontakteApi.instance(), ID_VK,
            VK_KEY, VK_SECRET, VK_APP_KEY, VK_APP_SECRET, VK_REDIRECT, VK_PERMISSIONS, VK_READY_URL, "vk");
    public static final Social OK = new Social(OdnoklassnikiApi.instance(), ID_OK,
            OK_APP_CLIENT_ID, OK_SECRET, OK_APP_CLIENT_ID, OK_APP_SECRET, OK_REDIRECT, OK_PERMISSIONS, OK_READY_URL, "odnoklassniki");
    public static final Social FB = new Social(FbApi.instance(), ID_FB,
            FB_ID, FB_SECRET, FB_APP_ID, FB_APP_SECRET, FB_REDIRECT, FB_PERMISSIONS, FB_READY_URL, "fb");
    /**
     * The -1 default never survives, because the constructor always assigns id.
     */
    public int id = -1;
    public String oauthKey;
    public String oauthSecret;
    public String appKey;
    public String appSecret;
    public String callback;
    public String scope;
    public String readyUrl;
    public String apiProvider;
    /**
     * Stays null until getService runs the first time; toString shows it as null until then.
     */
    OAuth20Service service;
    private DefaultApi20 instance;

    private Social(DefaultApi20 api20, int id, String oauthKey, String oauthSecret,
                   String appKey, String appSecret, String callback, String scope,
                   String readyUrl, String apiProvider) {
        this.instance = api20;
        this.id = id;
        this.oauthKey = oauthKey;
        this.oauthSecret = oauthSecret;
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.callback = callback;
        this.scope = scope;
        this.readyUrl = readyUrl;
        this.apiProvider = apiProvider;
    }

    /**
     * Builds the service once from the OAuth key, secret and callback, adding scope only when it
     * is non-null, and returns the cached instance afterwards. Fields changed after the first call
     * do not reach the built service.
     */
    public OAuth20Service getService() {
        if (service == null) {
            ServiceBuilder builder = new ServiceBuilder()
                    .apiKey(oauthKey)
                    .apiSecret(oauthSecret)
                    .callback(callback);

            if (scope != null)
                builder.scope(scope);

            service = builder.build(instance);
        }
        return service;
    }

    @Override
    public String toString() {
        // Lists the id, keys, secrets, callback, scope, ready URL and service one per line;
        // apiProvider and the API definition are not included.
        return "Social{" +
                "," + "\n id = " + id +
                ",\n oauthKey = '" + oauthKey + '\'' +
                ",\n oauthSecret = '" + oauthSecret + '\'' +
                ",\n appKey = '" + appKey + '\'' +
                ",\n appSecret = '" + appSecret + '\'' +
                ",\n callback = '" + callback + '\'' +
                ",\n scope = '" + scope + '\'' +
                ",\n readyUrl = '" + readyUrl + '\'' +
                ",\n service = " + service +
                '}';
    }
}
