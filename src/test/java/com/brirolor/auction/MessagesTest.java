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
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.ListView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brirolor.auction.activity.ConversationActivity_;
import com.brirolor.auction.activity.CropActivity_;
import com.brirolor.auction.activity.MainActivity;
import com.brirolor.auction.activity.MainActivity_;
import com.brirolor.auction.bus.EventMqttServiceCommand;
import com.brirolor.auction.activity.ProfileActivity_;
import com.brirolor.auction.fragment.ConversationFragment;
import com.brirolor.auction.fragment.ConversationsFragment;
import com.brirolor.auction.network.KlumbaApiClient_;
import com.brirolor.auction.network.model.UserInfo;
import com.brirolor.auction.push.NotificationController;
import com.brirolor.auction.push.SendImageMessageService;
import com.brirolor.auction.push.SendImageMessageService_;
import com.brirolor.auction.push.gcm.PushReceiverService;
import com.brirolor.pushstub.PushStub;
import com.pushtorefresh.storio.sqlite.queries.Query;
import com.brirolor.auction.service.MqttBusController_;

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
import java.util.concurrent.Callable;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Messages as the signed-in seller Svitlana (id 8) sees them; buyer N (id N) writes in thread N.
 */
@Config(qualifiers = "w400dp-h4000dp")
public class MessagesTest extends AppTest {

    private ServiceController<BusMqttService_> mqtt;
    private boolean subscribed;

    /** Another user of the stand-in, talking to it over HTTP. */
    record Peer(long id, String token) {
        String call(String method, String path, String... form) throws Exception {
            HttpURLConnection c = (HttpURLConnection) new URL(server().baseUrl() + path).openConnection();
            c.setRequestMethod(method);
            if (token != null) {
                c.setRequestProperty("Access-Token", token);
                c.setRequestProperty("User-Id", String.valueOf(id));
            }
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < form.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
            }
            if (form.length > 0) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            String answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (token == null) {
                return c.getHeaderField("Access-Token");
            }
            return answer;
        }
    }

    static Peer buyer(long n) throws Exception {
        return new Peer(n, new Peer(n, null).call("POST", "session/", "email", "buyer" + n + "@example.com",
                "password", "buyer123", "device_os", "android"));
    }

    /** Signs in as the app does after a login, with the realtime channel it starts then. */
    void signInWithChannel(String email, String password) throws Exception {
        signIn(email, password);
        Application.onUserLogged(RuntimeEnvironment.getApplication());
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        MqttBusController_.getInstance_(RuntimeEnvironment.getApplication()).registerServiceEventBus(this);
        mqtt = Robolectric.buildService(BusMqttService_.class, start).create().startCommand(0, 1);
        waitFor("subscription to the user's channel", () -> subscribed);
        // one more subscription on the same connection: once acknowledged, the app's is too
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

    static MainActivity_ openMessagesTab() {
        return Robolectric.buildActivity(MainActivity_.class, MainActivity_.intent(RuntimeEnvironment.getApplication())
                .openTab(MainActivity.PAGE_MESSAGES).get()).setup().get();
    }

    static RecyclerView list(android.app.Activity activity, Class<?> fragment) {
        for (Fragment f : ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment.isInstance(f) && f.getView() != null) {
                return ((com.malinskiy.superrecyclerview.SuperRecyclerView) f.getView().findViewById(R.id.rvList)).getRecyclerView();
            }
        }
        return null;
    }

    /** The rows' views in adapter order. */
    static List<View> rows(RecyclerView rv) {
        TreeMap<Integer, View> byPosition = new TreeMap<>();
        for (int i = 0; rv != null && i < rv.getChildCount(); i++) {
            byPosition.put(rv.getChildAdapterPosition(rv.getChildAt(i)), rv.getChildAt(i));
        }
        return new ArrayList<>(byPosition.values());
    }

    static List<String> texts(RecyclerView rv, int id) {
        List<String> out = new ArrayList<>();
        for (View row : rows(rv)) {
            View v = row.findViewById(id);
            if (v instanceof TextView) {
                out.add(((TextView) v).getText().toString());
            }
        }
        return out;
    }

    static View row(RecyclerView rv, int id, String text) {
        for (View row : rows(rv)) {
            View v = row.findViewById(id);
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
                return row;
            }
        }
        return null;
    }

    // J51, J52: unread threads first, the second page loaded, online dots refreshed every 2 minutes
    @Test
    public void conversationListUnreadFirstPagedWithOnlineDots() throws Exception {
        signIn("svitlana@example.com", "svitlana123");
        MainActivity_ main = openMessagesTab();
        waitFor("second page", () -> rows(list(main, ConversationsFragment.class)).size() > 20);
        List<String> names = texts(list(main, ConversationsFragment.class), R.id.tvUserName);
        assertTrue(names.indexOf("Покупатель 29") < names.indexOf("Покупатель 9"));
        View dot = row(list(main, ConversationsFragment.class), R.id.tvUserName, "Покупатель 9").findViewById(R.id.ivOnline);
        assertEquals(View.GONE, dot.getVisibility());

        buyer(9);
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        waitFor("online dot", () -> row(list(main, ConversationsFragment.class), R.id.tvUserName, "Покупатель 9")
                .findViewById(R.id.ivOnline).getVisibility() == View.VISIBLE);
    }

    // J53, J57: a tap opens the thread; its messages page back and it is marked read
    @Test
    public void openThreadReadsPagesAndMarksRead() throws Exception {
        Peer buyer = buyer(11);
        for (int i = 1; i <= 24; i++) {
            buyer.call("POST", "messages/11/", "text", "Сообщение " + i, "lastMessageId", "0");
        }
        signIn("svitlana@example.com", "svitlana123");
        MainActivity_ main = openMessagesTab();
        waitFor("thread row", () -> row(list(main, ConversationsFragment.class), R.id.tvUserName, "Покупатель 11") != null);
        row(list(main, ConversationsFragment.class), R.id.tvUserName, "Покупатель 11").performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ConversationActivity_.class.getName(), next.getComponent().getClassName());

        ConversationActivity_ chat = Robolectric.buildActivity(ConversationActivity_.class, next).setup().get();
        waitFor("all 25 messages", () -> rows(list(chat, ConversationFragment.class)).size() == 25);
        List<String> texts = texts(list(chat, ConversationFragment.class), R.id.tvMessage);
        assertTrue(texts.contains("Сообщение 1") && texts.contains("Сообщение 24"));
        assertEquals("Здравствуйте, это 11", texts.get(24));
        waitFor("thread read on the server", () -> svitlanasThread(11).getBoolean("is_read"));
    }

    /** Thread N as Svitlana sees it on the server. */
    static JSONObject svitlanasThread(long n) throws Exception {
        Peer svitlana = new Peer(8, new Peer(8, null).call("POST", "session/", "email", "svitlana@example.com",
                "password", "svitlana123", "device_os", "android"));
        return new JSONObject(svitlana.call("GET", "threads/" + n + "/")).getJSONObject("data").getJSONObject("thread");
    }

    private ActivityController<ConversationActivity_> chatController;

    /** Opens thread N the way a notification does: the main screen with the thread id. */
    ConversationActivity_ openChat(long threadId) throws Exception {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class,
                MainActivity_.intent(RuntimeEnvironment.getApplication()).threadId(threadId).get()).setup().get();
        Intent[] next = new Intent[1];
        waitFor("the chat started", () -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        chatController = Robolectric.buildActivity(ConversationActivity_.class, next[0]).setup();
        waitFor("messages", () -> rows(chat()).size() > 0);
        return chatController.get();
    }

    RecyclerView chat() {
        return list(chatController.get(), ConversationFragment.class);
    }

    void send(String text) {
        ((EditText) chatController.get().findViewById(R.id.etComposeMessage)).setText(text);
        chatController.get().findViewById(R.id.bSendMessage).performClick();
    }

    /** Points the app's API client at a closed port (down) or back at the stand-in. */
    void backendReachable(boolean up) throws Exception {
        Application.setCurrentApiBaseUrl(RuntimeEnvironment.getApplication(), up ? server().baseUrl() : "http://127.0.0.1:1/api/");
        Field instance = KlumbaApiClient_.class.getDeclaredField("instance_");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    static String serverMessages(Peer peer, long threadId) throws Exception {
        return peer.call("GET", "messages/" + threadId + "/");
    }

    // J58: a text goes out through SendMessageService and replaces its pending row
    @Test
    public void sendTextToThread() throws Exception {
        signIn("svitlana@example.com", "svitlana123");
        openChat(12);
        send("Можно забрать завтра");
        waitFor("sent", () -> dbClient().getMessage(-1) == null && row(chat(), R.id.tvMessage, "Можно забрать завтра") != null);
        assertEquals(View.GONE, row(chat(), R.id.tvMessage, "Можно забрать завтра").findViewById(R.id.bErrorResend).getVisibility());
        assertTrue(serverMessages(buyer(12), 12).contains("Можно забрать завтра"));
    }

    // J56, J58: a chat opened for a user with no thread starts one with the first message
    @Test
    public void firstMessageToUserStartsThread() throws Exception {
        signIn("svitlana@example.com", "svitlana123");
        ConversationActivity_ chat = Robolectric.buildActivity(ConversationActivity_.class, ConversationActivity_
                .intent(RuntimeEnvironment.getApplication()).userInfo(new UserInfo(30, "Покупатель 30", null, false)).get())
                .setup().get();
        chatController = null;
        waitFor("local thread", () -> dbClient().getThreadByUserId(30) != null);
        assertEquals("Покупатель 30", ((TextView) chat.findViewById(R.id.tvToolbarUserName)).getText().toString());
        assertEquals(0, dbClient().getThreadByUserId(30).id);
        ((EditText) chat.findViewById(R.id.etComposeMessage)).setText("Здравствуйте!");
        chat.findViewById(R.id.bSendMessage).performClick();
        waitFor("thread created", () -> dbClient().getThreadByUserId(30).id > 0
                && texts(list(chat, ConversationFragment.class), R.id.tvMessage).contains("Здравствуйте!"));
        assertTrue(serverMessages(buyer(30), dbClient().getThreadByUserId(30).id).contains("Здравствуйте!"));
    }

    static com.brirolor.auction.db.KlumbaDBClient dbClient() {
        return com.brirolor.auction.db.KlumbaDBClient_.getInstance_(RuntimeEnvironment.getApplication());
    }

    /** Taps a message row and picks the context menu item with the given title. */
    void messageMenu(View row, int title) {
        row.performClick();
        android.app.AlertDialog menu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(chatController.get().getString(title))) {
                shadowOf(menu).clickOnItem(i);
                return;
            }
        }
        throw new AssertionError("no menu item " + chatController.get().getString(title));
    }

    static String clipboard() {
        return ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString();
    }

    // J60: copy all, copy a part through the overlay, share
    @Test
    public void messageMenuCopiesAndShares() throws Exception {
        signIn("svitlana@example.com", "svitlana123");
        openChat(14);
        View row = row(chat(), R.id.tvMessage, "Здравствуйте, это 14");
        messageMenu(row, R.string.menu_message_copy_all);
        assertEquals("Здравствуйте, это 14", clipboard());

        messageMenu(row, R.string.menu_message_copy_partial);
        TextView part = (TextView) chatController.get().findViewById(R.id.tvCopyText);
        assertEquals("Здравствуйте, это 14", part.getText().toString());
        android.text.Selection.setSelection((android.text.Spannable) part.getText(), 0, 12);
        chatController.get().findViewById(R.id.bCopyText).performClick();
        assertEquals("Здравствуйте", clipboard());

        messageMenu(row, R.string.menu_message_share);
        Intent share = shadowOf(chatController.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Здравствуйте, это 14", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    // J60, J61: a send that fails stays as a pending row; it can be deleted, or resent once the backend answers
    @Test
    public void failedSendDeletedOrResent() throws Exception {
        signIn("svitlana@example.com", "svitlana123");
        openChat(15);
        backendReachable(false);
        send("Первая попытка");
        waitFor("failure", () -> row(chat(), R.id.tvMessage, "Первая попытка") != null
                && row(chat(), R.id.tvMessage, "Первая попытка").findViewById(R.id.bErrorResend).getVisibility() == View.VISIBLE);
        ShadowDialog.getLatestDialog().dismiss();
        messageMenu(row(chat(), R.id.tvMessage, "Первая попытка"), R.string.menu_message_delete);
        waitFor("pending row deleted", () -> row(chat(), R.id.tvMessage, "Первая попытка") == null);

        send("Вторая попытка");
        waitFor("failure", () -> row(chat(), R.id.tvMessage, "Вторая попытка") != null
                && row(chat(), R.id.tvMessage, "Вторая попытка").findViewById(R.id.bErrorResend).getVisibility() == View.VISIBLE);
        ShadowDialog.getLatestDialog().dismiss();
        backendReachable(true);
        row(chat(), R.id.tvMessage, "Вторая попытка").findViewById(R.id.bErrorResend).performClick();
        waitFor("resent", () -> dbClient().getMessage(-1) == null
                && row(chat(), R.id.tvMessage, "Вторая попытка") != null);
        String onServer = serverMessages(buyer(15), 15);
        assertTrue(onServer.contains("Вторая попытка") && !onServer.contains("Первая попытка"));
    }

    // error 1046: the partner closed the thread; the error dialog closes the chat
    @Test
    public void sendToClosedThreadClosesChat() throws Exception {
        signIn("svitlana@example.com", "svitlana123");
        ConversationActivity_ chat = openChat(21);
        buyer(21).call("DELETE", "messages/21/spam/");
        send("Вы тут?");
        waitFor("error dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        ShadowLooper.idleMainLooper();
        assertTrue(chat.isFinishing());
    }

    // J62, J63: the seller accepts a buyer's order; the order picture opens the listing
    @Test
    public void acceptOrderAndOpenItem() throws Exception {
        signIn("svitlana@example.com", "svitlana123");
        openChat(10);
        View order = row(chat(), R.id.tvItem, "Коляска прогулочная");
        order.findViewById(R.id.bAccept).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("accepted", () -> dbClient().getMessage(110).orderStatus == 10
                && ((TextView) row(chat(), R.id.tvItem, "Коляска прогулочная").findViewById(R.id.tvOrderStatus)).getText()
                .toString().equals(chatController.get().getString(R.string.message_status_order_confirmed)));
        assertTrue(serverMessages(buyer(10), 10).contains("\"order_status\": 10"));

        row(chat(), R.id.tvItem, "Коляска прогулочная").findViewById(R.id.ivImage).performClick();
        Intent view = shadowOf(chatController.get()).getNextStartedActivity();
        assertEquals("https://auction.example/used/810/", view.getDataString());
    }

    // J65: spam removes the thread and closes the chat (the buyer's side)
    @Test
    public void markThreadAsSpam() throws Exception {
        signIn("buyer16@example.com", "buyer123");
        ConversationActivity_ chat = openChat(16);
        shadowOf(chat).clickMenuItem(R.id.menuConversationMarkAsSpam);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("closed", chat::isFinishing);
        assertEquals(null, dbClient().getThread(16));
        assertTrue(svitlanasThread(16).getBoolean("message_forbidden"));
    }

    // J66: delete removes the thread from the buyer's list and goes back
    @Test
    public void deleteConversation() throws Exception {
        signIn("buyer17@example.com", "buyer123");
        ConversationActivity_ chat = openChat(17);
        shadowOf(chat).clickMenuItem(R.id.menuConversationDelete);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("back", chat::isFinishing);
        assertEquals(null, dbClient().getThread(17));
        assertEquals(0, new JSONObject(buyer(17).call("GET", "messages/")).getJSONObject("data").getJSONArray("threads").length());
    }

    // J67: the partner's online mark follows the 2-minute refresh; the name opens the profile
    @Test
    public void partnerOnlineAndProfile() throws Exception {
        signIn("svitlana@example.com", "svitlana123");
        ConversationActivity_ chat = openChat(18);
        assertEquals("Покупатель 18", ((TextView) chat.findViewById(R.id.tvToolbarUserName)).getText().toString());
        assertEquals(View.GONE, chat.findViewById(R.id.tvToolbarUserOnline).getVisibility());
        buyer(18);
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        waitFor("online", () -> chat.findViewById(R.id.tvToolbarUserOnline).getVisibility() == View.VISIBLE);
        chat.findViewById(R.id.tvToolbarUserName).performClick();
        Intent profile = shadowOf(chat).getNextStartedActivity();
        assertEquals(ProfileActivity_.class.getName(), profile.getComponent().getClassName());
        assertEquals(18, ((UserInfo) profile.getParcelableExtra("userInfo")).userId);
    }

    // J69: a banned partner's thread offers only the link to the moderator
    @Test
    public void bannedThreadLinksToModerator() throws Exception {
        signIn("ivan@example.com", "ivan123");
        ConversationActivity_ chat = openChat(2);
        EditText compose = (EditText) chat.findViewById(R.id.etComposeMessage);
        assertEquals(chat.getString(R.string.messaging_banned_text), compose.getText().toString());
        assertTrue(!chat.findViewById(R.id.bSendMessage).isEnabled());
        compose.getText().getSpans(0, compose.length(), ClickableSpan.class)[0].onClick(compose);
        Intent moderator = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(34153, ((UserInfo) moderator.getParcelableExtra("userInfo")).userId);
    }

    // J54: with no conversations the empty view opens the website
    @Test
    public void emptyListOpensSite() throws Exception {
        signIn("buyer31@example.com", "buyer123");
        MainActivity_ main = openMessagesTab();
        waitFor("empty view", () -> main.findViewById(R.id.bShowSite) != null && main.findViewById(R.id.bShowSite).isShown());
        main.findViewById(R.id.bShowSite).performClick();
        assertEquals("https://auction.example", shadowOf(main).getNextStartedActivity().getDataString());
    }

    static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static int pendingNotifications() {
        return dbClient().db().get().numberOfResults().withQuery(Query.builder().table("pending_notification").build())
                .prepare().executeAsBlocking();
    }

    // J68, GAPS-CORE 40-41: the buyer's message comes over MQTT into the open chat (read there, no
    // notification); with the chat closed it becomes a notification, and dismissing it clears the pending list
    @Test
    public void incomingMessageReachesOpenChatOrNotification() throws Exception {
        signInWithChannel("svitlana@example.com", "svitlana123");
        openChat(19);
        Peer buyer = buyer(19);
        buyer.call("POST", "messages/19/", "text", "Вы на связи?", "lastMessageId", "0");
        waitFor("message in the open chat", () -> row(chat(), R.id.tvMessage, "Вы на связи?") != null);
        waitFor("thread read", () -> svitlanasThread(19).getBoolean("is_read"));
        assertEquals(0, shadowOf(notifications()).size());

        chatController.pause().stop().destroy();
        buyer.call("POST", "messages/19/", "text", "Ответьте, пожалуйста", "lastMessageId", "0");
        waitFor("notification", () -> shadowOf(notifications()).getNotification(null, NotificationController.NOTIF_ID_MESSAGE) != null);
        Notification n = shadowOf(notifications()).getNotification(null, NotificationController.NOTIF_ID_MESSAGE);
        assertEquals("Покупатель 19", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Ответьте, пожалуйста", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(1, pendingNotifications());
        n.deleteIntent.send();
        waitFor("pending list cleared", () -> pendingNotifications() == 0);
    }

    // J68: the seller accepts; the change reaches the buyer's open chat over MQTT, without a notification
    @Test
    public void orderChangeReachesOpenChat() throws Exception {
        signInWithChannel("buyer20@example.com", "buyer123");
        openChat(20);
        new Peer(8, new Peer(8, null).call("POST", "session/", "email", "svitlana@example.com", "password", "svitlana123",
                "device_os", "android")).call("PUT", "orders/accepted/?messageId=120&threadId=20");
        waitFor("order confirmed in the chat", () -> ((TextView) row(chat(), R.id.tvItem, "Коляска прогулочная")
                .findViewById(R.id.tvOrderStatus)).getText().toString()
                .equals(chatController.get().getString(R.string.message_status_order_confirmed)));
        assertEquals(0, shadowOf(notifications()).size());
    }

    /** Hands a data message to the push stand-in, then runs the service the manifest routes it to. */
    static void push(String... keyValues) throws Exception {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            data.put(keyValues[i], keyValues[i + 1]);
        }
        PushStub.deliver(RuntimeEnvironment.getApplication(), data);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        String service = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0).serviceInfo.name;
        assertEquals(PushReceiverService.class.getName(), service);
        Robolectric.buildIntentService(PushReceiverService.class, intent).create().handleIntent();
        ShadowLooper.idleMainLooper();
    }

    static final long NOW = System.currentTimeMillis() / 1000;

    // GAPS-CORE 40, 42-44: pushes of a message, an order change, an event and a custom notice each notify
    @Test
    public void pushesBecomeNotifications() throws Exception {
        push("messages", "[{\"id\": 9001, \"thread_id\": 25, \"user_id\": 25, \"text\": \"Пуш-сообщение\", \"date\": "
                + NOW + ", \"author_name\": \"Покупатель 25\"}]", "prev_message_id", "125");
        push("orders", "[{\"id\": 9002, \"thread_id\": 26, \"object_id\": 826, \"status\": 10, \"date\": " + NOW
                + ", \"title\": \"Коляска\"}]", "thread_id", "26", "last_message_id", "9002");
        push("events", "[{\"id\": 9003, \"class\": \"auction\", \"action\": \"newBid\", \"object_id\": 3, \"thread_id\": -1, "
                + "\"text\": \"Новая ставка на ваш лот\", \"date\": " + NOW + "}]");
        push("notification", "[{\"action\": 1, \"title\": \"Скидки\", \"text\": \"Только сегодня\"}]");

        Context app = RuntimeEnvironment.getApplication();
        assertEquals("Пуш-сообщение", text(NotificationController.NOTIF_ID_MESSAGE));
        assertEquals(app.getString(R.string.notification_order_accepted), shadowOf(notifications())
                .getNotification(null, 26).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Новая ставка на ваш лот", text(NotificationController.NOTIF_ID_EVENT));
        assertEquals("Только сегодня", text(NotificationController.NOTIF_ID_CUSTOM));
    }

    static String text(int id) {
        return shadowOf(notifications()).getNotification(null, id).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    // GAPS-CORE 45: switched-off categories show nothing
    @Test
    public void mutedPushesShowNothing() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.pref_key_notif_messages), false)
                .putBoolean(app.getString(R.string.pref_key_notif_orders), false)
                .putBoolean(app.getString(R.string.pref_key_notif_bids), false).commit();
        push("messages", "[{\"id\": 9011, \"thread_id\": 27, \"user_id\": 27, \"text\": \"Тихо\", \"date\": " + NOW + "}]",
                "prev_message_id", "127");
        push("orders", "[{\"id\": 9012, \"thread_id\": 28, \"object_id\": 828, \"status\": -1, \"date\": " + NOW
                + ", \"title\": \"Коляска\"}]", "thread_id", "28", "last_message_id", "9012");
        push("events", "[{\"id\": 9013, \"class\": \"auction\", \"action\": \"newBid\", \"object_id\": 4, \"thread_id\": -1, "
                + "\"text\": \"Ставка\", \"date\": " + NOW + "}]");
        assertEquals(0, shadowOf(notifications()).size());
        assertEquals("Тихо", dbClient().getMessage(9011).text);
    }

    // J59, J64: a picked photo is cropped and uploaded under a progress dialog and opens full screen;
    // a second upload is cancelled from the dialog while the backend holds it
    @Test
    public void sendPhotoViewItAndCancelAnother() throws Exception {
        signIn("svitlana@example.com", "svitlana123");
        ConversationActivity_ chat = openChat(13);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pickAndCrop(chat);
        Dialog upload = ShadowDialog.getLatestDialog();
        assertTrue(upload instanceof ProgressDialog && upload.isShowing());
        waitFor("photo sent", () -> !upload.isShowing() && dbClient().getMessage(-1) == null && rows(chat()).size() == 2);
        assertTrue(serverMessages(buyer(13), 13).contains("/img/users/messages/"));
        rows(chat()).get(0).findViewById(R.id.ivImageClickable).performClick();
        waitFor("full screen", () -> chat.getSupportFragmentManager().findFragmentByTag("LargeImagePagerFragment") != null);

        chat.onBackPressed();
        EventBus.getDefault().register(new Object() { public void onEvent(com.brirolor.auction.bus.EventMessageSended e) { System.out.println("SENDED " + e); if (e.throwable != null) e.throwable.printStackTrace(System.out); } });
        org.robolectric.shadows.ShadowLog.stream = System.out;
        pickAndCrop(chat);
        Intent dbg = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        System.out.println("TAKEN " + dbg + " " + dbg.getExtras());
        IntentServiceController<SendImageMessageService_> service = Robolectric.buildIntentService(SendImageMessageService_.class, dbg).create();
        Field listener = SendImageMessageService.class.getDeclaredField("eventCancelUploadListener");
        Field call = listener.getType().getDeclaredField("call");
        listener.setAccessible(true);
        call.setAccessible(true);
        Callable<Object> uploading = () -> call.get(listener.get(service.get()));
        synchronized (server()) {
            service.startCommand(0, 1);
            long t0 = System.currentTimeMillis();
            waitFor("upload under way", () -> { if (System.currentTimeMillis() - t0 > 4000 && System.currentTimeMillis() - t0 < 4100) { Thread.getAllStackTraces().forEach((t, st) -> { System.out.println("THREAD " + t.getName() + " " + t.getState()); for (StackTraceElement e : st) System.out.println("    " + e); }); } return uploading.call() != null; });
            ((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        }
        waitFor("upload ended", () -> uploading.call() == null && !ShadowDialog.getLatestDialog().isShowing());
        service.destroy();
        assertEquals(null, dbClient().getMessage(-1));
        for (View row : rows(chat())) {
            assertTrue(row.findViewById(R.id.bErrorResend) == null || !row.findViewById(R.id.bErrorResend).isShown());
        }
    }

    /** The system's picker answers with a document, and the app's cropper crops it. */
    void pickAndCrop(ConversationActivity_ chat) throws Exception {
        chat.findViewById(R.id.bAddPhoto).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(chat).getNextStartedActivityForResult();
        Uri picked = Uri.parse("content://com.android.providers.media.documents/document/image%3A13");
        shadowOf(chat.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(photo()));
        shadowOf(chat).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = shadowOf(chat).getNextStartedActivityForResult();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<CropActivity_> cropper = Robolectric.buildActivity(CropActivity_.class, crop.intent).setup();
        cropper.get().findViewById(R.id.fabCrop).performClick();
        File cropped = (File) shadowOf(cropper.get()).getResultIntent().getSerializableExtra(CropActivity_.RESULT_FILE_KEY);
        assertEquals("brirolorCropped.jpg", cropped.getName());
        shadowOf(chat).receiveResult(crop.intent, shadowOf(cropper.get()).getResultCode(), shadowOf(cropper.get()).getResultIntent());
    }

    /** A noisy JPEG, as a camera would give: big enough to upload in many chunks. */
    static byte[] photo() throws Exception {
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        java.util.Random random = new java.util.Random(13);
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 300; y++) {
                image.setRGB(x, y, random.nextInt());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }
}
