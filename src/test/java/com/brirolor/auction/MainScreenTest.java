package com.brirolor.auction;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brirolor.auction.activity.AuthActivity_;
import com.brirolor.auction.activity.ConversationActivity_;
import com.brirolor.auction.activity.LotActivity_;
import com.brirolor.auction.activity.MainActivity_;
import com.brirolor.auction.activity.PrefActivity_;
import com.brirolor.auction.activity.StartActivity;
import com.brirolor.auction.fragment.MyBidsFragment;
import com.brirolor.auction.network.KlumbaApi;
import com.brirolor.auction.network.KlumbaApiClient_;
import com.brirolor.auction.network.model.ConversationThread;
import com.brirolor.auction.network.model.Event;
import com.brirolor.auction.payment.LiqpaymentService_;
import com.brirolor.auction.util.SettingsController;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import it.sephiroth.android.library.bottomnavigation.BottomNavigation;
import it.sephiroth.android.library.bottomnavigation.TextBadgeProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: tabs, badges, drawer, extras, update and clock prompts, errors. */
public class MainScreenTest extends AppTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity_> controller;

    /** Destroying the screen drops its requests still under way, so none answers into the next test. */
    @After
    public void closeMain() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private static KlumbaApi api() {
        return KlumbaApiClient_.getInstance_(RuntimeEnvironment.getApplication()).get();
    }

    /** Drops the stored session first, so signIn waits for the new one. */
    private static void signInAs(String email, String password) throws Exception {
        Application.setSessionToken(null);
        Application.setUserId(-1);
        signIn(email, password);
    }

    /** Signs in as ivan and opens the main screen as StartActivity routes to it. */
    private MainActivity_ openMain() throws Exception {
        signInAs("ivan@example.com", "ivan123");
        return open(startActivityRoute(new Intent(app, StartActivity.class)));
    }

    private Intent startActivityRoute(Intent launch) {
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launch).create().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity_.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private MainActivity_ open(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity_.class, intent).setup();
        return controller.get();
    }

    /** Waits for the next started activity of that class (Intent.class: one without a component), skipping others. */
    private static Intent started(Class<?> cls) throws Exception {
        Intent[] found = new Intent[1];
        waitFor(cls.getSimpleName() + " started", () -> {
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() == null ? cls == Intent.class : next.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static void clickDrawerItem(MainActivity_ main, int itemId) {
        ((NavigationView) main.findViewById(R.id.nvView)).getMenu().performIdentifierAction(itemId, 0);
    }

    private static AlertDialog waitForDialog(String message) throws Exception {
        waitFor("dialog " + message, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && message.equals(dialogMessage(ShadowDialog.getLatestDialog())));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String dialogMessage(Dialog dialog) {
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    private static List<String> texts(View view, List<String> into) {
        if (view instanceof TextView) {
            into.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    /** The text the badge provider holds for the item, null when it shows no badge. */
    @SuppressWarnings("unchecked")
    private static String badge(MainActivity_ main, int itemId) throws Exception {
        TextBadgeProvider provider = (TextBadgeProvider) ((BottomNavigation) main.findViewById(R.id.bottomNavigation)).getBadgeProvider();
        Field sparse = TextBadgeProvider.class.getDeclaredField("sparse");
        sparse.setAccessible(true);
        return ((SparseArrayCompat<String>) sparse.get(provider)).get(itemId);
    }

    /** The HTTP status the stand-in answers to a request made with that session. */
    private static int status(String method, String path, String token, long userId) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server().baseUrl() + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Access-Token", token);
        connection.setRequestProperty("User-Id", String.valueOf(userId));
        int code = connection.getResponseCode();
        connection.disconnect();
        return code;
    }

    private static String balance() throws Exception {
        return api().getUserBalance(1).execute().body().getData().balance;
    }

    @Test
    public void bottomNavigationSwitchesTabs() throws Exception {
        MainActivity_ main = openMain();
        assertEquals(0, main.getCurrentPage());
        waitFor("FAB once the auction list says an auction runs", () -> main.getFAB().getVisibility() == View.VISIBLE);
        int[] items = {R.id.menuBottomMessages, R.id.menuBottomEvents, R.id.menuBottomMyBids, R.id.menuBottomFavorites};
        String[] titles = {"Сообщения", "Оповещения", null, "Избранное"};
        for (int page = 1; page <= 4; page++) {
            main.findViewById(items[page - 1]).performClick();
            waitFor("page " + page, () -> true);
            assertEquals(page, main.getCurrentPage());
            if (titles[page - 1] != null) {
                assertEquals(titles[page - 1], String.valueOf(main.getTitle()));
            }
            assertNotEquals(View.VISIBLE, main.getFAB().getVisibility());
        }
        main.findViewById(R.id.menuBottomAuction).performClick();
        waitFor("FAB on the auction tab", () -> main.getFAB().getVisibility() == View.VISIBLE);
        assertEquals(0, main.getCurrentPage());
    }

    @Test
    public void unreadMessagesAndEventsShowAsBadges() throws Exception {
        // olena writes to ivan and comments on his lot: an unread thread and an unread event for him
        signInAs("olena@example.com", "olena123");
        api().sendMessage(1L, "Здравствуйте!").execute();
        api().sendComment(2, 0, "Какой рост?", true).execute();
        MainActivity_ main = openMain();
        long[] unreadThreads = {-1};
        api().getThreadsUnreadCount().subscribe(answer -> unreadThreads[0] = answer.getData().count, error -> { });
        waitFor("unread count", () -> unreadThreads[0] > 0);
        waitFor("messages badge", () -> String.valueOf(unreadThreads[0]).equals(badge(main, R.id.menuBottomMessages)));
        waitFor("events badge", () -> badge(main, R.id.menuBottomEvents) != null);

        // opening the events tab marks them read, and the badge goes
        main.findViewById(R.id.menuBottomEvents).performClick();
        waitFor("events badge cleared", () -> badge(main, R.id.menuBottomEvents) == null);
    }

    @Test
    public void drawerShowsBalance() throws Exception {
        MainActivity_ main = openMain();
        String balance = balance();
        TextView tvBalance = (TextView) main.findViewById(R.id.tvUserBalanceSide);
        ((DrawerLayout) main.findViewById(R.id.drawerLayout)).openDrawer(GravityCompat.START, false);
        waitFor("balance", () -> (balance + " грн").equals(tvBalance.getText().toString()));
        assertEquals(View.VISIBLE, tvBalance.getVisibility());
    }

    @Test
    public void addFundsOpensCheckoutAndStaysUnpaid() throws Exception {
        MainActivity_ main = openMain();
        String balance = balance();
        clickDrawerItem(main, R.id.side_add_funds);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        for (View field : dialog.getWindow().getDecorView().getTouchables()) {
            if (field instanceof EditText) {
                ((EditText) field).setText("100");
            }
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent checkout = started(Intent.class);
        assertEquals(Intent.ACTION_VIEW, checkout.getAction());
        assertTrue(checkout.getDataString(), checkout.getDataString().startsWith(server().baseUrl().replace("api/", "liqpay/checkout/")));
        // LiqpaymentService (run by waitFor) tracks the order; the billing stand-in never reports it paid
        LiqpaymentService_.intent(app).onCheckCurrentPayment().start();
        runStartedServices();
        Notification progress = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(null, -5);
        assertEquals("Ожидаем подтверждения вашего платежа от банка", shadowOf(progress).getContentText().toString());
        assertEquals(balance, balance());
    }

    @Test
    public void settingsMuteNotifications() throws Exception {
        MainActivity_ main = openMain();
        clickDrawerItem(main, R.id.side_acc_settings);
        PrefActivity_ prefs = Robolectric.buildActivity(PrefActivity_.class, started(PrefActivity_.class)).setup().get();
        waitFor("preferences", () -> prefs.getFragmentManager().findFragmentById(R.id.flContent) != null);
        ListView list = (ListView) prefs.getFragmentManager().findFragmentById(R.id.flContent).getView().findViewById(android.R.id.list);
        Event bid = new Event();
        bid.classType = "auction";
        assertFalse(SettingsController.isOrdersMuted(app) || SettingsController.isEventsMuted(app, bid));
        for (int key : new int[]{R.string.pref_key_notif_orders, R.string.pref_key_notif_bids}) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (app.getString(key).equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
                    list.performItemClick(null, i, 0);
                }
            }
        }
        assertTrue(SettingsController.isOrdersMuted(app));
        assertTrue(SettingsController.isEventsMuted(app, bid));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(R.string.pref_key_notif_messages), true));
    }

    @Test
    public void aboutBugReportAndShare() throws Exception {
        MainActivity_ main = openMain();
        clickDrawerItem(main, R.id.side_about);
        assertEquals("Версия 1.0", dialogMessage(ShadowDialog.getLatestDialog()));

        clickDrawerItem(main, R.id.side_bug_report);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Версия 1.0\n"));

        clickDrawerItem(main, R.id.side_share);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + app.getPackageName()));
    }

    @Test
    public void logOutEndsSessionAndOpensLogin() throws Exception {
        MainActivity_ main = openMain();
        String token = Application.getSessionToken();
        clickDrawerItem(main, R.id.side_logout);
        Intent login = started(AuthActivity_.class);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertNull(Application.getSessionToken());
        assertEquals(-1, Application.getUserId_2());
        waitFor("session ended on the server", () -> status("GET", "threads/unread_count/", token, 1) == 401);
    }

    @Test
    public void expiredSessionLogsOut() throws Exception {
        signIn("ivan@example.com", "ivan123");
        // the session ends on the server (as from another device) while the app still holds it
        String token = Application.getSessionToken();
        assertEquals(200, status("DELETE", "session/?token=" + token, token, 1));
        // the tabs' requests answer HTTP 401 with error 1007
        open(startActivityRoute(new Intent(app, StartActivity.class)));
        started(AuthActivity_.class);
        assertNull(Application.getSessionToken());
    }

    @Test
    public void extrasOpenThreadTabOrLot() throws Exception {
        signIn("ivan@example.com", "ivan123");
        // a deep link to a thread, through StartActivity
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1/?page=messages&tid=1"), app, StartActivity.class);
        MainActivity_ main = open(startActivityRoute(link));
        ConversationThread thread = started(ConversationActivity_.class).getParcelableExtra("thread");
        assertEquals(1, thread.id);

        // notifications reach the running screen as new intents
        controller.newIntent(MainActivity_.intent(app).fromNotification(true).openTab(2).get());
        waitFor("events tab", () -> main.getCurrentPage() == 2);
        controller.newIntent(MainActivity_.intent(app).fromNotification(false).lotId(5).get());
        assertEquals(5, started(LotActivity_.class).getLongExtra("auctionIteId", -1));
        controller.newIntent(MainActivity_.intent(app).fromNotification(true).threadId(-1).get());
        waitFor("messages tab", () -> main.getCurrentPage() == 1);
    }

    @Test
    public void showMyLotsAfterPublishing() throws Exception {
        // the create-lot screen was opened from the main screen, which takes its extras as a new intent
        MainActivity_ main = openMain();
        waitFor("auction tab", () -> main.getFAB().getVisibility() == View.VISIBLE);
        controller.newIntent(MainActivity_.intent(app).showMyLotExtra(true).refreshMyLotExtra(true)
                .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP).get());
        waitFor("my lots tab", () -> main.getCurrentPage() == 3);
        waitFor("my lots switch", () -> main.findViewById(R.id.swBidsLotsSwitch) != null
                && ((SwitchCompat) main.findViewById(R.id.swBidsLotsSwitch)).isChecked());
        View myBids = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MyBidsFragment) {
                myBids = fragment.getView();
            }
        }
        View list = myBids;
        waitFor("my lot listed", () -> texts(list, new ArrayList<>()).contains("Комбинезон демисезонный"));
        assertEquals(View.VISIBLE, main.getFAB().getVisibility());
    }

    @Test
    public void updatePrompt() throws Exception {
        server().publishAppVersion(51, "1.1", false, "Новое");
        try {
            openMain();
            AlertDialog first = waitForDialog("Доступна новая версия приложения");
            // leaving and coming back shows the prompt again, once
            controller.pause().stop().restart().resume();
            AlertDialog dialog = waitForDialog("Доступна новая версия приложения");
            assertFalse(first.isShowing());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Intent download = started(Intent.class);
            assertEquals(Intent.ACTION_VIEW, download.getAction());
            assertEquals(server().baseUrl().replace("api/", "app/auction-51.apk"), download.getDataString());
        } finally {
            server().publishAppVersion(50, "1.0", false, "Текущая версия");
        }
    }

    @Test
    public void wrongClockPrompt() throws Exception {
        server().skewClock(3600);
        try {
            openMain();
            AlertDialog dialog = waitForDialog("На Вашем устройстве не верно настроены часы. Перейдите в настройки и выставьте "
                    + "верное время - это важно для корректной работы приложения. \n Часовой пояс в Украине "
                    + "'Восточноевропейское время (UTC+02:00)' ");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals(Settings.ACTION_DATE_SETTINGS, started(Intent.class).getAction());
        } finally {
            server().skewClock(0);
        }
    }

    @Test
    public void errorDialogsOneAtATime() throws Exception {
        signIn("ivan@example.com", "ivan123");
        // threads 3 and 999 are not ivan's: each open ends in the server's error
        open(MainActivity_.intent(app).threadId(3).get());
        Dialog first = waitForDialog("Диалог не найден");
        controller.newIntent(MainActivity_.intent(app).threadId(999).get());
        waitFor("second error", () -> ShadowDialog.getLatestDialog() != first
                && "Диалог не найден".equals(dialogMessage(ShadowDialog.getLatestDialog())));
        assertFalse(first.isShowing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
