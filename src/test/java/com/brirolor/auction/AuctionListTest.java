package com.brirolor.auction;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.brirolor.auction.activity.CreateLotActivity_;
import com.brirolor.auction.activity.LotActivity_;
import com.brirolor.auction.activity.MainActivity;
import com.brirolor.auction.activity.MainActivity_;
import com.brirolor.auction.activity.StartActivity;
import com.brirolor.auction.adapter.adapterItem.AuctionLotViewItem;
import com.brirolor.auction.network.model.AuctionItem;
import com.brirolor.auction.service.LotCurrentPriceCollector_;
import com.brirolor.auction.service.MqttBusController;
import com.brirolor.auctionstub.Server;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.mikepenz.fastadapter.AbstractAdapter;
import com.mikepenz.fastadapter.FastAdapter;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The auction tab (MainActivity's first tab) against the backend stand-in and the MQTT broker. */
public class AuctionListTest extends AppTest {
    /** A stand-in of this class's own (publishing to the broker), so its bids and lots stay out of other tests. */
    private static Server own;

    MainActivity_ main;
    RecyclerView list;

    @Before
    public void pointAppAtOwnStandIn() throws Exception {
        synchronized (AuctionListTest.class) {
            if (own == null) {
                own = Server.start(0, "tcp://127.0.0.1:1883");
            }
        }
        Application.setCurrentApiBaseUrl(RuntimeEnvironment.getApplication(), own.baseUrl());
    }

    /** Ivan signs in and opens the app as the launcher does: StartActivity routes to MainActivity_, tab 0. */
    void openAuctionTab() throws Exception {
        signIn("ivan@example.com", "ivan123");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).create().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        main = Robolectric.buildActivity(MainActivity_.class, next).setup().get();
        list = ((SuperRecyclerView) main.findViewById(R.id.rvList)).getRecyclerView();
    }

    void openAuctionTabWithLots() throws Exception {
        openAuctionTab();
        List<Long> firstPage = serverIds("");
        waitFor("first page", () -> ids().equals(firstPage.subList(0, Math.min(20, firstPage.size()))));
    }

    // ------------------------------------------------------------------------------ paging

    @Test
    public void browsesPageByPageToTheEndAndPullsToRefresh() throws Exception {
        openAuctionTabWithLots();
        List<Long> all = serverIds("");
        assertTrue("more than a page on the server", all.size() > 20);
        assertEquals(20, ids().size());

        list.scrollToPosition(19);
        waitFor("second page", () -> ids().equals(all));
        // the new-lot poll still compares with the newest lot, not with the second page's first
        TextView banner = (TextView) main.findViewById(R.id.tvGotNewLots);
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        waitFor("poll finding nothing new", () -> banner.getVisibility() == View.INVISIBLE);
        // a short page ends paging: the end-of-list footer, with no filter to clear
        list.scrollToPosition(all.size());
        View footer = waitForView(R.id.bActiveFilterFooterReset);
        assertEquals(View.GONE, footer.getVisibility());

        list.scrollToPosition(0);
        pullToRefresh();
        waitFor("first page again", () -> ids().equals(all.subList(0, 20)));
    }

    // ------------------------------------------------------------------------------ filter

    @Test
    public void filtersByCategorySubcategoryConditionGenderAndSizeThenResets() throws Exception {
        openAuctionTabWithLots();
        List<Long> firstPage = ids();

        View filter = openFilter();
        select(filter, R.id.msCategory, "Одежда");
        select(filter, R.id.msSubCategory, "Верхняя одежда");
        select(filter, R.id.msCondition, "б/у");
        select(filter, R.id.msGender, "мальчику");
        check(filter, "86");
        check(filter, "98");
        filter.findViewById(R.id.bApplyFilter).performClick();

        // each parameter narrows this list
        List<Long> expected = serverIds("&tag=11&new=0&gender=1&sizes=86,98");
        assertTrue(expected.size() > 1);
        waitFor("filtered list", () -> ids().equals(expected));
        assertTrue(toolbarTitle().startsWith("Верхняя одежда"));

        filter = openFilter();
        filter.findViewById(R.id.bResetFilter).performClick();
        waitFor("whole list", () -> ids().equals(firstPage));
        assertTrue(toolbarTitle().startsWith("Все лоты"));
    }

    /** Unisex asks for boys' and girls' lots (gender=1,4); a short list ends with the filter and "clear". */
    @Test
    public void unisexFilterQueriesBothGendersAndFooterClearsIt() throws Exception {
        openAuctionTabWithLots();
        List<Long> firstPage = ids();

        View filter = openFilter();
        select(filter, R.id.msCategory, "Обувь");
        select(filter, R.id.msGender, "унисекс");
        filter.findViewById(R.id.bApplyFilter).performClick();

        List<Long> expected = serverIds("&tag=2&gender=1,4");
        assertTrue(expected.size() > 1 && expected.size() < 20);
        waitFor("filtered list", () -> ids().equals(expected));
        list.scrollToPosition(expected.size());
        View clear = waitForView(R.id.bActiveFilterFooterReset);
        TextView footerText = (TextView) ((View) clear.getParent()).findViewById(R.id.tvActiveFilterFooterTitle);
        assertEquals("Текущий фильтр : 'Обувь, унисекс'", footerText.getText().toString());

        clear.performClick();
        waitFor("whole list", () -> ids().equals(firstPage));
        assertTrue(toolbarTitle().startsWith("Все лоты"));
    }

    // ------------------------------------------------------------------------------ sort

    @Test
    @Config(qualifiers = "w480dp")
    public void sortsEndingFirst() throws Exception {
        openAuctionTabWithLots();
        // the sort item's title is shown with its icon
        assertEquals("Сортировка", actionItem(main, R.id.menuAuctionSort).getText().toString());
        assertNotNull(actionItem(main, R.id.menuAuctionSort).getCompoundDrawables()[0]);
        toolbar().getMenu().performIdentifierAction(R.id.menuAuctionSortEndingFirst, 0);
        List<Long> endingFirst = serverIds("&expire=1");
        waitFor("ending-first list", () -> ids().equals(endingFirst.subList(0, 20)));
        List<AuctionItem> lots = lots();
        for (int i = 1; i < lots.size(); i++) {
            assertTrue(lots.get(i - 1).endTime <= lots.get(i).endTime);
        }
    }

    // ------------------------------------------------------------------------------ new lots

    @Test
    public void showsNewLotsBannerAndLoadsThemOnTap() throws Exception {
        openAuctionTabWithLots();
        OtherUser andriy = new OtherUser("andriy@example.com", "andriy123");
        JsonObject lot = andriy.call("POST", "auction/lots/new/add/", "title", "Самокат трёхколёсный",
                "text", "Новый лот", "price", "600", "key", "1", "categoryLevel1", "3", "categoryLevel2", "31",
                "images", "lot-8-0.png").getAsJsonObject("lot");
        long newId = lot.get("id").getAsLong();

        TextView banner = (TextView) main.findViewById(R.id.tvGotNewLots);
        assertTrue(banner.getVisibility() != View.VISIBLE);
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        waitFor("banner", () -> banner.getVisibility() == View.VISIBLE);
        assertEquals("Новые лоты", banner.getText().toString());

        banner.performClick();
        waitFor("new lot on top", () -> !ids().isEmpty() && ids().get(0) == newId);
        waitFor("banner hidden", () -> banner.getVisibility() != View.VISIBLE);
    }

    // ------------------------------------------------------------------------------ countdown

    @Test
    public void showsCountdownWhenNoAuctionRuns() throws Exception {
        long start = System.currentTimeMillis() / 1000 + 3 * 3600 + 10 * 60 + 30;
        own.setNextAuctionStart(start);
        try {
            openAuctionTab();
            View overlay = main.findViewById(R.id.flNoActiveAuctions);
            waitFor("no-auction overlay", () -> overlay.getVisibility() == View.VISIBLE
                    && toolbar().getMenu().findItem(R.id.menuAuctionSort) == null);
            String text = ((TextView) overlay.findViewById(R.id.tvText)).getText().toString();
            assertEquals("Сегодня аукциона нет. Следующий аукцион начнётся через 3 часа 10 мин.", text);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(View.GONE, main.findViewById(R.id.fabSpeedDial).getVisibility());
        } finally {
            own.setNextAuctionStart(0);
        }
    }

    // ------------------------------------------------------------------------------ live prices

    @Test
    public void showsPriceOfAnotherUsersBidLiveOverMqtt() throws Exception {
        openAuctionTabWithLots();
        AuctionItem row = lots().get(0);
        OtherUser bidder = row.authorId == 2 ? new OtherUser("andriy@example.com", "andriy123")
                : new OtherUser("olena@example.com", "olena123");
        JsonObject before = bidder.lot(row.id);
        awaitPriceSubscription(row.id, before);

        int bid = minBid(before);
        bidder.call("POST", "auction/" + row.id + "/bids/", "text", String.valueOf(bid));

        View view = row(row.id);
        waitFor("live price on the row", () ->
                text(view, R.id.tvCurrentPrice).equals(bid + " грн")
                        && text(view, R.id.tvCommentsCount).equals(String.valueOf(before.get("comments_count").getAsInt() + 1)));
    }

    /**
     * The app's service subscribes on its own thread: the lot's current state is published on the
     * lot's price topic until it reaches the app, so the subscription is known to be in place.
     */
    void awaitPriceSubscription(long lotId, JsonObject lot) throws Exception {
        MqttClient probe = new MqttClient("tcp://127.0.0.1:1883", "probe-" + UUID.randomUUID(), new MemoryPersistence());
        probe.connect();
        try {
            String payload = "{\"lot_id\":" + lotId + ",\"current_price\":" + lot.get("current_price").getAsInt()
                    + ",\"comments_count\":" + lot.get("comments_count").getAsInt()
                    + ",\"lot_price\":" + lot.get("lot_price").getAsInt() + "}";
            waitFor("price subscription", () -> {
                if (LotCurrentPriceCollector_.getInstance_(main).getPrice(lotId) != -1) {
                    return true;
                }
                probe.publish(String.format(MqttBusController.TOPIC_LOT_PRICE, lotId), payload.getBytes(StandardCharsets.UTF_8), 1, false);
                Thread.sleep(100);
                return false;
            });
        } finally {
            probe.disconnect();
            probe.close();
        }
    }

    // ------------------------------------------------------------------------------ quick bid

    @Test
    public void quickBidFromARowFurtherDownTheList() throws Exception {
        openAuctionTabWithLots();
        int position = firstNotOwnLot(6);
        AuctionItem row = lots().get(position);
        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        waitFor("row on screen", () -> row(row.id) != null);

        assertTrue(row(row.id).findViewById(R.id.tvMakeBid).isShown());
        assertEquals("Ставка", text(row(row.id), R.id.tvMakeBid));
        row(row.id).findViewById(R.id.bMakeBid).performClick();
        AlertDialog dialog = waitForBidDialog();
        OtherUser olena = new OtherUser("olena@example.com", "olena123");
        int bid = minBid(olena.lot(row.id));
        assertEquals(String.valueOf(bid), ((EditText) dialog.findViewById(R.id.etBid)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor("bid made", () -> "Ставка успешна".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(bid, olena.lot(row.id).get("current_price").getAsInt());
        waitFor("new price on the row", () -> row(row.id) != null
                && text(row(row.id), R.id.tvCurrentPrice).equals(bid + " грн"));
    }

    /** Below the step the dialog refuses; a bid that another user's bid overtook is refused by the server. */
    @Test
    public void bidBelowTheStepIsRefused() throws Exception {
        openAuctionTabWithLots();
        AuctionItem row = lots().get(firstNotOwnLot(0));
        row(row.id).findViewById(R.id.bMakeBid).performClick();
        AlertDialog dialog = waitForBidDialog();
        EditText etBid = (EditText) dialog.findViewById(R.id.etBid);
        int dialogMin = Integer.parseInt(etBid.getText().toString());

        etBid.setText(String.valueOf(dialogMin - 1));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(main.getString(R.string.bid_dialog_min_error, dialogMin), String.valueOf(etBid.getError()));
        assertTrue(dialog.isShowing());

        OtherUser bidder = row.authorId == 2 ? new OtherUser("andriy@example.com", "andriy123")
                : new OtherUser("olena@example.com", "olena123");
        bidder.call("POST", "auction/" + row.id + "/bids/", "text", String.valueOf(dialogMin));
        etBid.setText(String.valueOf(dialogMin));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        int serverMin = minBid(bidder.lot(row.id));
        waitFor("error from the server", () -> ShadowDialog.getLatestDialog() != dialog
                && ShadowDialog.getLatestDialog().isShowing());
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Ставка должна быть не меньше " + serverMin + " грн", message.getText().toString());
        assertEquals(dialogMin, bidder.lot(row.id).get("current_price").getAsInt());
    }

    // ------------------------------------------------------------------------------ opening a lot, the create button

    @Test
    public void opensALot() throws Exception {
        openAuctionTabWithLots();
        AuctionItem row = lots().get(0);
        row(row.id).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LotActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals(row.id, ((AuctionItem) next.getParcelableExtra(LotActivity_.AUCTION_ITEM_EXTRA)).id);
    }

    @Test
    public void fabCreatesALotOrShowsMyLotsToRepost() throws Exception {
        openAuctionTabWithLots();
        fabMenuItem("Новый лот").performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CreateLotActivity_.class.getName(), next.getComponent().getClassName());

        fabMenuItem("Перевыставить лот").performClick();
        waitFor("my lots tab", () -> main.getCurrentPage() == MainActivity.PAGE_MY_BIDS);
    }

    // ------------------------------------------------------------------------------ helpers

    View fabMenuItem(String label) throws Exception {
        ViewGroup fab = (ViewGroup) main.findViewById(R.id.fabSpeedDial);
        waitFor("FAB shown", () -> fab.getVisibility() == View.VISIBLE);
        for (int i = 0; i < fab.getChildCount(); i++) {
            if (fab.getChildAt(i) instanceof FloatingActionButton) {
                fab.getChildAt(i).performClick();
            }
        }
        return findText(fab, label);
    }

    /** The lots in the list, in order. */
    List<AuctionItem> lots() {
        List<AuctionItem> lots = new ArrayList<>();
        if (list.getAdapter() != null) {
            FastAdapter<?> adapter = ((AbstractAdapter<?>) list.getAdapter()).getFastAdapter();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                if (adapter.getItem(i) instanceof AuctionLotViewItem item) {
                    lots.add(item.getModel());
                }
            }
        }
        return lots;
    }

    /** The row view of that lot, while it is on screen. */
    View row(long lotId) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getAdapter().getItemId(list.getChildAdapterPosition(list.getChildAt(i))) == lotId) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    List<Long> ids() {
        List<Long> ids = new ArrayList<>();
        for (AuctionItem lot : lots()) {
            ids.add(lot.id);
        }
        return ids;
    }

    /** Position of the first lot from the given one on that Ivan may bid on. */
    int firstNotOwnLot(int from) {
        List<AuctionItem> lots = lots();
        for (int i = from; i < lots.size(); i++) {
            if (lots.get(i).authorId != 1) {
                return i;
            }
        }
        throw new AssertionError("no lot of another seller");
    }

    /** Ids of every lot the stand-in lists for that query, page by page. */
    static List<Long> serverIds(String query) throws Exception {
        OtherUser andriy = new OtherUser("andriy@example.com", "andriy123");
        List<Long> ids = new ArrayList<>();
        while (true) {
            JsonObject page = andriy.call("GET", "auction/?last_id=" + (ids.isEmpty() ? 0 : ids.get(ids.size() - 1)) + query);
            for (JsonElement lot : page.getAsJsonArray("lots")) {
                ids.add(lot.getAsJsonObject().get("id").getAsLong());
            }
            if (page.get("is_last_block").getAsBoolean()) {
                return ids;
            }
        }
    }

    static int minBid(JsonObject lot) {
        int current = lot.get("current_price").getAsInt();
        int step = lot.get("lot_price").getAsInt();
        int start = lot.get("price_start").getAsInt();
        return current > 0 ? Math.max(current + step, start) : start;
    }

    AlertDialog waitForBidDialog() throws Exception {
        waitFor("bid dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.etBid) != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    Toolbar toolbar() {
        return (Toolbar) main.findViewById(R.id.toolbar);
    }

    String toolbarTitle() {
        return String.valueOf(toolbar().getTitle());
    }

    /** Taps the toolbar title, which opens the filter popup. */
    View openFilter() throws Exception {
        View title = findText(toolbar(), toolbarTitle());
        title.performClick();
        List<View> popups = new ArrayList<>();
        waitFor("filter popup", () -> {
            popups.clear();
            for (View view : ((ShadowWindowManagerImpl) Shadow.extract(main.getWindowManager())).getViews()) {
                View category = view.findViewById(R.id.msCategory);
                if (category != null && category.isShown()) {
                    popups.add(view);
                }
            }
            return !popups.isEmpty();
        });
        return popups.get(popups.size() - 1);
    }

    void select(View filter, int spinnerId, String text) throws Exception {
        Spinner spinner = (Spinner) filter.findViewById(spinnerId);
        waitFor("spinner " + text, () -> spinner.isShown());
        Adapter adapter = spinner.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (text.equals(String.valueOf(adapter.getItem(i)))) {
                int position = i + 1;
                spinner.setSelection(position);
                waitFor("selection " + text, () -> spinner.getSelectedItemPosition() == position);
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    void check(View filter, String size) throws Exception {
        waitFor("size " + size, () -> findText(filter, size) != null);
        ((CheckBox) findText(filter, size)).setChecked(true);
    }

    void pullToRefresh() throws Exception {
        SwipeRefreshLayout swipe = ((SuperRecyclerView) main.findViewById(R.id.rvList)).getSwipeToRefresh();
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    View waitForView(int id) throws Exception {
        waitFor("view " + main.getResources().getResourceEntryName(id), () -> list.findViewById(id) != null);
        return list.findViewById(id);
    }

    static View findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Another user of the stand-in, on a device of their own (plain HTTP, as the app's API). */
    static class OtherUser {
        String token;
        String userId;

        OtherUser(String email, String password) throws Exception {
            call("POST", "session/", "email", email, "password", password, "device_os", "android");
        }

        JsonObject lot(long id) throws Exception {
            return call("GET", "auction/" + id + "/").getAsJsonObject("lot");
        }

        /** The answer's "data"; an answer with errors fails the test. */
        JsonObject call(String method, String path, String... form) throws Exception {
            HttpURLConnection c = (HttpURLConnection) new URL(own.baseUrl() + path).openConnection();
            c.setRequestMethod(method);
            if (token != null) {
                c.setRequestProperty("Access-Token", token);
                c.setRequestProperty("User-Id", userId);
            }
            if (form.length > 0) {
                StringBuilder body = new StringBuilder();
                for (int i = 0; i < form.length; i += 2) {
                    body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
                }
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            assertEquals(path, 200, c.getResponseCode());
            if (c.getHeaderField("Access-Token") != null) {
                token = c.getHeaderField("Access-Token");
                userId = c.getHeaderField("User-Id");
            }
            JsonObject answer = new JsonParser().parse(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            assertNull(answer.get("errors"));
            return answer.getAsJsonObject("data");
        }
    }
}
