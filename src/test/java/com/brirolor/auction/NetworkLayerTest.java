package com.brirolor.auction;

import com.brirolor.auction.db.KlumbaDBClient_;
import com.brirolor.auction.network.KlumbaApi;
import com.brirolor.auction.network.KlumbaApiClient_;
import com.brirolor.auction.network.NetworkErrorHandler;
import com.brirolor.auction.network.NetworkErrorHandler_;
import com.brirolor.auction.network.model.AuctionItem;
import com.brirolor.auction.network.model.AuctionItemsListData;
import com.brirolor.auction.network.model.ConversationThread;
import com.brirolor.auction.network.responce.GenericAnswer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import rx.Single;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The network and database layers as the app joins them: KlumbaApiClient_, NetworkErrorHandler_, KlumbaDBClient_. */
public class NetworkLayerTest extends AppTest {

    private static <T> T await(Single<T> single) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        single.subscribe(result::set, result::set);
        waitFor("answer", () -> result.get() != null);
        if (result.get() instanceof Throwable) {
            throw new AssertionError("request failed", (Throwable) result.get());
        }
        @SuppressWarnings("unchecked") T value = (T) result.get();
        return value;
    }

    private static Throwable awaitError(Single<?> single) throws Exception {
        AtomicReference<Throwable> error = new AtomicReference<>();
        single.subscribe(answer -> { }, error::set);
        waitFor("error", () -> error.get() != null);
        return error.get();
    }

    private static AuctionItem runningLotOfAnother(KlumbaApi api) throws Exception {
        GenericAnswer<AuctionItemsListData> page = await(api.getAuctionItemsList(0, 0, null, null, null, 0));
        long now = System.currentTimeMillis() / 1000;
        for (AuctionItem item : page.getData().auctionItems) {
            if (item.authorId != Application.getUserId_2() && item.endTime > now + 60 && item.startTime < now) {
                return item;
            }
        }
        throw new AssertionError("no running lot of another user");
    }

    @Test
    public void logInListLotsAndBid() throws Exception {
        signIn("ivan@example.com", "ivan123");
        assertEquals(1, Application.getUserId_2());
        KlumbaApi api = KlumbaApiClient_.getInstance_(RuntimeEnvironment.getApplication()).get();
        AuctionItem lot = runningLotOfAnother(api);
        int bid = lot.currentPrice > 0 ? Math.max(lot.currentPrice + lot.priceStep, lot.startPrice) : lot.startPrice;

        await(api.sendBid(lot.id, String.valueOf(bid)));

        assertEquals(bid, api.getAuctionCurrentPrice(lot.id).execute().body().getData().price);
    }

    @Test
    public void errorsAnswerReachesTheErrorDisplayer() throws Exception {
        signIn("ivan@example.com", "ivan123");
        KlumbaApi api = KlumbaApiClient_.getInstance_(RuntimeEnvironment.getApplication()).get();
        AuctionItem lot = runningLotOfAnother(api);
        Throwable error = awaitError(api.sendBid(lot.id, String.valueOf(lot.currentPrice)));

        AtomicReference<String> shown = new AtomicReference<>();
        AtomicReference<Integer> code = new AtomicReference<>();
        NetworkErrorHandler handler = NetworkErrorHandler_.getInstance_(RuntimeEnvironment.getApplication());
        handler.setErrorDisplayer(new NetworkErrorHandler.ErrorDisplayer() {
            @Override
            public void showError(String msg, int errorCode) {
                showError(msg, errorCode, null);
            }

            @Override
            public void showError(String msg, int errorCode, Throwable e) {
                shown.set(msg);
                code.set(errorCode);
            }
        });
        handler.onError(error);

        assertEquals(Integer.valueOf(1011), code.get());
        assertTrue(shown.get(), shown.get().startsWith("Ставка должна быть не меньше"));
    }

    @Test
    public void databaseKeepsWhatIsPut() {
        ConversationThread thread = new ConversationThread(77, false, 1500000000L, "Привет", "Олена", true, "avatar");
        thread.userId = 2;
        KlumbaDBClient_ db = KlumbaDBClient_.getInstance_(RuntimeEnvironment.getApplication());
        db.db().put().object(thread).prepare().executeAsBlocking();

        ConversationThread stored = db.getThreadByUserId(2);
        assertNotNull(stored);
        assertEquals(77, stored.id);
        assertEquals("Привет", stored.lastMessageText);
        assertEquals(false, stored.isRead);
    }
}
