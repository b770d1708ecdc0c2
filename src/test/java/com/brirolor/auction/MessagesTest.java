package com.brirolor.auction;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Selection;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brirolor.auction.activity.ConversationActivity_;
import com.brirolor.auction.activity.CropActivity_;
import com.brirolor.auction.activity.LotActivity_;
import com.brirolor.auction.activity.MainActivity;
import com.brirolor.auction.activity.MainActivity_;
import com.brirolor.auction.activity.ProfileActivity_;
import com.brirolor.auction.bus.EventMqttServiceCommand;
import com.brirolor.auction.db.KlumbaDBClient;
import com.brirolor.auction.db.KlumbaDBClient_;
import com.brirolor.auction.fragment.ConversationFragment;
import com.brirolor.auction.fragment.ConversationsFragment;
import com.brirolor.auction.network.KlumbaApiClient_;
import com.brirolor.auction.network.model.UserInfo;
import com.brirolor.auction.push.NotificationController;
import com.brirolor.auction.push.SendImageMessageService;
import com.brirolor.auction.push.SendImageMessageService_;
import com.brirolor.auction.push.gcm.PushReceiverService;
import com.brirolor.auction.service.MqttBusController_;
import com.brirolor.auction.util.DateUtil;
import com.brirolor.pushstub.PushStub;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.pushtorefresh.storio.sqlite.queries.Query;

import org.eclipse.paho.android.service.BusMqttService;
import org.eclipse.paho.android.service.BusMqttService_;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Messages and notifications. The app user is mostly the seller Svitlana (id 8); buyer N (id N)
 * talks to her in thread N (seed.json), so each test has a thread of its own.
 */
@Config(qualifiers = "w400dp-h4000dp")
public class MessagesTest extends AppTest {
    private static final long NOW = System.currentTimeMillis() / 1000;
    private ServiceController<BusMqttService_> mqtt;
    private ActivityController<ConversationActivity_> chat;
    private boolean subscribed;

    /** Another user of the backend stand-in, over plain HTTP. */
    record Peer(long id, String token) {
        static Peer login(long id, String email, String password) throws Exception {
            return new Peer(id, new Peer(id, null).call("POST", "session/", "email", email, "password", password));
        }

        String call(String method, String path, String... form) throws Exception {
            HttpURLConnection c = (HttpURLConnection) new URL(server().baseUrl() + path).openConnection();
            c.setRequestMethod(method);
            if (token != null) {
                c.setRequestProperty("Access-Token", token);
                c.setRequestProperty("User-Id", String.valueOf(id));
            }
            if (form.length > 0) {
                StringBuilder body = new StringBuilder();
                for (int i = 0; i < form.length; i += 2) {
                    body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
                }
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            String answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return token == null ? c.getHeaderField("Access-Token") : answer;
        }
    }

    static Peer buyer(long n) throws Exception {
        return Peer.login(n, "buyer" + n + "@example.com", "buyer123");
    }

    static JSONObject svitlanasThread(long n) throws Exception {
        return new JSONObject(Peer.login(8, "svitlana@example.com", "svitlana123").call("GET", "threads/" + n + "/"))
                .getJSONObject("data").getJSONObject("thread");
    }

    static void signInSvitlana() throws Exception {
        signIn("svitlana@example.com", "svitlana123");
    }

    /** Signs in with the realtime channel the app starts after a login, and waits for its subscription. */
    void signInWithChannel(String email, String password) throws Exception {
        signIn(email, password);
        Application.onUserLogged(RuntimeEnvironment.getApplication());
        MqttBusController_.getInstance_(RuntimeEnvironment.getApplication()).registerServiceEventBus(this);
        mqtt = Robolectric.buildService(BusMqttService_.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        waitFor("subscription to the user's channel", () -> subscribed);
        // once a later subscription on the same connection is acknowledged, the app's is too
        Field client = BusMqttService.class.getDeclaredField("client");
        client.setAccessible(true);
        ((MqttAsyncClient) client.get(mqtt.get())).subscribe("test/barrier", 1).waitForCompletion(5000);
    }

    public void onEvent(EventMqttServiceCommand command) {
        subscribed |= command.code == EventMqttServiceCommand.CODE_SUBSCRIBE;
    }

    @After
    public void stopChannel() {
        if (mqtt != null) {
            mqtt.destroy();
        }
    }

    static KlumbaDBClient db() {
        return KlumbaDBClient_.getInstance_(RuntimeEnvironment.getApplication());
    }

    static MainActivity_ openMessagesTab() {
        return Robolectric.buildActivity(MainActivity_.class, MainActivity_.intent(RuntimeEnvironment.getApplication())
                .openTab(MainActivity.PAGE_MESSAGES).get()).setup().get();
    }

    /** Opens thread N as a notification does: the main screen with the thread id starts the chat. */
    ConversationActivity_ openChat(long threadId) throws Exception {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class,
                MainActivity_.intent(RuntimeEnvironment.getApplication()).threadId(threadId).get()).setup().get();
        Intent[] next = new Intent[1];
        waitFor("the chat started", () -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        chat = Robolectric.buildActivity(ConversationActivity_.class, next[0]).setup();
        waitFor("messages", () -> rows(chat.get()).size() > 0);
        return chat.get();
    }

    /** The list rows of the activity's list fragment, in adapter order. */
    static List<View> rows(Activity activity) {
        TreeMap<Integer, View> rows = new TreeMap<>();
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if ((f instanceof ConversationsFragment || f instanceof ConversationFragment) && f.getView() != null) {
                RecyclerView rv = ((SuperRecyclerView) f.getView().findViewById(R.id.rvList)).getRecyclerView();
                for (int i = 0; i < rv.getChildCount(); i++) {
                    rows.put(rv.getChildAdapterPosition(rv.getChildAt(i)), rv.getChildAt(i));
                }
            }
        }
        return new ArrayList<>(rows.values());
    }

    static List<String> texts(Activity activity, int id) {
        List<String> out = new ArrayList<>();
        for (View row : rows(activity)) {
            // The paging loader row has no texts.
            if (row.findViewById(id) != null) {
                out.add(((TextView) row.findViewById(id)).getText().toString());
            }
        }
        return out;
    }

    static View row(Activity activity, int id, String text) {
        for (View row : rows(activity)) {
            View v = row.findViewById(id);
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
                return row;
            }
        }
        return null;
    }

    View message(String text) {
        return row(chat.get(), R.id.tvMessage, text);
    }

    void send(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.etComposeMessage)).setText(text);
        activity.findViewById(R.id.bSendMessage).performClick();
    }

    /**
     * Checks the condition, else lets the 2-minute online refresh run again: an answer asked before
     * the partner came online may still land after the newer one.
     */
    static boolean afterRefresh(Callable<Boolean> condition) throws Exception {
        if (condition.call()) {
            return true;
        }
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        return false;
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void conversationListUnreadFirstPagedWithOnlineDots() throws Exception {
        signInSvitlana();
        MainActivity_ main = openMessagesTab();
        waitFor("second page", () -> rows(main).size() > 20);
        List<String> names = texts(main, R.id.tvUserName);
        assertTrue(names.indexOf("Покупатель 29") < names.indexOf("Покупатель 9"));
        assertEquals(View.GONE, row(main, R.id.tvUserName, "Покупатель 9").findViewById(R.id.ivOnline).getVisibility());
        buyer(9);
        waitFor("online dot", () -> afterRefresh(() -> row(main, R.id.tvUserName, "Покупатель 9").findViewById(R.id.ivOnline).isShown()));
    }

    @Test
    public void tapOpensThreadPagedBackAndMarkedRead() throws Exception {
        Peer buyer = buyer(11);
        for (int i = 1; i <= 24; i++) {
            buyer.call("POST", "messages/11/", "text", "Сообщение " + i, "lastMessageId", "0");
        }
        signInSvitlana();
        MainActivity_ main = openMessagesTab();
        waitFor("thread row", () -> row(main, R.id.tvUserName, "Покупатель 11") != null);
        row(main, R.id.tvUserName, "Покупатель 11").performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ConversationActivity_.class.getName(), next.getComponent().getClassName());
        ConversationActivity_ chat = Robolectric.buildActivity(ConversationActivity_.class, next).setup().get();
        waitFor("both pages", () -> rows(chat).size() == 25);
        List<String> texts = texts(chat, R.id.tvMessage);
        assertTrue(texts.contains("Сообщение 1") && texts.contains("Сообщение 24"));
        assertEquals("Здравствуйте, это 11", texts.get(24));
        waitFor("read on the server", () -> svitlanasThread(11).getBoolean("is_read"));
    }

    @Test
    public void emptyListOpensSite() throws Exception {
        signIn("buyer31@example.com", "buyer123");
        MainActivity_ main = openMessagesTab();
        waitFor("empty view", () -> main.findViewById(R.id.bShowSite) != null && main.findViewById(R.id.bShowSite).isShown());
        main.findViewById(R.id.bShowSite).performClick();
        assertEquals("https://auction.example", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void sendTextToThread() throws Exception {
        signInSvitlana();
        send(openChat(12), "Можно забрать завтра");
        waitFor("sent", () -> db().getMessage(-1) == null && message("Можно забрать завтра") != null);
        assertEquals(View.GONE, message("Можно забрать завтра").findViewById(R.id.bErrorResend).getVisibility());
        assertTrue(buyer(12).call("GET", "messages/12/").contains("Можно забрать завтра"));
    }

    // Opened for a user with no thread, the chat starts one with the first message
    @Test
    public void firstMessageToUserStartsThread() throws Exception {
        signInSvitlana();
        ConversationActivity_ chat = Robolectric.buildActivity(ConversationActivity_.class, ConversationActivity_
                .intent(RuntimeEnvironment.getApplication()).userInfo(new UserInfo(30, "Покупатель 30", null, false)).get())
                .setup().get();
        waitFor("local thread", () -> db().getThreadByUserId(30) != null);
        assertEquals(0, db().getThreadByUserId(30).id);
        assertEquals("Покупатель 30", ((TextView) chat.findViewById(R.id.tvToolbarUserName)).getText().toString());
        send(chat, "Здравствуйте!");
        waitFor("thread created", () -> db().getThreadByUserId(30).id > 0 && texts(chat, R.id.tvMessage).contains("Здравствуйте!"));
        assertTrue(buyer(30).call("GET", "messages/" + db().getThreadByUserId(30).id + "/").contains("Здравствуйте!"));
    }

    /** Taps a message and picks the item with the given title from its context menu. */
    void menu(View message, int title) {
        message.performClick();
        android.app.AlertDialog menu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(chat.get().getString(title))) {
                shadowOf(menu).clickOnItem(i);
                return;
            }
        }
        throw new AssertionError("no menu item " + chat.get().getString(title));
    }

    static String clipboard() {
        return ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString();
    }

    // Copy all, copy a part through the overlay, share
    @Test
    public void messageMenuCopiesAndShares() throws Exception {
        signInSvitlana();
        ConversationActivity_ activity = openChat(14);
        View message = message("Здравствуйте, это 14");
        menu(message, R.string.menu_message_copy_all);
        assertEquals("Здравствуйте, это 14", clipboard());
        menu(message, R.string.menu_message_copy_partial);
        TextView part = (TextView) activity.findViewById(R.id.tvCopyText);
        Selection.setSelection((Spannable) part.getText(), 0, 12);
        activity.findViewById(R.id.bCopyText).performClick();
        assertEquals("Здравствуйте", clipboard());
        menu(message, R.string.menu_message_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Здравствуйте, это 14", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Points the app's API client at a closed port (down) or back at the stand-in. */
    static void backendReachable(boolean up) throws Exception {
        Application.setCurrentApiBaseUrl(RuntimeEnvironment.getApplication(), up ? server().baseUrl() : "http://127.0.0.1:1/api/");
        Field instance = KlumbaApiClient_.class.getDeclaredField("instance_");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    void sendAndFail(String text) throws Exception {
        send(chat.get(), text);
        waitFor("failure", () -> message(text) != null && message(text).findViewById(R.id.bErrorResend).isShown());
        ShadowDialog.getLatestDialog().dismiss();
    }

    // A failed send stays as a pending message, to delete or to resend
    @Test
    public void failedSendDeletedOrResent() throws Exception {
        signInSvitlana();
        openChat(15);
        backendReachable(false);
        sendAndFail("Первая попытка");
        menu(message("Первая попытка"), R.string.menu_message_delete);
        waitFor("deleted", () -> message("Первая попытка") == null);
        sendAndFail("Вторая попытка");
        backendReachable(true);
        message("Вторая попытка").findViewById(R.id.bErrorResend).performClick();
        waitFor("resent", () -> db().getMessage(-1) == null && message("Вторая попытка") != null);
        String onServer = buyer(15).call("GET", "messages/15/");
        assertTrue(onServer.contains("Вторая попытка") && !onServer.contains("Первая попытка"));
    }

    // error 1046: the partner closed the thread; the error dialog closes the chat
    @Test
    public void sendToClosedThreadClosesChat() throws Exception {
        signInSvitlana();
        ConversationActivity_ activity = openChat(21);
        buyer(21).call("DELETE", "messages/21/spam/");
        send(activity, "Вы тут?");
        waitFor("error dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void acceptOrderAndOpenItem() throws Exception {
        signInSvitlana();
        ConversationActivity_ activity = openChat(10);
        row(activity, R.id.tvItem, "Коляска прогулочная").findViewById(R.id.bAccept).performClick();
        confirm();
        String confirmed = activity.getString(R.string.message_status_order_confirmed);
        waitFor("accepted", () -> db().getMessage(110).orderStatus == 10 && ((TextView) row(activity, R.id.tvItem,
                "Коляска прогулочная").findViewById(R.id.tvOrderStatus)).getText().toString().equals(confirmed));
        assertTrue(buyer(10).call("GET", "messages/10/").contains("\"order_status\": 10"));
        row(activity, R.id.tvItem, "Коляска прогулочная").findViewById(R.id.ivImage).performClick();
        assertEquals("https://auction.example/used/810/", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    // An order about an auction lot opens that lot
    @Test
    public void orderOfAnAuctionLotOpensTheLot() throws Exception {
        signIn("ivan@example.com", "ivan123");
        ConversationActivity_ activity = openChat(1);
        row(activity, R.id.tvItem, "Куртка осенняя").findViewById(R.id.ivImage).performClick();
        assertEquals(25, shadowOf(activity).getNextStartedActivity().getLongExtra(LotActivity_.AUCTION_ITE_ID_EXTRA, -1));
    }

    // A picked photo is cropped and uploaded and opens full screen; the next upload is
    // cancelled from its progress dialog while the backend holds the request
    @Test
    public void sendPhotoViewItAndCancelAnother() throws Exception {
        signInSvitlana();
        ConversationActivity_ activity = openChat(13);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pickAndCrop(activity);
        Dialog upload = ShadowDialog.getLatestDialog();
        assertTrue(upload instanceof ProgressDialog && upload.isShowing());
        waitFor("photo sent", () -> !upload.isShowing() && db().getMessage(-1) == null && rows(activity).size() == 2);
        assertTrue(buyer(13).call("GET", "messages/13/").contains("/img/users/messages/"));
        rows(activity).get(0).findViewById(R.id.ivImageClickable).performClick();
        waitFor("full screen", () -> activity.getSupportFragmentManager().findFragmentByTag("LargeImagePagerFragment") != null);
        activity.onBackPressed();

        pickAndCrop(activity);
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        IntentServiceController<SendImageMessageService_> service = Robolectric.buildIntentService(SendImageMessageService_.class, start).create();
        Field listener = SendImageMessageService.class.getDeclaredField("eventCancelUploadListener");
        Field call = listener.getType().getDeclaredField("call");
        listener.setAccessible(true);
        call.setAccessible(true);
        Callable<Object> uploading = () -> call.get(listener.get(service.get()));
        synchronized (server()) {
            service.get().onStartCommand(start, 0, 1); // as the system does: the upload runs on the service's thread
            waitFor("upload under way", () -> uploading.call() != null);
            ((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        }
        waitFor("upload ended", () -> uploading.call() == null && !ShadowDialog.getLatestDialog().isShowing());
        service.destroy();
        assertNull(db().getMessage(-1));
        for (View row : rows(activity)) {
            assertTrue(row.findViewById(R.id.bErrorResend) == null || !row.findViewById(R.id.bErrorResend).isShown());
        }
    }

    /** The system's picker answers with a document, and the app's cropper crops it. */
    static void pickAndCrop(ConversationActivity_ activity) throws Exception {
        activity.findViewById(R.id.bAddPhoto).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        Uri picked = Uri.parse("content://com.android.providers.media.documents/document/image%3A13");
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(photo()));
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        CropActivity_ cropper = Robolectric.buildActivity(CropActivity_.class, crop.intent).setup().get();
        cropper.findViewById(R.id.fabCrop).performClick();
        Intent result = shadowOf(cropper).getResultIntent();
        assertEquals("brirolorCropped.jpg", ((File) result.getSerializableExtra(CropActivity_.RESULT_FILE_KEY)).getName());
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), result);
    }

    /** A noisy JPEG, as a camera gives. */
    static byte[] photo() throws Exception {
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(13);
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 300; y++) {
                image.setRGB(x, y, random.nextInt());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    // As the buyer
    @Test
    public void markThreadAsSpam() throws Exception {
        signIn("buyer16@example.com", "buyer123");
        ConversationActivity_ activity = openChat(16);
        shadowOf(activity).clickMenuItem(R.id.menuConversationMarkAsSpam);
        confirm();
        waitFor("closed", activity::isFinishing);
        assertNull(db().getThread(16));
        assertTrue(svitlanasThread(16).getBoolean("message_forbidden"));
    }

    // As the buyer
    @Test
    public void deleteConversation() throws Exception {
        signIn("buyer17@example.com", "buyer123");
        ConversationActivity_ activity = openChat(17);
        shadowOf(activity).clickMenuItem(R.id.menuConversationDelete);
        confirm();
        waitFor("back", activity::isFinishing);
        assertNull(db().getThread(17));
        assertEquals(0, new JSONObject(buyer(17).call("GET", "messages/")).getJSONObject("data").getJSONArray("threads").length());
    }

    @Test
    public void partnerOnlineAndProfile() throws Exception {
        signInSvitlana();
        ConversationActivity_ activity = openChat(18);
        assertEquals("Покупатель 18", ((TextView) activity.findViewById(R.id.tvToolbarUserName)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.tvToolbarUserOnline).getVisibility());
        buyer(18);
        waitFor("online", () -> afterRefresh(() -> activity.findViewById(R.id.tvToolbarUserOnline).isShown()));
        activity.findViewById(R.id.tvToolbarUserName).performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity_.class.getName(), profile.getComponent().getClassName());
        assertEquals(18, ((UserInfo) profile.getParcelableExtra("userInfo")).userId);
    }

    @Test
    public void bannedThreadLinksToModerator() throws Exception {
        signIn("ivan@example.com", "ivan123");
        ConversationActivity_ activity = openChat(2);
        EditText compose = (EditText) activity.findViewById(R.id.etComposeMessage);
        assertEquals(activity.getString(R.string.messaging_banned_text), compose.getText().toString());
        assertTrue(!activity.findViewById(R.id.bSendMessage).isEnabled());
        compose.getText().getSpans(0, compose.length(), ClickableSpan.class)[0].onClick(compose);
        Intent moderator = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(34153, ((UserInfo) moderator.getParcelableExtra("userInfo")).userId);
    }

    static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static String notification(int id, String key) {
        return shadowOf(notifications()).getNotification(null, id).extras.getCharSequence(key).toString();
    }

    static int pendingNotifications() {
        return db().db().get().numberOfResults().withQuery(Query.builder().table("pending_notification").build())
                .prepare().executeAsBlocking();
    }

    // A buyer's message comes over MQTT into the open chat, which takes it
    // (read, no notification); with the chat closed it is notified, and dismissing clears the group
    @Test
    public void incomingMessageReachesOpenChatOrNotification() throws Exception {
        signInWithChannel("svitlana@example.com", "svitlana123");
        openChat(19);
        Peer buyer = buyer(19);
        buyer.call("POST", "messages/19/", "text", "Вы на связи?", "lastMessageId", "0");
        waitFor("message in the open chat", () -> message("Вы на связи?") != null);
        waitFor("thread read", () -> svitlanasThread(19).getBoolean("is_read"));
        assertEquals(0, shadowOf(notifications()).size());

        chat.pause().stop().destroy();
        buyer.call("POST", "messages/19/", "text", "Ответьте, пожалуйста", "lastMessageId", "0");
        waitFor("notification", () -> shadowOf(notifications()).getNotification(null, NotificationController.NOTIF_ID_MESSAGE) != null);
        assertEquals("Покупатель 19", notification(NotificationController.NOTIF_ID_MESSAGE, Notification.EXTRA_TITLE));
        assertEquals("Ответьте, пожалуйста", notification(NotificationController.NOTIF_ID_MESSAGE, Notification.EXTRA_TEXT));
        assertEquals(1, pendingNotifications());
        shadowOf(notifications()).getNotification(null, NotificationController.NOTIF_ID_MESSAGE).deleteIntent.send();
        waitFor("pending group cleared", () -> pendingNotifications() == 0);
    }

    // A live message the app cannot place in its list reloads the list (the fresh online mark
    // can only come from the backend here)
    @Test
    public void incomingMessageReloadsConversationList() throws Exception {
        signInWithChannel("svitlana@example.com", "svitlana123");
        MainActivity_ main = openMessagesTab();
        waitFor("thread row", () -> row(main, R.id.tvUserName, "Покупатель 23") != null);
        assertEquals(View.GONE, row(main, R.id.tvUserName, "Покупатель 23").findViewById(R.id.ivOnline).getVisibility());
        buyer(23).call("POST", "messages/23/", "text", "Есть другой цвет?", "lastMessageId", "0");
        waitFor("list reloaded", () -> row(main, R.id.tvLastMessage, "Есть другой цвет?") != null
                && row(main, R.id.tvLastMessage, "Есть другой цвет?").findViewById(R.id.ivOnline).isShown());
    }

    // The seller accepts; the change reaches the buyer's open chat over MQTT, without a notification
    @Test
    public void orderChangeReachesOpenChat() throws Exception {
        signInWithChannel("buyer20@example.com", "buyer123");
        ConversationActivity_ activity = openChat(20);
        Peer.login(8, "svitlana@example.com", "svitlana123").call("PUT", "orders/accepted/?messageId=120&threadId=20");
        String confirmed = activity.getString(R.string.message_status_order_confirmed);
        waitFor("order confirmed in the chat", () -> ((TextView) row(activity, R.id.tvItem, "Коляска прогулочная")
                .findViewById(R.id.tvOrderStatus)).getText().toString().equals(confirmed));
        assertEquals(0, shadowOf(notifications()).size());
    }

    /** Hands a data message to the push stand-in and runs the service the manifest routes it to. */
    static void push(String... keyValues) throws Exception {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            data.put(keyValues[i], keyValues[i + 1]);
        }
        PushStub.deliver(RuntimeEnvironment.getApplication(), data);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PushReceiverService.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0).serviceInfo.name);
        Robolectric.buildIntentService(PushReceiverService.class, intent).create().handleIntent();
        ShadowLooper.idleMainLooper();
    }

    static String bidEvent(long id, long date) {
        return "[{\"id\": " + id + ", \"class\": \"auction\", \"action\": \"newBid\", \"object_id\": 3, \"thread_id\": -1, "
                + "\"text\": \"Новая ставка на ваш лот\", \"date\": " + date + "}]";
    }

    static void pushAll(long messageId, long thread, int orderStatus, long eventDate) throws Exception {
        push("messages", "[{\"id\": " + messageId + ", \"thread_id\": " + thread + ", \"user_id\": " + thread
                + ", \"text\": \"Пуш-сообщение\", \"date\": " + NOW + ", \"author_name\": \"Покупатель " + thread + "\"}]",
                "prev_message_id", String.valueOf(100 + thread));
        push("orders", "[{\"id\": " + (messageId + 1) + ", \"thread_id\": " + (thread + 1) + ", \"object_id\": 826, \"status\": "
                + orderStatus + ", \"date\": " + NOW + ", \"title\": \"Коляска\"}]", "thread_id", String.valueOf(thread + 1));
        push("events", bidEvent(messageId + 2, eventDate));
    }

    // A pushed message, order change, event and custom notice each notify;
    // a later event of the same kind that day joins the stored one
    @Test
    public void pushesBecomeNotifications() throws Exception {
        long day = DateUtil.getStartOfDay(System.currentTimeMillis()) / 1000;
        pushAll(9001, 25, 10, day + 3600);
        push("notification", "[{\"action\": 1, \"title\": \"Скидки\", \"text\": \"Только сегодня\"}]");
        assertEquals("Пуш-сообщение", notification(NotificationController.NOTIF_ID_MESSAGE, Notification.EXTRA_TEXT));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.notification_order_accepted),
                notification(26, Notification.EXTRA_TITLE));
        assertEquals("Новая ставка на ваш лот", notification(NotificationController.NOTIF_ID_EVENT, Notification.EXTRA_TEXT));
        assertEquals("Только сегодня", notification(NotificationController.NOTIF_ID_CUSTOM, Notification.EXTRA_TEXT));
        push("events", bidEvent(9004, day + 7200));
        assertEquals(1, db().getEvents("object_id='3'").size());
        assertEquals(day + 7200, db().getEvents("object_id='3'").get(0).timestamp);
    }

    // Categories switched off in the settings show nothing
    @Test
    public void mutedPushesShowNothing() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.pref_key_notif_messages), false)
                .putBoolean(app.getString(R.string.pref_key_notif_orders), false)
                .putBoolean(app.getString(R.string.pref_key_notif_bids), false).commit();
        pushAll(9011, 27, -1, NOW);
        assertEquals(0, shadowOf(notifications()).size());
        assertEquals("Пуш-сообщение", db().getMessage(9011).text);
    }
}
