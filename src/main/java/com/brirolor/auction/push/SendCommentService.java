/*
 * Posts auction comments and bids to the server one intent at a time and reports each outcome on
 * the default EventBus as an EventCommentSended. sendComment and sendBid follow the same path: set
 * status 1 on the outgoing item, run the Retrofit call synchronously, then either set status 0 on
 * the server's returned comments and post the first one, or hand off to the matching error method,
 * which sets status 2 and posts the outgoing item with the throwable. A successful bid also
 * updates the stored lot's comment count and price.
 */
package com.brirolor.auction.push;

import android.util.Log;

import com.brirolor.auction.analytic.Analytics;
import com.brirolor.auction.bus.EventCommentSended;
import com.brirolor.auction.db.KlumbaDBClient;
import com.brirolor.auction.network.KlumbaApiClient;
import com.brirolor.auction.network.Server200Exception;
import com.brirolor.auction.network.model.AuctionComment;
import com.brirolor.auction.network.model.AuctionCommentsData;
import com.brirolor.auction.network.model.AuctionItem;
import com.brirolor.auction.network.responce.GenericAnswer;
import com.brirolor.auction.service.LotCurrentPriceCollector_;
import com.pushtorefresh.storio.sqlite.queries.Query;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EIntentService;
import org.androidannotations.annotations.ServiceAction;
import org.androidannotations.api.support.app.AbstractIntentService;

import retrofit2.Call;
import retrofit2.Response;

import timber.log.Timber;

@EIntentService
public class SendCommentService extends AbstractIntentService {

    public static final String TAG = "SendCommentService";
    /**
     * These clients are assigned by the subclass in onCreate, before any intent reaches the action
     * methods.
     */
    @Bean KlumbaApiClient apiClient;
    @Bean KlumbaDBClient dbClient;
    /**
     * Each holds the item just posted on the bus and is replaced by the next send or error path of
     * its kind.
     */
    private AuctionComment sentComment = null;
    private AuctionComment sentBid = null;

    /**
     * Set true just before a success event and false in both error methods; each event takes its
     * flag from here.
     */
    boolean success = false;


    public SendCommentService() {
        super("SendCommentService");
    }

    @ServiceAction
    void sendComment(AuctionComment outComment) {
        Timber.d("sendComment: %s", outComment);

        // Status 1 is set before the request; the success path reports the server's copy instead,
        // while onCommentError turns this copy to 2.
        outComment.status = 1;

        // A parentId of -1 is sent as 0, so a top-level comment with parentId -1 goes out with
        // parent 0, while any other value, say 42, passes through unchanged; the last argument is
        // always true here.
        Call<GenericAnswer<AuctionCommentsData>> request = apiClient.get().sendComment(
                outComment.auctionId,
                outComment.parentId == -1L ? 0L : outComment.parentId, //parent id
                outComment.text,
                true
        );

        try {
            // execute() blocks on the service's worker thread, and network failures surface as
            // IOException, which goes to onCommentError.
            Response<GenericAnswer<AuctionCommentsData>> responce = request.execute();

            if (responce.isSuccessful()) {

                AuctionCommentsData auctionCommentsData = responce.body().getData();

                // A 2xx answer can still carry no data; that case is wrapped in a
                // Server200Exception built from the body and handled like a failed request.
                if (auctionCommentsData == null) {
                    onCommentError(new Server200Exception(responce.body()), outComment);
                } else {

                    Timber.d("SendCommentService: got answer, %s ", auctionCommentsData);

                    // Every returned comment gets status 0, but only the first is posted, so with
                    // three returned comments the event carries the one at index 0.
                    for (AuctionComment oneComment : auctionCommentsData.auctionComments) {
                        oneComment.status = 0;
                    }
                    success = true;
                    sentComment = auctionCommentsData.auctionComments.get(0);
                    EventBus.getDefault().post(new EventCommentSended(sentComment, success));
                }


            } else {
                // Non-2xx responses are wrapped with the whole Response rather than its body.
                onCommentError(new Server200Exception(responce), outComment);
            }

        } catch (IOException e) {
            e.printStackTrace();
            onCommentError(e, outComment);
        }
    }

    /**
     * Shared failure path for sendComment: the outgoing object itself, now status 2, becomes
     * sentComment and is posted with success false and the throwable.
     */
    void onCommentError(Throwable throwable, AuctionComment outComment) {
        Timber.e(throwable, "SendCommentService on error, while sending %s", outComment);
        success = false;
        outComment.status = 2;
        sentComment = outComment;
        EventBus.getDefault().post(new EventCommentSended(sentComment, success, throwable));
    }

    @ServiceAction
    public void sendBid(AuctionComment outBid) {
        Timber.d("sendBid: %s", outBid);
        outBid.status = 1;
        Log.d(TAG, "sendBid: id " + outBid.auctionId + " text " + outBid.text);
        // A bid carries only the lot id and the amount as text, with no parent id.
        Call<GenericAnswer<AuctionCommentsData>> request = apiClient.get().sendBidBlocking(
                outBid.auctionId,
                outBid.text
        );

        try {
            Response<GenericAnswer<AuctionCommentsData>> response = request.execute();

            if (response.isSuccessful()) {

                AuctionCommentsData auctionCommentsData = response.body().getData();

                if (auctionCommentsData == null) {
                    onBidError(new Server200Exception(response.body()), outBid);
                } else {

                    Timber.d("SendCommentService: got answer, %s ", auctionCommentsData);

                    for (AuctionComment oneComment : auctionCommentsData.auctionComments) {
                        oneComment.status = 0;
                    }
                    success = true;
                    sentBid = auctionCommentsData.auctionComments.get(0);
                    // The server's copy is flagged as a bid, matching what onBidError does for a
                    // failed one.
                    sentBid.isBid = true;

                    //update comments count and price in db
                    AuctionItem auctionItem =
                            dbClient.db().get().object(AuctionItem.class)
                                    .withQuery(
                                            Query.builder()
                                                    .table("auction_item")
                                                    .where("_id=" + sentBid.auctionId)
                                                    .build()
                                    )
                                    .prepare().executeAsBlocking();

                    // The lot is looked up in auction_item by the bid's auctionId; when found, its
                    // comment count goes up by one and its price becomes the bid text parsed as an
                    // int, so text "1500" sets currentPrice to 1500, then the row is written back
                    // and both values are pushed to the collector. A lot missing from the table is
                    // only logged and the bid still counts as sent.
                    if (auctionItem != null) {

                        auctionItem.commentsCount++;
                        auctionItem.currentPrice = Integer.parseInt(sentBid.text);

                        dbClient.db().put().object(auctionItem).prepare().executeAsBlocking();

                        LotCurrentPriceCollector_.getInstance_(SendCommentService.this)
                                .putCommentsCount(auctionItem.id, auctionItem.commentsCount);

                        LotCurrentPriceCollector_.getInstance_(SendCommentService.this)
                                .putPrice(auctionItem.id, auctionItem.currentPrice);

                        Log.d(TAG, "doOnSuccess: auction item updated " + auctionItem);

                    } else {
                        Log.d(TAG, "doOnSuccess: not found aucItem id = " + sentBid.auctionId);
                    }


                    // Analytics gets the amount parsed from the outgoing bid's text, not from the
                    // server's copy, with false as the last argument.
                    Analytics.onBidMade(Integer.parseInt(outBid.text), outBid.auctionId, false);
                    EventBus.getDefault().post(new EventCommentSended(sentBid, success));
                }


            } else {
                onBidError(new Server200Exception(response), outBid);
            }

        } catch (IOException e) {
            e.printStackTrace();
            onBidError(e, outBid);
        }
    }


    /**
     * Mirrors onCommentError for bids, also setting isBid so a failed bid is flagged the same way
     * as a successful one.
     */
    void onBidError(Throwable throwable, AuctionComment outBid) {
        Timber.e(throwable, "SendCommentService on error, while sending bid %s", outBid);
        success = false;
        outBid.status = 2;
        sentBid = outBid;
        sentBid.isBid = true;

        EventBus.getDefault().post(new EventCommentSended(sentBid, success, throwable));
    }
}
