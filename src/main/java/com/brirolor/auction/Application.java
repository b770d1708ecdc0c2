package com.brirolor.auction;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.brirolor.auction.activity.AuthActivity_;
import com.brirolor.auction.activity.StartActivity;
import com.brirolor.auction.analytic.Analytics;
import com.brirolor.auction.bus.EventDisplayNotification;
import com.brirolor.auction.bus.EventMessageReceivedGCM;
import com.brirolor.auction.bus.EventOrderStatusChanged;
import com.brirolor.auction.bus.EventUpdateAvaliable;
import com.brirolor.auction.bus.EventWrongTimeOnDevice;
import com.brirolor.auction.db.KlumbaDBClient_;
import com.brirolor.auction.debug.DebugLogYardFile;
import com.brirolor.auction.debug.NetworkErrorFileLumberYard;
import com.brirolor.auction.debug.NetworkFileLumberYard;
import com.brirolor.auction.debug.PushFileLumberYard;
import com.brirolor.auction.network.KlumbaApiClient_;
import com.brirolor.auction.network.model.Event;
import com.brirolor.auction.network.model.SimpleData;
import com.brirolor.auction.network.model.TimezoneData;
import com.brirolor.auction.network.responce.GenericAnswer;
import com.brirolor.auction.push.NotificationController;
import com.brirolor.auction.push.mqtt.OrderStatusChanged;
import com.brirolor.auction.rx.SingleTerminateSubscriber;
import com.brirolor.auction.util.ViewUtils;
import com.pushtorefresh.storio.sqlite.queries.DeleteQuery;

import de.greenrobot.event.EventBus;

import java.net.URI;
import java.util.List;
import java.util.UUID;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.eclipse.paho.android.service.BusMqttService_;
import org.json.JSONObject;

import retrofit2.Call;

import timber.log.Timber;

/**
 * Keeps the session (token, user id, name, avatar, device id) in default shared preferences and
 * the API base URL in static fields. It is also the lowest-priority EventBus subscriber: pushes
 * that no visible screen took end here as system notifications.
 */
public class Application extends android.app.Application {

    private static final String PREF_API_BASE_URL = "api_base_url";
    private static final String PREF_SESSION_TOKEN = "session_token";
    private static final String PREF_USER_ID = "user_id";
    private static final String PREF_USER_NAME = "user_name";
    private static final String PREF_USER_AVATAR = "user_avatar";
    private static final String PREF_DEVICE_ID = "device_id";

    /**
     * A device clock further than this from the server's is reported as wrong.
     */
    private static final long MAX_TIME_DIFF_SEC = 5 * 60;

    /**
     * Tables that hold the signed-in user's data; logOut empties them.
     */
    private static final String[] USER_TABLES = {"conversation", "message", "pending_notification",
            "event", "favorite_item", "my_item", "opinion"};

    /**
     * Ends with "api/". CURRENT_DOMAIN_URL is the same URL without that "api/".
     */
    public static String CURRENT_API_BASE_URL;
    public static String CURRENT_DOMAIN_URL;

    public static boolean needRefreshThreadList = false;
    public static boolean needRefreshThread = false;
    public static boolean needRefreshEvents = false;

    private static Application instance;
    /**
     * Set by the debug token login; used instead of the stored device id until the process ends.
     */
    private static String temporaryDeviceId = null;

    /**
     * The update and clock checks run once per process, not for every activity that calls them.
     */
    private boolean updatesChecked = false;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        boolean debuggable = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        if (debuggable) {
            Timber.plant(new Timber.DebugTree());
            DebugLogYardFile.getInstance(this).plant();
            NetworkFileLumberYard.getInstance(this).plant();
            NetworkErrorFileLumberYard.getInstance(this).plant();
            PushFileLumberYard.getInstance(this).plant();
        }
        setBaseUrl(getPrefs().getString(PREF_API_BASE_URL, getString(R.string.api_base_url)));
        ViewUtils.init(this);
        Analytics.init(this);
        EventBus.getDefault().register(this, EventMessageReceivedGCM.PRIORITY_SYSTEM_NOTIFICATION);
    }

    private static SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(instance);
    }

    private static void setBaseUrl(String url) {
        CURRENT_API_BASE_URL = url;
        CURRENT_DOMAIN_URL = url.substring(0, url.length() - "api/".length());
    }

    /**
     * Stores the base URL for later starts. The API client reads it once when it is built, so a
     * running app picks it up only after restartApp.
     */
    public static void setCurrentApiBaseUrl(Context context, String url) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_API_BASE_URL, url).apply();
        setBaseUrl(url);
    }

    /**
     * Relaunches the app in a new process a moment after this one ends, so singletons built from
     * the old settings are rebuilt.
     */
    public static void restartApp(Activity activity) {
        Intent intent = new Intent(activity, StartActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarm = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        alarm.set(AlarmManager.RTC, System.currentTimeMillis() + 500, pendingIntent);
        System.exit(0);
    }

    public static String getDeviceID() {
        if (temporaryDeviceId != null) {
            return temporaryDeviceId;
        }
        String deviceId = getPrefs().getString(PREF_DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            getPrefs().edit().putString(PREF_DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }

    public static void setTemporaryDeviceId(String deviceId) {
        temporaryDeviceId = deviceId;
    }

    public static String getSessionToken() {
        return getPrefs().getString(PREF_SESSION_TOKEN, null);
    }

    public static void setSessionToken(String token) {
        getPrefs().edit().putString(PREF_SESSION_TOKEN, token).apply();
    }

    /**
     * -1 when nobody is signed in.
     */
    public static long getUserId_2() {
        return getPrefs().getLong(PREF_USER_ID, -1);
    }

    public static void setUserId(long userId) {
        getPrefs().edit().putLong(PREF_USER_ID, userId).apply();
    }

    public static String getUserName() {
        return getPrefs().getString(PREF_USER_NAME, null);
    }

    public static void setUserName(String userName) {
        getPrefs().edit().putString(PREF_USER_NAME, userName).apply();
    }

    public static String getUserAvatar() {
        return getPrefs().getString(PREF_USER_AVATAR, null);
    }

    public static void setUserAvatar(String avatarUrl) {
        getPrefs().edit().putString(PREF_USER_AVATAR, avatarUrl).apply();
    }

    public static String getQuantityString(Context context, int pluralsId, int quantity) {
        return context.getResources().getQuantityString(pluralsId, quantity, quantity);
    }

    /**
     * Called once the session is known, at start and after a login. Starts the realtime channel.
     */
    public static void onUserLogged(Context context) {
        BusMqttService_.intent(context).start();
    }

    /**
     * Ends the session on the server (without waiting for it), forgets it here, empties the user's
     * tables and opens the login screen as a new task.
     */
    public static void logOut(Context context, String reason) {
        Timber.d("logOut: %s", reason);
        String token = getSessionToken();
        if (token != null) {
            KlumbaApiClient_.getInstance_(context).get().logout(token)
                    .subscribe(new SingleTerminateSubscriber<GenericAnswer<SimpleData>>() {
                    });
        }
        BusMqttService_.intent(context).stop();
        getPrefs().edit()
                .remove(PREF_SESSION_TOKEN)
                .remove(PREF_USER_ID)
                .remove(PREF_USER_NAME)
                .remove(PREF_USER_AVATAR)
                .apply();
        for (String table : USER_TABLES) {
            KlumbaDBClient_.getInstance_(context).db().delete()
                    .byQuery(DeleteQuery.builder().table(table).build())
                    .prepare().executeAsBlocking();
        }
        AuthActivity_.intent(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
    }

    /**
     * Compares the device clock with the server's and asks the update source for a newer version.
     * Findings are posted as sticky events on the main thread, where UpdateActivity shows them.
     */
    public void checkUpdates() {
        if (updatesChecked) {
            return;
        }
        updatesChecked = true;
        // update_url is resolved against the API base URL, so a relative one follows that setting.
        final String updateUrl = URI.create(CURRENT_API_BASE_URL).resolve(getString(R.string.update_url)).toString();
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                checkTime();
                checkVersion(updateUrl);
            }
        });
    }

    private void checkTime() {
        Call<GenericAnswer<TimezoneData>> request = KlumbaApiClient_.getInstance_(this).get().getTimestamp();
        try {
            retrofit2.Response<GenericAnswer<TimezoneData>> response = request.execute();
            if (response.isSuccessful() && response.body().getData() != null) {
                long diff = System.currentTimeMillis() / 1000 - response.body().getData().timestamp;
                if (Math.abs(diff) > MAX_TIME_DIFF_SEC) {
                    postStickyOnMain(new EventWrongTimeOnDevice());
                }
            }
        } catch (Exception e) {
            Timber.e(e, "checkTime: ");
        }
    }

    /**
     * The source answers {"data": {"version_code", "version", "mandatory", "download_url",
     * "changelog"}}; a version_code above this build's versionCode is an update.
     */
    private void checkVersion(String updateUrl) {
        try {
            Response response = new OkHttpClient().newCall(new Request.Builder().url(updateUrl).build()).execute();
            JSONObject data = new JSONObject(response.body().string()).getJSONObject("data");
            int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            if (data.getInt("version_code") > versionCode) {
                postStickyOnMain(new EventUpdateAvaliable(data.getString("version"),
                        data.optBoolean("mandatory"), new URI(data.getString("download_url")),
                        data.optString("changelog")));
            }
        } catch (Exception e) {
            Timber.e(e, "checkVersion: ");
        }
    }

    private static void postStickyOnMain(final Object event) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().postSticky(event);
            }
        });
    }

    // Lowest-priority handlers: they run on the posting (worker) thread after every visible screen
    // had the chance to cancel delivery.

    public void onEvent(EventMessageReceivedGCM event) {
        NotificationController.showMessageNoification(this, KlumbaDBClient_.getInstance_(this), event.messages);
    }

    public void onEvent(EventOrderStatusChanged event) {
        for (OrderStatusChanged order : event.orders) {
            NotificationController.showOrderChangedNotification(this, event.threadId, order);
        }
    }

    @SuppressWarnings("unchecked")
    public void onEvent(EventDisplayNotification event) {
        if (event.id == NotificationController.NOTIF_ID_EVENT) {
            NotificationController.showEventsNoification(this, KlumbaDBClient_.getInstance_(this), (List<Event>) event.payload);
        }
    }
}
