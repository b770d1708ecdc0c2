package com.brirolor.auction;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.ImageDecoder;
import android.net.ConnectivityManager;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.brirolor.auction.activity.ConversationActivity_;
import com.brirolor.auction.activity.CreateLotActivity_;
import com.brirolor.auction.activity.LotActivity_;
import com.brirolor.auction.activity.MainActivity_;
import com.brirolor.auction.activity.ProfileActivity_;
import com.brirolor.auction.activity.StartActivity;
import com.brirolor.auction.adapter.CommentsAdapter;
import com.brirolor.auction.db.KlumbaDBClient_;
import com.brirolor.auction.fragment.LargeImagePagerFragment;
import com.brirolor.auction.fragment.LotFragment;
import com.brirolor.auction.network.KlumbaApiClient_;
import com.brirolor.auction.network.model.AuctionItem;
import com.brirolor.auction.network.model.UserInfo;
import com.brirolor.pushstub.PushStub;
import com.daimajia.slider.library.SliderLayout;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lot screen (LotActivity_ + LotFragment) against the backend stand-in and the MQTT broker. */
@Config(qualifiers = "w400dp-h4000dp")
public class LotScreenTest extends AppTest {

    private LotActivity_ act;

    // ------------------------------------------------------------------ showing a lot

    @Test
    public void lotFromAuctionListIsShownFromTheDatabase() throws Exception {
        signIn("ivan@example.com", "ivan123");
        AuctionItem passed = openFirstFromList();
        // The row the list stored is complete, so the header is filled at once, without the web.
        assertEquals(lotValue(passed.id, "title"), text(R.id.tvHeaderTitle));
        assertEquals(((String) lotValue(passed.id, "text")).trim(), text(R.id.tvDescText));
    }

    /** Opens the first lot of the auction list that the start screen leads to; returns the lot handed over. */
    private AuctionItem openFirstFromList() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).create().get();
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class, shadowOf(start).getNextStartedActivity()).setup().get();
        RecyclerView list = ((SuperRecyclerView) main.findViewById(R.id.rvList)).getRecyclerView();
        waitFor("auction list", () -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        Intent lot = shadowOf(main).getNextStartedActivity();
        act = Robolectric.buildActivity(LotActivity_.class, lot).setup().get();
        return lot.getParcelableExtra(LotActivity_.AUCTION_ITEM_EXTRA);
    }

    @Test
    public void lotFromBackendShowsDetailsAndRefreshes() throws Exception {
        signIn("ivan@example.com", "ivan123");
        open(1);
        assertEquals("Куртка зимняя Reima", text(R.id.tvHeaderTitle));
        assertEquals(act.getString(R.string.auction_lot_price, 50), text(R.id.tvPriceStep));
        assertEquals(act.getString(R.string.auction_lot_price, 1200), text(R.id.tvBlizPrice));
        assertEquals(act.getString(R.string.auction_lot_price, lotPrice(1)), text(R.id.tvPrice));
        assertEquals("Андрей Мельник", text(R.id.tvUserName));
        assertTrue(text(R.id.tvDescPropertiesTitles).contains("Бренд:"));
        assertTrue(text(R.id.tvDescPropertiesValues).contains("Reima"));
        assertEquals(2, ((SliderLayout) act.findViewById(R.id.slider)).getViewPager().getAdapter().getCount());
        assertFalse(text(R.id.tvTimeLeft).isEmpty());
        assertEquals(View.VISIBLE, act.findViewById(R.id.bShowBidDialog).getVisibility());
        assertEquals(View.GONE, act.findViewById(R.id.cvWinner).getVisibility());

        // Someone else comments; pulling the list down brings the comment in.
        String added = "Есть ли капюшон? " + System.nanoTime();
        asUser("olena@example.com", "olena123", "POST", "auction/1/comments/", "parent_id=0&is_comment=true&text=" + enc(added));
        SwipeRefreshLayout swipe = ((SuperRecyclerView) act.findViewById(R.id.list)).getSwipeToRefresh();
        ((SwipeRefreshLayout.OnRefreshListener) field(swipe, "mListener")).onRefresh();
        waitFor("refreshed comments", () -> shownComments().contains(added));
    }

    @Test
    public void unknownLotOpensItsUrlInTheBrowser() throws Exception {
        signIn("ivan@example.com", "ivan123");
        act = Robolectric.buildActivity(LotActivity_.class,
                LotActivity_.intent(RuntimeEnvironment.getApplication()).auctionIteId(9999).get()).setup().get();
        waitFor("browser", () -> act.isFinishing());
        Intent browser = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://lots.example/aukcion/lot-9999", browser.getDataString());
    }

    // ------------------------------------------------------------------ comments and bids

    @Test
    public void commentsShowTheLatestAndLoadAll() throws Exception {
        for (int i = 0; i < 10 && comments(3).size() < 7; i++) {
            asUser("olena@example.com", "olena123", "POST", "auction/3/comments/", "parent_id=0&is_comment=true&text=" + enc("Вопрос " + System.nanoTime()));
        }
        signIn("ivan@example.com", "ivan123");
        open(3);
        int total = comments(3).size();
        assertEquals(5, shownComments().size());
        assertEquals("предыдущие " + (total - 5), text(R.id.tvCommentsShowAll));
        act.findViewById(R.id.tvCommentsShowAll).performClick();
        waitFor("all comments", () -> shownComments().size() == total);
        assertEquals(View.GONE, act.findViewById(R.id.tvCommentsShowAll).getVisibility());
    }

    @Test
    public void commentIsSentThroughTheService() throws Exception {
        signIn("ivan@example.com", "ivan123");
        open(11);
        String text = "Подойдёт на рост 100? " + System.nanoTime();
        ((EditText) act.findViewById(R.id.etComposeMessage)).setText(text);
        act.findViewById(R.id.bSendMessage).performClick();
        assertEquals("", text(R.id.etComposeMessage));
        waitFor("comment on the server", () -> comments(11).contains(text));
        waitFor("placeholder replaced", () -> shownComments().contains(text) && !hasPlaceholder());
    }

    @Test
    public void commentsRejectedByTheServerShowItsMessage() throws Exception {
        signIn("ivan@example.com", "ivan123");
        open(23);
        int shown = shownComments().size();
        // 1002: only spaces.
        ((EditText) act.findViewById(R.id.etComposeMessage)).setText("   ");
        act.findViewById(R.id.bSendMessage).performClick();
        waitFor("error 1002", () -> "Комментарий пуст".equals(dialogMessage()));
        assertEquals(shown, shownComments().size());
        // 1003: the lot ends (a blitz bid by someone else) while the screen is open.
        asUser("olena@example.com", "olena123", "POST", "auction/23/bids/", "text=900");
        ((EditText) act.findViewById(R.id.etComposeMessage)).setText("Ещё в продаже?");
        act.findViewById(R.id.bSendMessage).performClick();
        waitFor("error 1003", () -> "Комментарии к этому лоту закрыты".equals(dialogMessage()));
        assertEquals(shown, shownComments().size());
    }

    @Test
    public void bidIsMadeThroughTheDialog() throws Exception {
        signIn("buyer20@example.com", "buyer123"); // a bidder whose own lists no other test reads
        open(12);
        int before = lotPrice(12);
        act.findViewById(R.id.bShowBidDialog).performClick();
        AlertDialog dialog = waitForBidDialog();
        int bid = Integer.parseInt(((EditText) dialog.findViewById(R.id.etBid)).getText().toString());
        assertTrue(bid > before);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("bid on the server", () -> lotPrice(12) == bid);
        waitFor("bid in the list", () -> shownComments().contains(bid + " грн") && !hasPlaceholder());
    }

    @Test
    public void bidRefusedByTheServerIsReported() throws Exception {
        signIn("buyer20@example.com", "buyer123");
        open(14);
        act.findViewById(R.id.bShowBidDialog).performClick();
        AlertDialog dialog = waitForBidDialog();
        String bid = ((EditText) dialog.findViewById(R.id.etBid)).getText().toString();
        // Someone else makes the same bid first.
        asUser("olena@example.com", "olena123", "POST", "auction/14/bids/", "text=" + bid);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("bid error", () -> dialogMessage() != null && dialogMessage().startsWith("Ставка должна быть не меньше"));
    }

    @Test
    public void offlineCommentIsNotSent() throws Exception {
        signIn("ivan@example.com", "ivan123");
        open(17);
        shadowOf((ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((EditText) act.findViewById(R.id.etComposeMessage)).setText("Торг уместен?");
        act.findViewById(R.id.bSendMessage).performClick();
        assertEquals(act.getString(R.string.dialog_error_no_internet), dialogMessage());
        assertEquals("Торг уместен?", text(R.id.etComposeMessage));
        runStartedServices();
        assertFalse(comments(17).contains("Торг уместен?"));
    }

    // ------------------------------------------------------------------ live comments, the winner

    @Test
    public void newCommentsArriveLive() throws Exception {
        signIn("ivan@example.com", "ivan123");
        // Starting the app signed in connects it to the broker.
        Robolectric.buildActivity(StartActivity.class).create();
        open(18);
        List<String> sent = new ArrayList<>();
        // The first comments may come before the app's subscription reaches the broker.
        while (shownComments().stream().noneMatch(sent::contains)) {
            String text = "Живой вопрос " + System.nanoTime();
            sent.add(text);
            asUser("olena@example.com", "olena123", "POST", "auction/18/comments/", "parent_id=0&is_comment=true&text=" + enc(text));
            try {
                waitFor("live comment", () -> shownComments().contains(text));
            } catch (AssertionError notYet) {
                assertTrue("nothing arrived over MQTT", sent.size() < 3);
            }
        }
        assertEquals(View.VISIBLE, act.findViewById(R.id.tvNewComment).getVisibility());
        assertFalse(text(R.id.tvNewComment).isEmpty());
    }

    @Test
    public void endedLotAsksForTheWinner() throws Exception {
        signIn("ivan@example.com", "ivan123");
        // A row cached while the lot was running: it has ended since, with no winner known yet.
        AuctionItem[] cached = new AuctionItem[1];
        KlumbaApiClient_.getInstance_(app()).get().getAuctionItem(26).subscribe(a -> cached[0] = a.getData().auctionItem, e -> { });
        waitFor("lot 26", () -> cached[0] != null);
        cached[0].winnerName = null;
        cached[0].winningBid = 0;
        KlumbaDBClient_.getInstance_(app()).db().put().object(cached[0]).prepare().executeAsBlocking();
        open(26);
        waitFor("winner", () -> act.findViewById(R.id.cvWinner).getVisibility() == View.VISIBLE);
        assertEquals("Иван Петренко", text(R.id.tvWinnerName));
        assertEquals("120", text(R.id.tvWinnerBid));
        assertEquals("Завершено", text(R.id.tvTimeLeft));
        assertEquals(View.GONE, act.findViewById(R.id.bShowBidDialog).getVisibility());
    }

    // ------------------------------------------------------------------ photos

    @Test
    @Config(shadows = FileImageDecoder.class)
    public void photoPagerOpensAndSavesThePhoto() throws Exception {
        signIn("ivan@example.com", "ivan123");
        open(24);
        SliderLayout slider = (SliderLayout) act.findViewById(R.id.slider);
        slider.getViewPager().setCurrentItem(1);
        waitFor("second slide", () -> slider.getViewPager().getChildCount() > 1);
        currentSlide(slider).performClick();
        idle();
        LargeImagePagerFragment pager = (LargeImagePagerFragment) act.getSupportFragmentManager().findFragmentById(R.id.flBigImage);
        assertNotNull(pager);
        SliderLayout big = (SliderLayout) pager.getView().findViewById(R.id.slider);
        assertEquals(2, big.getViewPager().getAdapter().getCount());
        assertEquals(1, big.getViewPager().getCurrentItem());

        // Robolectric's fake media store refuses file paths (_data) as Android 10+ does for apps that
        // target it; this app targets 25, whose inserts a device accepts: the resolver records them.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
        pager.getView().findViewById(R.id.share).performClick();
        assertEquals("android.permission.WRITE_EXTERNAL_STORAGE", shadowOf(act).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        act.onRequestPermissionsResult(shadowOf(act).getLastRequestedPermission().requestCode,
                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new int[]{0});
        waitFor("saved", () -> "Фото сохранено в галерею".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shadowOf(act.getContentResolver()).getInsertStatements().stream()
                .anyMatch(s -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(s.getUri())
                        && s.getContentValues().getAsString(MediaStore.MediaColumns.DATA) != null));

        pager.getView().findViewById(R.id.backButton).performClick();
        idle();
        assertNull(act.getSupportFragmentManager().findFragmentById(R.id.flBigImage));
        assertFalse(act.isFinishing());
    }

    // ------------------------------------------------------------------ favorite, share, complaint

    @Test
    @Config(qualifiers = "w480dp-h4000dp")
    public void favoriteIsAddedAndRemoved() throws Exception {
        signIn("ivan@example.com", "ivan123");
        open(20);
        // the favorite item's title is shown with its icon
        assertEquals("В избранное", actionItem(act, R.id.menuLotFav).getText().toString());
        assertNotNull(actionItem(act, R.id.menuLotFav).getCompoundDrawables()[0]);
        Collection<?> favorites = (Collection<?>) field(((Map<?, ?>) field(server(), "users")).get(1L), "favorites");
        assertFalse(favorites.contains(20L));
        shadowOf(act).clickMenuItem(R.id.menuLotFav);
        waitFor("added", () -> favorites.contains(20L)
                && ((AuctionItem) field(act.getSupportFragmentManager().findFragmentByTag(LotFragment.TAG), "auctionItem")).isFavorite);
        shadowOf(act).clickMenuItem(R.id.menuLotFav);
        waitFor("removed", () -> !favorites.contains(20L));
    }

    @Test
    public void lotIsSharedAndComplainedAbout() throws Exception {
        signIn("ivan@example.com", "ivan123");
        open(21);
        shadowOf(act).clickMenuItem(R.id.menuLotShare);
        Intent share = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://lots.example/aukcion/lot-21/", share.getStringExtra(Intent.EXTRA_TEXT));

        List<?> complaints = (List<?>) field(server(), "complaints");
        int before = complaints.size();
        shadowOf(act).clickMenuItem(R.id.menuLotComplain);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("complaint", () -> "Жалоба отправлена".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before + 1, complaints.size());
        long[] complaint = (long[]) complaints.get(before);
        assertEquals(21, complaint[0]);
        assertEquals(1, complaint[1]);
    }

    // ------------------------------------------------------------------ seller, republishing, profiles, the moderator

    @Test
    public void askSellerOpensTheChat() throws Exception {
        signIn("ivan@example.com", "ivan123");
        open(9);
        act.findViewById(R.id.bAscSeller).performClick();
        Intent chat = shadowOf(act).getNextStartedActivity();
        assertEquals(ConversationActivity_.class.getName(), chat.getComponent().getClassName());
        assertEquals(5, ((UserInfo) chat.getParcelableExtra("userInfo")).userId);
        assertEquals("Вопрос по лоту Куртка-ветровка https://lots.example/aukcion/lot-9/", chat.getStringExtra("startPhrase"));
    }

    @Test
    public void ownEndedLotIsRepublished() throws Exception {
        signIn("ivan@example.com", "ivan123");
        open(25);
        assertEquals(View.GONE, act.findViewById(R.id.bAscSeller).getVisibility());
        act.findViewById(R.id.bLotRepublish).performClick();
        Intent create = shadowOf(act).getNextStartedActivity();
        assertEquals(CreateLotActivity_.class.getName(), create.getComponent().getClassName());
        assertEquals(25, create.getLongExtra("rePublishLotId", -1));
    }

    @Test
    public void profilesOpenFromSellerAndCommenter() throws Exception {
        signIn("ivan@example.com", "ivan123");
        open(1);
        act.findViewById(R.id.opinClickHandler).performClick();
        Intent seller = shadowOf(act).getNextStartedActivity();
        assertEquals(ProfileActivity_.class.getName(), seller.getComponent().getClassName());
        assertEquals(5, ((UserInfo) seller.getParcelableExtra("userInfo")).userId);

        RecyclerView list = ((SuperRecyclerView) act.findViewById(R.id.list)).getRecyclerView();
        list.getChildAt(1).findViewById(R.id.uaUser).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(1));
        Intent commenter = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProfileActivity_.class.getName(), commenter.getComponent().getClassName());
        assertEquals(2, ((UserInfo) commenter.getParcelableExtra("userInfo")).userId);
    }

    @Test
    public void bannedUserGetsTheModeratorLink() throws Exception {
        signIn("petro@example.com", "petro123");
        openFirstFromList();
        waitFor("the banned footer", () -> act.findViewById(R.id.bShowBidDialog).getVisibility() == View.GONE);
        assertFalse(act.findViewById(R.id.bSendMessage).isEnabled());
        TextView compose = (TextView) act.findViewById(R.id.etComposeMessage);
        ClickableSpan[] links = ((Spanned) compose.getText()).getSpans(0, compose.length(), ClickableSpan.class);
        links[0].onClick(compose);
        Intent chat = shadowOf(act).getNextStartedActivity();
        assertEquals(ConversationActivity_.class.getName(), chat.getComponent().getClassName());
        assertEquals(34153, ((UserInfo) chat.getParcelableExtra("userInfo")).userId);
        // the moderator's chat takes the banned user's message
        ConversationActivity_ moderator = Robolectric.buildActivity(ConversationActivity_.class, chat).setup().get();
        ((EditText) moderator.findViewById(R.id.etComposeMessage)).setText("За что бан?");
        moderator.findViewById(R.id.bSendMessage).performClick();
        waitFor("the moderator's thread", () -> KlumbaDBClient_.getInstance_(app()).getThreadByUserId(34153) != null
                && KlumbaDBClient_.getInstance_(app()).getThreadByUserId(34153).id > 0);
    }

    // ------------------------------------------------------------------ pushes

    @Test
    public void pushesAboutTheOpenLotAreNotShown() throws Exception {
        signIn("ivan@example.com", "ivan123");
        open(6);
        android.app.NotificationManager nm = (android.app.NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
        PushStub.deliver(act, Map.of("events", eventJson(900001, 6)));
        runStartedServices();
        assertEquals(0, shadowOf(nm).size());
        PushStub.deliver(act, Map.of("events", eventJson(900002, 8)));
        runStartedServices();
        assertEquals(1, shadowOf(nm).size());
    }

    // ------------------------------------------------------------------ helpers

    /** Robolectric's legacy ImageDecoder lacks the file variant SDK 35 decodes files with (MediaStore.insertImage). */
    @Implements(ImageDecoder.class)
    public static class FileImageDecoder extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) throws IOException {
            return nCreate(new FileInputStream(fd), new byte[8192], preferAnimation, src);
        }
    }

    private void open(long lotId) throws Exception {
        act = Robolectric.buildActivity(LotActivity_.class,
                LotActivity_.intent(RuntimeEnvironment.getApplication()).auctionIteId(lotId).get()).setup().get();
        waitFor("lot " + lotId, () -> act.findViewById(R.id.tvHeaderTitle) != null && !text(R.id.tvHeaderTitle).isEmpty());
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void idle() {
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    private String text(int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private List<String> shownComments() {
        RecyclerView list = ((SuperRecyclerView) act.findViewById(R.id.list)).getRecyclerView();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView comment = (TextView) list.getChildAt(i).findViewById(R.id.tvComment);
            if (comment != null) {
                texts.add(comment.getText().toString());
            }
        }
        return texts;
    }

    private boolean hasPlaceholder() throws Exception {
        CommentsAdapter comments = (CommentsAdapter) field(act.getSupportFragmentManager().findFragmentByTag(LotFragment.TAG), "adapter");
        for (int i = 0; i < comments.size(); i++) {
            if (comments.get(i).id == -1) {
                return true;
            }
        }
        return false;
    }

    private static View currentSlide(SliderLayout slider) {
        return slider.getViewPager().getChildAt(slider.getViewPager().getCurrentItem());
    }

    private AlertDialog waitForBidDialog() throws Exception {
        waitFor("bid dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().findViewById(R.id.etBid) != null && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    private static String eventJson(long id, long lotId) {
        return "[{\"id\":" + id + ",\"class\":\"auction\",\"action\":\"addComment\",\"object_id\":" + lotId
                + ",\"text\":\"Новый комментарий\",\"date\":" + System.currentTimeMillis() / 1000 + "}]";
    }

    // The stand-in's state, read as it holds it.

    private static Object lotValue(long lotId, String name) throws Exception {
        return field(((Map<?, ?>) field(server(), "lots")).get(lotId), name);
    }

    private static List<String> comments(long lotId) throws Exception {
        List<String> texts = new ArrayList<>();
        for (Object c : new ArrayList<>((List<?>) lotValue(lotId, "comments"))) {
            texts.add((String) field(c, "text"));
        }
        return texts;
    }

    private static int lotPrice(long lotId) throws Exception {
        int price = 0;
        for (Object c : new ArrayList<>((List<?>) lotValue(lotId, "comments"))) {
            if ((Boolean) field(c, "isBid")) {
                price = Math.max(price, (Integer) field(c, "amount"));
            }
        }
        return price;
    }

    private static Object field(Object owner, String name) throws Exception {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Another user's request to the stand-in, signed in for it. */
    private static void asUser(String email, String password, String method, String path, String form) throws Exception {
        HttpURLConnection login = request("POST", "session/", null, null, "email=" + enc(email) + "&password=" + enc(password));
        String token = login.getHeaderField("Access-Token"), userId = login.getHeaderField("User-Id");
        login.getInputStream().close();
        HttpURLConnection c = request(method, path, token, userId, form);
        (c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()).close();
    }

    private static HttpURLConnection request(String method, String path, String token, String userId, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server().baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) {
            c.setRequestProperty("Access-Token", token);
            c.setRequestProperty("User-Id", userId);
        }
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        c.getResponseCode();
        return c;
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }
}
