package com.brirolor.auction;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.brirolor.auction.activity.ConversationActivity_;
import com.brirolor.auction.activity.CreateOpinActivity_;
import com.brirolor.auction.activity.CropActivity_;
import com.brirolor.auction.activity.LotActivity_;
import com.brirolor.auction.activity.MainActivity_;
import com.brirolor.auction.db.KlumbaDBClient_;
import com.brirolor.auction.activity.ProfileActivity_;
import com.brirolor.auction.activity.StartActivity;
import com.brirolor.auction.fragment.EventsFragment;
import com.brirolor.auction.fragment.FavoritesFragment;
import com.brirolor.auction.fragment.LargeImagePagerFragment;
import com.brirolor.auction.fragment.MyBidsFragment;
import com.brirolor.auction.network.KlumbaApi;
import com.brirolor.auction.network.KlumbaApiClient_;
import com.brirolor.auction.network.model.LotImage;
import com.brirolor.auction.network.model.UserInfo;
import com.brirolor.auctionstub.Server;
import com.brirolor.pushstub.PushStub;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Events, my bids and my lots, favorites, a user's profile and opinions. */
public class EventsProfileTest extends AppTest {
    private static final long IVAN = 1, OLENA = 2, PETRO = 4, ANDRIY = 5, TARAS = 6, OKSANA = 7;

    private MainActivity_ main;
    private ProfileActivity_ profile;

    // ------------------------------------------------------------------ events

    @Test
    public void eventsAreGroupedByDayUnderStickyHeadersAndPaged() throws Exception {
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        for (int i = 0; i < 25; i++) {
            addEvent(TARAS, "auction", "newBid", "Ставка №" + i, noon.getTimeInMillis() / 1000 - i / 5 * 86400 - i % 5 * 60);
        }
        RecyclerView list = openTab("taras@example.com", "taras123", R.id.menuBottomEvents, EventsFragment.class);
        List<Object> events = serverList("events", e -> (long) field(e, "recipientId") == TARAS);
        events.sort((a, b) -> Long.compare((long) field(b, "date"), (long) field(a, "date")));
        waitFor("first page", () -> list.getAdapter().getItemCount() == 20);
        assertEquals(field(events.get(0), "text"), rowTexts(list, R.id.tvEventText).get(0));

        // Each row sits under the header of its day; a new day starts a new header.
        StickyRecyclerHeadersDecoration headers = (StickyRecyclerHeadersDecoration) field(fragment(EventsFragment.class), "headerDecorator");
        SimpleDateFormat day = new SimpleDateFormat("dd MMMM");
        HashSet<String> days = new HashSet<>();
        for (int i = 0; i < 20; i++) {
            String expected = day.format(new Date((long) field(events.get(i), "date") * 1000));
            assertEquals(expected, ((TextView) headers.getHeaderView(list, i)).getText().toString());
            days.add(expected);
        }
        assertTrue(days.size() >= 3);

        list.scrollToPosition(19);
        waitFor("second page", () -> list.getAdapter().getItemCount() == events.size());
    }

    @Test
    public void eventsAreMarkedReadWhenTheTabIsShownAndWhenOneIsPushedWhileShown() throws Exception {
        addEvent(OLENA, "auction", "addComment", "Новый комментарий к вашему лоту", now() - 30);
        openMain("olena@example.com", "olena123");
        // The tab marks them read as it is shown, once the events page loaded in the background is stored.
        waitFor("events stored", () -> KlumbaDBClient_.getInstance_(app()).getEventsUnreadedCount() > 0);
        RecyclerView list = showTab(R.id.menuBottomEvents, EventsFragment.class);
        waitFor("all read on the server", () -> serverList("events", e -> (long) field(e, "recipientId") == OLENA
                && !(boolean) field(e, "read")).isEmpty());
        assertTrue(rowTexts(list, R.id.tvEventText).contains("Новый комментарий к вашему лоту"));

        Object pushed = addEvent(OLENA, "auction", "addComment", "Ещё комментарий", now());
        PushStub.deliver(main, Map.of("events", "[{\"id\":" + field(pushed, "id")
                + ",\"class\":\"auction\",\"action\":\"addComment\",\"object_id\":4,\"text\":\"Ещё комментарий\",\"date\":" + now() + "}]"));
        waitFor("the pushed one read on the server", () -> (boolean) field(pushed, "read"));
        assertEquals(0, shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    @Config(qualifiers = "w400dp-h4000dp")
    public void clickingAnEventOpensItsTarget() throws Exception {
        long t = now();
        Object order = addEvent(ANDRIY, "used", "newOrder", "Заказ в переписке", t + 5);
        set(order, "threadId", 3L);
        Object bid = addEvent(ANDRIY, "auction", "newBid", "Ставка на ваш лот", t + 4);
        set(bid, "objectId", 9L);
        set(bid, "url", "auction/9/");
        addEvent(ANDRIY, "opinion", "addOpinion", "О вас оставили отзыв", t + 3);
        addEvent(ANDRIY, "payment", "paymentClub", "Счёт пополнен", t + 2);
        set(addEvent(ANDRIY, "news", "news", "Новости аукциона", t + 1), "url", "https://example.org/news/");
        RecyclerView list = openTab("andriy@example.com", "andriy123", R.id.menuBottomEvents, EventsFragment.class);
        waitFor("events", () -> rowTexts(list, R.id.tvEventText).contains("Новости аукциона"));

        assertEquals(3, click(list, R.id.tvEventText, "Заказ в переписке", MainActivity_.class).getLongExtra("threadId", -1));
        Intent lot = click(list, R.id.tvEventText, "Ставка на ваш лот", LotActivity_.class);
        assertEquals(9, lot.getLongExtra("auctionIteId", -1));
        assertEquals(server().baseUrl().replace("api/", "auction/9/"), lot.getStringExtra("auctionUrl"));
        assertEquals(ANDRIY, ((UserInfo) click(list, R.id.tvEventText, "О вас оставили отзыв", ProfileActivity_.class)
                .getParcelableExtra("userInfo")).userId);
        assertEquals("https://auction-site.example/users/5/balance/", click(list, R.id.tvEventText, "Счёт пополнен", Intent.class).getDataString());
        assertEquals("https://example.org/news/", click(list, R.id.tvEventText, "Новости аукциона", Intent.class).getDataString());
    }

    // ------------------------------------------------------------------ my bids, my lots, favorites

    @Test
    public void myBidsSwitchToMyLotsAndOpenALot() throws Exception {
        RecyclerView list = openTab("ivan@example.com", "ivan123", R.id.menuBottomMyBids, MyBidsFragment.class);
        waitFor("my bids", () -> rowTexts(list, R.id.tvTitle).contains("Куртка зимняя Reima"));
        assertFalse(rowTexts(list, R.id.tvTitle).contains("Комбинезон демисезонный"));

        main.getToolbar().findViewById(R.id.tvMyLots).performClick();
        waitFor("my lots", () -> rowTexts(list, R.id.tvTitle).contains("Комбинезон демисезонный"));
        assertFalse(rowTexts(list, R.id.tvTitle).contains("Куртка зимняя Reima"));
        assertEquals(2, click(list, R.id.tvTitle, "Комбинезон демисезонный", LotActivity_.class).getLongExtra("auctionIteId", -1));
    }

    @Test
    public void myBidsRowsFollowTheLivePrice() throws Exception {
        Method current = Server.class.getDeclaredMethod("price", Class.forName(Server.class.getName() + "$Lot"));
        current.setAccessible(true);
        Object lot9 = ((Map<?, ?>) field(server(), "lots")).get(9L);
        int price = Math.max((int) current.invoke(null, lot9) + 25, (int) field(lot9, "priceStart"));
        asUser("taras@example.com", "taras123", "POST", "auction/9/bids/", "text=" + price);
        RecyclerView list = openTab("taras@example.com", "taras123", R.id.menuBottomMyBids, MyBidsFragment.class);
        waitFor("my bid", () -> rowTexts(list, R.id.tvPrice).contains(price + " грн"));
        List<String> sent = new ArrayList<>();
        // The first bids may come before the row's subscription reaches the broker.
        for (int amount = price + 25; !rowTexts(list, R.id.tvPrice).stream().anyMatch(sent::contains); amount += 25) {
            String shown = amount + " грн";
            sent.add(shown);
            asUser("olena@example.com", "olena123", "POST", "auction/9/bids/", "text=" + amount);
            try {
                waitFor("live price", () -> rowTexts(list, R.id.tvPrice).contains(shown));
            } catch (AssertionError notYet) {
                assertTrue("no price came over MQTT", sent.size() < 3);
            }
        }
    }

    @Test
    public void favoritesArePagedAndOpenTheirLot() throws Exception {
        for (long lot = 1; lot <= 22; lot++) {
            asUser("andriy@example.com", "andriy123", "POST", "auction/favorite-lots/", "lot_id=" + lot);
        }
        int favorites = ((java.util.Collection<?>) field(((Map<?, ?>) field(server(), "users")).get(ANDRIY), "favorites")).size();
        RecyclerView list = openTab("andriy@example.com", "andriy123", R.id.menuBottomFavorites, FavoritesFragment.class);
        waitFor("first page", () -> list.getAdapter().getItemCount() == 20);
        assertEquals("Сандалии для девочки", rowTexts(list, R.id.tvTitle).get(0));
        list.scrollToPosition(19);
        waitFor("the rest", () -> list.getAdapter().getItemCount() == favorites);
        list.scrollToPosition(0);
        waitFor("top", () -> rowTexts(list, R.id.tvTitle).contains("Сандалии для девочки"));
        assertEquals(22, click(list, R.id.tvTitle, "Сандалии для девочки", LotActivity_.class).getLongExtra("auctionIteId", -1));
    }

    // ------------------------------------------------------------------ profile

    @Test
    public void lotAuthorsProfileIsCompletedFromTheServer() throws Exception {
        signIn("ivan@example.com", "ivan123");
        LotActivity_ lot = Robolectric.buildActivity(LotActivity_.class,
                LotActivity_.intent(app()).auctionIteId(1).get()).setup().get();
        waitFor("lot header", () -> lot.findViewById(R.id.opinClickHandler) != null && !((TextView) lot.findViewById(R.id.tvHeaderTitle)).getText().toString().isEmpty());
        lot.findViewById(R.id.opinClickHandler).performClick();
        profile = Robolectric.buildActivity(ProfileActivity_.class, started(ProfileActivity_.class)).setup().get();
        waitFor("full profile", () -> ((UserInfo) field(profile, "userInfo")).userImageBigUrl != null);
        assertEquals("Андрей Мельник", String.valueOf(((CollapsingToolbarLayout) profile.findViewById(R.id.collapsing_toolbar)).getTitle()));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.fab).getVisibility());
    }

    @Test
    public void profileShowsTheAvatarFullScreenTheWebProfileAndStartsAChat() throws Exception {
        openProfile("ivan@example.com", "ivan123", OLENA, "Олена Коваленко");
        String avatar = ((UserInfo) field(profile, "userInfo")).userImageBigUrl;
        profile.findViewById(R.id.ivUserLogo).performClick();
        assertEquals(avatar, pagerImages().get(0).image);

        profile.onOptionsItemSelected(new RoboMenuItem(R.id.show_web_profile));
        Intent web = started(Intent.class);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("https://auction.example/users/Олена Коваленко/"), web.getData());

        profile.findViewById(R.id.fab).performClick();
        assertEquals(OLENA, ((UserInfo) started(ConversationActivity_.class).getParcelableExtra("userInfo")).userId);
    }

    // ------------------------------------------------------------------ opinions

    @Test
    public void opinionsReceivedAndLeftPositiveAndNegativeWithCounters() throws Exception {
        RecyclerView list = openProfile("ivan@example.com", "ivan123", IVAN, "Иван Петренко");
        assertEquals(opinionsAbout(IVAN, null), rowTexts(list, R.id.tvOpinText));

        profile.findViewById(R.id.siNegative).performClick();
        waitFor("positive received", () -> rowTexts(list, R.id.tvOpinText).equals(opinionsAbout(IVAN, false)));

        // A new direction switches both types on again and renews the counters of received opinions.
        ((Spinner) profile.findViewById(R.id.msDirection)).setSelection(1);
        waitFor("left", () -> rowTexts(list, R.id.tvOpinText).equals(opinions(o -> (long) field(o, "authorId") == IVAN)));
        assertTrue(profile.findViewById(R.id.tvNegativeCount).isEnabled());
        assertEquals(String.valueOf(opinionsAbout(IVAN, false).size()), ((TextView) profile.findViewById(R.id.tvPositiveCount)).getText().toString());
        assertEquals(String.valueOf(opinionsAbout(IVAN, true).size()), ((TextView) profile.findViewById(R.id.tvNegativeCount)).getText().toString());
        assertEquals(View.GONE, profile.findViewById(R.id.bAddOpin).getVisibility());
    }

    @Test
    public void opinionFilterCodes() throws Exception {
        openProfile("ivan@example.com", "ivan123", IVAN, "Иван Петренко");
        Fragment opinions = profile.getSupportFragmentManager().findFragmentByTag("OpinionFragment");
        int[] expected = {1, 0, 2, 2, 0};
        int[] clicks = {R.id.siNegative, R.id.siNegative, R.id.siPositive, R.id.siNegative, R.id.siPositive};
        for (int i = 0; i < clicks.length; i++) {
            // Switching off the only type left is refused, so one of them stays on.
            profile.findViewById(clicks[i]).performClick();
            waitFor("filter " + expected[i], () -> true);
            assertEquals(expected[i], field(opinions, "currentFilter"));
        }
        ((Spinner) profile.findViewById(R.id.msDirection)).setSelection(1);
        waitFor("left", () -> (int) field(opinions, "currentFilter") == 10);
        profile.findViewById(R.id.siPositive).performClick();
        waitFor("left negative", () -> (int) field(opinions, "currentFilter") == 12);
        profile.findViewById(R.id.siPositive).performClick();
        profile.findViewById(R.id.siNegative).performClick();
        waitFor("left positive", () -> (int) field(opinions, "currentFilter") == 11);
    }

    @Test
    public void opinionsStopPagingAtTheLastBlock() throws Exception {
        for (int i = 0; i < 25; i++) {
            addOpinion(i % 2 == 0 ? IVAN : ANDRIY, OKSANA, "Отзыв №" + i, now() - i * 60);
        }
        int count = opinionsAbout(OKSANA, null).size();
        RecyclerView list = openProfile("ivan@example.com", "ivan123", OKSANA, "Оксана Лысенко");
        Fragment opinions = profile.getSupportFragmentManager().findFragmentByTag("OpinionFragment");
        waitFor("first page", () -> list.getAdapter().getItemCount() == 20);
        assertTrue((boolean) field(opinions, "canLoadMore"));
        list.scrollToPosition(19);
        waitFor("last page", () -> list.getAdapter().getItemCount() == count);
        assertFalse((boolean) field(opinions, "canLoadMore"));
    }

    @Test
    public void opinionPhotosOpenFullScreen() throws Exception {
        signIn("andriy@example.com", "andriy123");
        okhttp3.MultipartBody.Part file = okhttp3.MultipartBody.Part.createFormData("file", "photo.png",
                okhttp3.RequestBody.create(okhttp3.MediaType.parse("image/png"), png()));
        String name = api().addLotPhoto(file).execute().body().getData().photo.name;
        asUser("andriy@example.com", "andriy123", "POST", "users/2/opinions/", "is_positive=0&images=" + name
                + "&text=" + URLEncoder.encode("Товар не соответствует фото", "UTF-8"));
        RecyclerView list = openProfile("andriy@example.com", "andriy123", OLENA, "Олена Коваленко");
        View row = row(list, R.id.tvOpinText, "Товар не соответствует фото");
        assertEquals(View.VISIBLE, row.findViewById(R.id.ivOpin1).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.ivOpin2).getVisibility());
        row.findViewById(R.id.ivOpin1).performClick();
        assertTrue(pagerImages().get(0).image.endsWith(name));
    }

    @Test
    public void yellowCardHeaderOpensTheRules() throws Exception {
        RecyclerView list = openProfile("ivan@example.com", "ivan123", PETRO, "Петр Бондарь");
        waitFor("yellow card", () -> row(list, R.id.tvYellowCardText, "Жёлтая катра \"Блокировка за нарушение правил аукциона\"") != null);
        row(list, R.id.tvYellowCardText, "Жёлтая катра \"Блокировка за нарушение правил аукциона\"").findViewById(R.id.tvYellowCardText).performClick();
        assertEquals(server().baseUrl().replace("api/", "rules/"), started(Intent.class).getDataString());
    }

    @Test
    public void myOpinionIsDeletedAfterConfirmation() throws Exception {
        asUser("taras@example.com", "taras123", "POST", "users/5/opinions/", "is_positive=1&text="
                + URLEncoder.encode("Вежливый продавец", "UTF-8"));
        RecyclerView list = openProfile("taras@example.com", "taras123", TARAS, "Тарас Ткаченко");
        ((Spinner) profile.findViewById(R.id.msDirection)).setSelection(1);
        waitFor("left", () -> rowTexts(list, R.id.tvOpinText).contains("Вежливый продавец"));
        row(list, R.id.tvOpinText, "Вежливый продавец").findViewById(R.id.bDelOpinion).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("gone", () -> !rowTexts(list, R.id.tvOpinText).contains("Вежливый продавец"));
        assertTrue(opinions(o -> "Вежливый продавец".equals(field(o, "text"))).isEmpty());
    }

    @Test
    public void opinionWithPhotoIsWrittenAfterItsPhotoIsUploadedAndTheProfileRefreshed() throws Exception {
        RecyclerView list = openProfile("taras@example.com", "taras123", OLENA, "Олена Коваленко");
        waitFor("add button", () -> profile.findViewById(R.id.bAddOpin).getVisibility() == View.VISIBLE);
        profile.findViewById(R.id.bAddOpin).performClick();
        Intent create = started(CreateOpinActivity_.class);
        CreateOpinActivity_ form = Robolectric.buildActivity(CreateOpinActivity_.class, create).setup().get();
        waitFor("form", () -> form.findViewById(R.id.etText) != null);
        form.findViewById(R.id.tvNotRecommend).performClick();
        addPhoto(form);
        ((EditText) form.findViewById(R.id.etText)).setText("Не ответила на сообщения");
        form.findViewById(R.id.bSendOpin).performClick();
        waitFor("sent", form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        Object written = serverList("opinions", o -> "Не ответила на сообщения".equals(field(o, "text"))).get(0);
        assertEquals(TARAS, field(written, "authorId"));
        assertEquals(OLENA, field(written, "targetId"));
        assertTrue((boolean) field(written, "negative"));
        assertEquals(1, ((List<?>) field(written, "images")).size());

        shadowOf(profile).receiveResult(create, Activity.RESULT_OK, null);
        waitFor("refreshed", () -> rowTexts(list, R.id.tvOpinText).contains("Не ответила на сообщения"));
    }

    @Test
    public void opinionWithoutTextIsRefused() throws Exception {
        signIn("taras@example.com", "taras123");
        CreateOpinActivity_ form = Robolectric.buildActivity(CreateOpinActivity_.class,
                CreateOpinActivity_.intent(app()).userInfo(new UserInfo(IVAN, "Иван Петренко", null, false)).get()).setup().get();
        waitFor("form", () -> form.findViewById(R.id.etText) != null);
        int before = ((List<?>) field(server(), "opinions")).size();
        EditText text = (EditText) form.findViewById(R.id.etText);
        form.findViewById(R.id.bSendOpin).performClick();
        waitFor("nothing sent", () -> true);
        assertEquals("Введите текст", String.valueOf(text.getError()));
        assertFalse(form.isFinishing());
        assertEquals(before, ((List<?>) field(server(), "opinions")).size());
        text.setText("Н");
        assertNull(text.getError());
    }

    // ------------------------------------------------------------------ helpers

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static KlumbaApi api() {
        return KlumbaApiClient_.getInstance_(app()).get();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Signs in, opens the app as the launcher does and goes to a tab by the bottom navigation. */
    private RecyclerView openTab(String email, String password, int menuItem, Class<? extends Fragment> tab) throws Exception {
        openMain(email, password);
        return showTab(menuItem, tab);
    }

    private void openMain(String email, String password) throws Exception {
        signIn(email, password);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).create().get();
        main = Robolectric.buildActivity(MainActivity_.class, shadowOf(start).getNextStartedActivity()).setup().get();
    }

    private RecyclerView showTab(int menuItem, Class<? extends Fragment> tab) throws Exception {
        main.findViewById(menuItem).performClick();
        RecyclerView list = ((SuperRecyclerView) fragment(tab).getView().findViewById(R.id.rvList)).getRecyclerView();
        waitFor("the tab's list", () -> list.getAdapter() != null);
        return list;
    }

    private Fragment fragment(Class<? extends Fragment> cls) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return f;
        }
        throw new AssertionError(cls.getSimpleName());
    }

    /** A user's profile as an avatar or a chat opens it (what is not known yet is fetched); returns the opinions list. */
    private RecyclerView openProfile(String email, String password, long userId, String name) throws Exception {
        signIn(email, password);
        profile = Robolectric.buildActivity(ProfileActivity_.class,
                ProfileActivity_.intent(app()).userInfo(new UserInfo(userId, name, null, false)).get()).setup().get();
        RecyclerView list = ((SuperRecyclerView) profile.findViewById(R.id.rvList)).getRecyclerView();
        Fragment opinions = profile.getSupportFragmentManager().findFragmentByTag("OpinionFragment");
        waitFor("profile and opinions", () -> ((UserInfo) field(profile, "userInfo")).opinionPositive != -1
                && (boolean) field(opinions, "firstWebRequestCompleted") && !(boolean) field(opinions, "loading"));
        return list;
    }

    /** The images of the full-screen pager the profile shows over its content. */
    private List<LotImage> pagerImages() throws Exception {
        waitFor("the pager", () -> profile.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof LargeImagePagerFragment);
        return profile.getSupportFragmentManager().findFragmentById(R.id.flContent).getArguments().getParcelableArrayList("lotImages");
    }

    /** The texts the rows on screen show in that view. */
    private static List<String> rowTexts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            if (text != null) texts.add(text.getText().toString());
        }
        return texts;
    }

    private static View row(RecyclerView list, int id, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(id);
            if (view != null && text.equals(view.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    /** Clicks the row showing that text and returns the activity it starts. */
    private static Intent click(RecyclerView list, int id, String text, Class<?> started) throws Exception {
        row(list, id, text).performClick();
        return started(started);
    }

    /** The next started activity of that class (Intent.class: one with no component), skipping others. */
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

    /** The add tile, the picker handing back a picture, and the cropper's result for it. */
    private static void addPhoto(CreateOpinActivity_ form) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecyclerView grid = (RecyclerView) form.findViewById(R.id.rvImages);
        waitFor("the add tile", () -> grid.findViewById(R.id.ibAdd) != null);
        grid.findViewById(R.id.ibAdd).performClick();
        Intent chooser = shadowOf(form).getNextStartedActivity();
        File picked = File.createTempFile("gallery-", ".png", app().getFilesDir());
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(png());
        }
        shadowOf(form).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(form).getNextStartedActivity();
        assertEquals(CropActivity_.class.getName(), crop.getComponent().getClassName());
        shadowOf(form).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("result_path", picked));
        waitFor("the photo in the grid", () -> grid.getAdapter().getItemCount() == 2);
    }

    private static byte[] png() {
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff2196f3);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    // The stand-in's state: read as it holds it; events and opinions put there as its own code would.

    private static Object addEvent(long to, String cls, String action, String text, long date) throws Exception {
        Server s = server();
        synchronized (s) {
            Method event = Server.class.getDeclaredMethod("event", long.class, String.class, String.class, String.class);
            event.setAccessible(true);
            Object e = event.invoke(s, to, cls, action, text);
            set(e, "date", date);
            return e;
        }
    }

    private static void addOpinion(long author, long target, String text, long date) throws Exception {
        Server s = server();
        synchronized (s) {
            Constructor<?> create = Class.forName(Server.class.getName() + "$Opin").getDeclaredConstructor();
            create.setAccessible(true);
            Object o = create.newInstance();
            set(s, "seq", (long) field(s, "seq") + 1);
            set(o, "id", field(s, "seq"));
            set(o, "authorId", author);
            set(o, "targetId", target);
            set(o, "text", text);
            set(o, "date", date);
            ((List<Object>) field(s, "opinions")).add(o);
        }
    }

    private static List<Object> serverList(String name, Predicate<Object> filter) throws Exception {
        Server s = server();
        synchronized (s) {
            List<Object> found = new ArrayList<>();
            for (Object o : (List<?>) field(s, name)) {
                if (filter.test(o)) found.add(o);
            }
            return found;
        }
    }

    /** Texts of the stand-in's opinions that match, newest first (as it lists them). */
    private static List<String> opinions(Predicate<Object> filter) throws Exception {
        List<Object> found = serverList("opinions", filter);
        found.sort((a, b) -> Long.compare((long) field(b, "date"), (long) field(a, "date")));
        List<String> texts = new ArrayList<>();
        for (Object o : found) texts.add((String) field(o, "text"));
        return texts;
    }

    private static List<String> opinionsAbout(long user, Boolean negative) throws Exception {
        return opinions(o -> (long) field(o, "targetId") == user && (negative == null || negative == field(o, "negative")));
    }

    private static Object field(Object owner, String name) {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException ignored) {
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    private static void set(Object owner, String name, Object value) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }

    /** Another user's request to the stand-in, signed in for it. */
    private static void asUser(String email, String password, String method, String path, String form) throws Exception {
        HttpURLConnection login = send("POST", "session/", null, "email=" + email + "&password=" + password);
        login.getInputStream().close();
        HttpURLConnection c = send(method, path, login, form);
        (c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()).close();
    }

    private static HttpURLConnection send(String method, String path, HttpURLConnection session, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server().baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        if (session != null) {
            c.setRequestProperty("Access-Token", session.getHeaderField("Access-Token"));
            c.setRequestProperty("User-Id", session.getHeaderField("User-Id"));
        }
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return c;
    }
}
