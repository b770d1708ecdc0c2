/*
 * Shows one auction lot as a single scrolling list: a header with photos, prices, properties,
 * seller, countdown and winner, then the comment thread, then a footer for writing comments and
 * opening the bid flow. The lot is read from the local database first and refreshed from the API.
 * Live comments arrive through a comment-thread subscription made via MqttBusController_, and send
 * results arrive as event-bus events from SendCommentService_. Nearly every method reads the
 * shared auctionItem, and the header, comment and bid code need createAndSetAdapter to have built
 * header, footer and adapter first. The lot's status only moves forward through the STATUS_
 * constants, and each step decides which buttons and timers are shown.
 */
package com.brirolor.auction.fragment;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.brirolor.auction.Application;
import com.brirolor.auction.R;
import com.brirolor.auction.activity.ConversationActivity_;
import com.brirolor.auction.activity.CreateLotActivity_;
import com.brirolor.auction.activity.LotActivity;
import com.brirolor.auction.activity.ProfileActivity_;
import com.brirolor.auction.activity.base.Interfaces;
import com.brirolor.auction.activity.base.ToolbarActivity;
import com.brirolor.auction.adapter.CommentsAdapter;
import com.brirolor.auction.bus.EventCommentSended;
import com.brirolor.auction.bus.EventDisplayNotification;
import com.brirolor.auction.bus.EventLotNewComment;
import com.brirolor.auction.db.KlumbaDBClient;
import com.brirolor.auction.debug.Crasher;
import com.brirolor.auction.fragment.base.EventBaseFragment;
import com.brirolor.auction.fragment.base.NetworkRxFragment;
import com.brirolor.auction.network.KlumbaApiClient;
import com.brirolor.auction.network.NetworkErrorHandler;
import com.brirolor.auction.network.model.AuctionComment;
import com.brirolor.auction.network.model.AuctionCommentsData;
import com.brirolor.auction.network.model.AuctionInfo;
import com.brirolor.auction.network.model.AuctionItem;
import com.brirolor.auction.network.model.AuctionItemData;
import com.brirolor.auction.network.model.AuctionPriceData;
import com.brirolor.auction.network.model.AuctionStatusData;
import com.brirolor.auction.network.model.BasicData;
import com.brirolor.auction.network.model.BasicError;
import com.brirolor.auction.network.model.Event;
import com.brirolor.auction.network.model.LotImage;
import com.brirolor.auction.network.model.MyItem;
import com.brirolor.auction.network.model.SimpleData;
import com.brirolor.auction.network.model.UserInfo;
import com.brirolor.auction.network.responce.GenericAnswer;
import com.brirolor.auction.push.SendCommentService_;
import com.brirolor.auction.rx.SingleTerminateSubscriber;
import com.brirolor.auction.service.LotCurrentPriceCollector_;
import com.brirolor.auction.service.MqttBusController_;
import com.brirolor.auction.util.CommonUtils;
import com.brirolor.auction.util.Dialogs;
import com.brirolor.auction.util.NetUtil;
import com.brirolor.auction.util.ViewUtils;
import com.brirolor.auction.view.RecycerDistanceScrollListener;
import com.brirolor.auction.view.SoundPlayer;
import com.brirolor.auction.view.TimeLeftMeter;
import com.brirolor.auction.view.UserAvatar;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.pushtorefresh.storio.sqlite.queries.Query;
import com.pushtorefresh.storio.sqlite.queries.UpdateQuery;

import de.greenrobot.event.EventBus;

import hugo.weaving.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.mvdw.recyclerviewmergeadapter.adapter.RecyclerViewMergeAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.adapter.rxjava.HttpException;

import rx.Single;
import rx.functions.Func1;

import timber.log.Timber;

@EFragment(R.layout.lot_fragment)
@OptionsMenu({R.menu.lot_share_menu,
        R.menu.lot_complain_menu})
public class LotFragment extends EventBaseFragment {

    public static final int FOOTER = 1;
    public static final String TAG = "LotFragmentTAG";
    // The status values are ordered: onAuctionStatusChanged accepts only a value higher than the
    // current one, so a lot moves from unknown to running to ended to winner-known and never back.
    public static final int STATUS_UNKNOWN = 0;
    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_ENDED = 2;
    public static final int STATUS_WINNER_KNOWN = 3;
    @ViewById(R.id.list)
    SuperRecyclerView recyclerView;
    @Bean
    KlumbaApiClient apiClient;
    @Bean
    KlumbaDBClient dbClient;
    View header, footer;
    // Identifies the lot when no auctionItem is passed. -1 means no id, and in that case
    // requestFromWeb falls back to lotUrl.
    @FragmentArg
    @InstanceState
    long lotId = -1;
    @FragmentArg
    @InstanceState
    String lotUrl = null;
    // Passed as the reply target of each locally created comment and bid; -1 is its starting
    // value.
    @InstanceState
    long selectedCommentId = -1;
    TextView tvCommentsExpand;
    SliderLayout sliderLayout;
    ImageButton bSendMessage;
    EditText etCompose;
    SoundPlayer.InterfaceSound newCommentSound;
    TimeLeftMeter tvtimeLeft;
    NetworkErrorHandler networkErrorHandler;
    private CommentsAdapter adapter;
    private List<LotImage> lotImages;
    private RecyclerView.OnScrollListener newMessageScrollListener;
    private AlertDialog errorDialog = null;
    // May arrive as an argument, but init replaces it with the database copy for the same id,
    // which is null when the lot was never stored. The header, timer, bid and comment code reads
    // it without null checks, so that code may run only after it is set.
    @FragmentArg
    @InstanceState
    AuctionItem auctionItem;
    // The current position in the status order. It is saved with the instance state, so it
    // survives recreation.
    @InstanceState
    int auctionStatus = STATUS_UNKNOWN;
    // Fires when the list scroll crosses 240 dp, converted to pixels, in either direction. Past
    // the threshold the toolbar shows the lot title and a countdown; back under it the toolbar
    // returns to its translucent style. The callback reads auctionItem, so it needs the lot
    // loaded.
    private RecycerDistanceScrollListener toolbarVisibilityScrollListener = new RecycerDistanceScrollListener(ViewUtils.dpToPx(240)) {
        @Override
        public void onScrolledDistanceChanged(boolean isScrolledOverMinDistance) {
            if (isScrolledOverMinDistance) {
                showTimeToolbar(auctionItem.title, auctionItem.endTime);
            } else {
                hideTimeToolbar();
            }
        }
    };

    @AfterViews
    void init() {
        newCommentSound = SoundPlayer.createSound(getContext(), R.raw.sound_new_comment);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setRefreshingColorResources(R.color.gplus_color_1, R.color.gplus_color_2, R.color.gplus_color_3,
                R.color.gplus_color_4);
        // Pull-to-refresh reloads the lot, and doOnTerminate in requestFromWeb(long) stops the
        // spinner afterwards.
        recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                resetWebRequestsState();
                requestFromWeb();
            }
        });
        // Zeroing the height of the library's load-more progress view keeps it from taking space
        // below the footer.
        recyclerView.findViewById(R.id.more_progress).getLayoutParams().height = 0; // hide progre on the list bottom
        recyclerView.setOnScrollListener(toolbarVisibilityScrollListener);

        // An auctionItem argument wins over lotId, and lotId is synced to it so onDestroy and
        // getLotId see the same id. The database read below overwrites auctionItem, so a passed
        // item that is not stored yet becomes null and is then loaded from the web by id.
        long id = auctionItem == null ? lotId : auctionItem.id;
        lotId = id;
        auctionItem = dbClient.db().get().object(AuctionItem.class)
                .withQuery(Query.builder().table("auction_item").where("_id=" + id).build()).prepare().executeAsBlocking();
        if (auctionItem == null) {
            requestFromWeb();
        } else {
            // A stored row without advUrl is treated as incomplete: the condition and stock flags
            // are cleared so the header leaves out those lines, the cached data is shown at once,
            // and a full reload follows. A complete row only needs the live parts, status and
            // comments, and comments are fetched only when the stored count is above zero.
            if (auctionItem.advUrl == null) {
                auctionItem.propIsNew = null;
                auctionItem.propIsInStock = null;
                createAndSetAdapter(auctionItem);
                requestFromWeb();
            } else {
                createAndSetAdapter(auctionItem);
                requestAuctionStatus();
                if (auctionItem.commentsCount > 0) {
                    requestComments();
                }
            }
        }
        // The comment-thread subscription is made in every case, using the lot id when the item is
        // still unknown. onDestroy unsubscribes with the same choice of id.
        if (auctionItem == null) {
            connectToCommentThread(lotId);
        } else {
            connectToCommentThread(auctionItem.id);
        }
    }

    // Example from STATUS_RUNNING with newStatus STATUS_WINNER_KNOWN: the current status is not
    // STATUS_ENDED, so the method first calls itself with STATUS_ENDED. That call hides the bid
    // button, stores the end time and sets auctionStatus to 2, and the outer call then stores 3.
    // The ended-state UI is therefore applied before the winner state in every path, and an equal
    // or lower status is ignored.
    void onAuctionStatusChanged(int newStatus) {
        Timber.d("onAuctionStatusChanged() called with: newStatus = [%s] auctionStatus = %s", newStatus, auctionStatus);
        if (newStatus > auctionStatus) {
            if (newStatus == STATUS_WINNER_KNOWN) {
                if (auctionStatus != STATUS_ENDED) {
                    onAuctionStatusChanged(STATUS_ENDED);
                } else {
                    updateWinner(header, auctionItem);
                }
            } else if (newStatus == STATUS_ENDED) {
                updateWinner(header, auctionItem);
                // Guarded because header is null until createAndSetAdapter inflates it. Once
                // bidding is over, the republish button is shown only to the lot's author and the
                // ask-seller button is hidden.
                if (header != null && header.findViewById(R.id.bLotRepublish) != null) {
                    header.findViewById(R.id.bAscSeller).setVisibility(View.GONE);
                    header.findViewById(R.id.bLotRepublish).setVisibility(isMineLot() ? View.VISIBLE : View.GONE);
                }
                getMakeBidButton().setVisibility(View.GONE);
                // Stores the in-memory end time in the saved lot rows and forces the header and
                // toolbar timers into their finished state.
                updateLotEndingTime(auctionItem.endTime, auctionItem.id);
                updateTimeLeftView(-1, 0);
            } else {
                if (header != null && header.findViewById(R.id.bLotRepublish) != null) {
                    header.findViewById(R.id.bAscSeller).setVisibility(isMineLot() ? View.GONE : View.VISIBLE);
                    header.findViewById(R.id.bLotRepublish).setVisibility(View.GONE);
                }
                // While the lot is running, bidding is offered only to users who are neither the
                // author nor barred from bidding. The click starts the bid flow in
                // showBidDialogListener.
                if (isMineLot() || auctionItem.isUserBidForbidden) {
                    getMakeBidButton().setVisibility(View.GONE);
                } else {
                    getMakeBidButton().setVisibility(View.VISIBLE);
                    getMakeBidButton().setOnClickListener(showBidDialogListener);
                }
            }
            auctionStatus = newStatus;
        }
    }

    // Looks up the same _id in auction_item and my_item and rewrites the end time in whichever
    // rows exist, using a blocking get and put on the calling thread; a missing row is skipped.
    // The timestamp is in seconds, as elsewhere in this class, where endTime is multiplied by 1000
    // before it is compared with System.currentTimeMillis().
    void updateLotEndingTime(long eningTimestamp, long lotId) {
        Log.d(TAG, "updateLotEndingTime() called with: eningTimestamp = [" + eningTimestamp + "], lotId = [" + lotId + "]");
        AuctionItem item = dbClient.db().get().object(AuctionItem.class).withQuery(Query.builder()
                .table("auction_item").where("_id=" + lotId).build()).prepare().executeAsBlocking();
        Timber.d("updateLotEndingTime: item %s", item);
        if (item != null) {
            item.endTime = eningTimestamp;
            dbClient.db().put().object(item).prepare().executeAsBlocking();
        }
        MyItem myitem = dbClient.db().get().object(MyItem.class).withQuery(Query.builder()
                .table("my_item").where("_id=" + lotId).build()).prepare().executeAsBlocking();
        Timber.d("updateLotEndingTime: myitem %s", myitem);
        if (myitem != null) {
            myitem.aucEndTime = eningTimestamp;
            dbClient.db().put().object(myitem).prepare().executeAsBlocking();
        }
    }

    // Subscribes to this lot's comment channel through the MqttBusController_ singleton.
    void connectToCommentThread(long id) {
        MqttBusController_.getInstance_(getContext()).subscribeLotComments(id);
    }

    void disconnectFromCommnentThread(long id) {
        MqttBusController_.getInstance_(getContext()).unSubscribeLotComments(id);
    }

    // Handles a live comment for any lot and discards those for other lots. REUSE runs the body
    // directly when already on the UI thread and posts it otherwise. A winner message ends the
    // auction. Any other comment is first checked against the ids already in the list, so a
    // comment that is already shown is dropped. During that scan, an entry with id -1 marks a send
    // that is still waiting for its answer.
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void onEvent(EventLotNewComment comment) {
        if (comment == null || comment.auctionComment == null || auctionItem == null) {
            return;
        }
        if (comment.auctionComment.auctionId == (auctionItem.id)) {
            Timber.d("onEvent: %s", comment.auctionComment);
            if (!comment.auctionComment.winner) {
                boolean sendingInProgress = false;
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    if (adapter.get(i).id == -1) {
                        sendingInProgress = true;
                    }
                    if (comment.auctionComment.id == adapter.get(i).id) {
                        Timber.e("onEvent: dropped new comment was equal to existing");
                        Timber.d("onEvent: comment.auctionComment %s", comment.auctionComment);
                        Timber.d("onEvent: adapter.get(i) %s", adapter.get(i));
                        return;
                    }
                }

                // A reply goes right after the parent's last direct reply. Example: list A(id 5),
                // B(id 6, parent 5), C(id 7) and a new reply to 5. At i=0, A is the parent and not
                // last, so the loop continues. At i=1, B still answers 5 and is not last, so
                // nothing happens. At i=2, C neither is nor answers 5, so the reply is inserted at
                // 2, before C. If the parent's replies reach the end of the list, the reply is
                // appended instead.
                boolean foundParent = false;
                if (comment.auctionComment.parentId > 0) {
                    for (int i = 0; i < adapter.size(); i++) {
                        Timber.d("onEvent: #%d \t %d \t %s ", i, adapter.get(i).id, adapter.get(i).text);
                        if (adapter.get(i).id == (comment.auctionComment.parentId)) {
                            Timber.d("onEvent: found parent %d ", comment.auctionComment.parentId);
                            foundParent = true;
                            // When the parent is the last entry, the loop falls through so the
                            // append below still runs; otherwise the scan moves on to the next
                            // entry.
                            if (i == adapter.size() - 1) {
                            } else {
                                continue;
                            }
                        }

                        if (foundParent) {
                            Timber.d("after parent : %d", i);
                            if (adapter.get(i).parentId != (comment.auctionComment.parentId) || i == adapter.size() - 1) {
                                if (adapter.get(i).id == (comment.auctionComment.parentId) || adapter.get(i).parentId == (comment.auctionComment.parentId)) {
                                    adapter.add(comment.auctionComment);
                                    Timber.d("onEvent: added to the end");
                                } else {
                                    adapter.add(i, comment.auctionComment);
                                    Timber.d("onEvent: added on pos %d", i);
                                }
                                auctionItem.commentsCount++;
                                updateCommentCount(header, auctionItem);
                                adapter.notifyDataSetChanged();
                                // Setting i to the size ends the scan after one insertion.
                                i = adapter.size();
                            }
                        }
                    }
                    // A reply whose parent is not in the loaded list triggers a full comment
                    // reload instead of an insertion.
                    if (!foundParent) {
                        requestComments();
                    }
                } else {
                    // A top-level comment under the current user name that arrives while a local
                    // send is pending is dropped. The confirmation handled in
                    // onEvent(EventCommentSended) adds the server copy in place of the pending
                    // entry. Replies do not get this check.
                    if (sendingInProgress && comment.auctionComment.authorName.equalsIgnoreCase(Application.getUserName())) {
                        Log.d(TAG, "onEvent: dropperd, it's my comment. Event fired before answer to http request");
                        return;
                    }
                    adapter.add(comment.auctionComment);
                    auctionItem.commentsCount++;
                    updateCommentCount(header, auctionItem);
                    adapter.notifyItemInserted(adapter.size() - 1);
                }
                // The scroll listener's recount can go negative. Example: with 10 comments and the
                // footer at position 11 fully visible, it gives 10 - 11 = -1. The counter
                // therefore restarts from zero before counting this comment, and the sound and
                // banner follow every accepted comment.
                if (unseenMessageCount < 0) {
                    unseenMessageCount = 0;
                }
                unseenMessageCount++;
                newCommentSound.play();
                onNewUnseenComment();
            } else {
                // A winner message reuses the comment fields. The author fields become the winner
                // and the timestamp becomes the end time. The text holds the winning bid and is
                // parsed with Integer.parseInt, which throws NumberFormatException on non-digit
                // text.
                Timber.d("onEvent: message about winner");
                auctionItem.winnerName = comment.auctionComment.authorName;
                auctionItem.winnerUserUrl = comment.auctionComment.authorUrl;
                auctionItem.winnerAvatar = comment.auctionComment.authorAvatar;
                auctionItem.winnerOnline = comment.auctionComment.isAuthorOnline;
                if (comment.auctionComment.text != null) {
                    auctionItem.winningBid = Integer.parseInt(comment.auctionComment.text);
                }
                auctionItem.endTime = (comment.auctionComment.timestamp);
                updateWinner(header, auctionItem);
                onAuctionStatusChanged(STATUS_WINNER_KNOWN);
                newCommentSound.play();
            }
        } else {
            Timber.e("discarded, current id %d onEvent() called with: comment = [%s]", auctionItem.id, comment);
        }
    }

    // Compares the id from Application.getUserId_2() with the lot's author id; needs auctionItem
    // to be set.
    boolean isMineLot() {
        return Application.getUserId_2() == auctionItem.authorId;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the dismiss listener before dismissing stops the error dialog from scheduling
        // its delayed back navigation on a fragment that is going away.
        if (errorDialog != null) {
            errorDialog.setOnDismissListener(null);
            errorDialog.dismiss();
            errorDialog = null;
        }
        // Unsubscribes with the same id init subscribed with, whether or not the item loaded.
        disconnectFromCommnentThread(auctionItem == null ? lotId : auctionItem.id);
        if (newCommentSound != null) {
            newCommentSound.destroy();
        }
        // Resets the host toolbar's action-menu button color, which showTimeToolbar may have
        // changed; the host must be a ToolbarActivity.
        if (getActivity() != null) {
            ((ToolbarActivity) getActivity()).setToolbarActionMenuButtonColor(Color.TRANSPARENT);
        }
    }

    void sendComment() {
        String text = etCompose.getText().toString();
        Timber.d("sendComment: text = %s", text);
        // Empty text and a disabled send button both stop here, so the IME send action cannot get
        // past the banned or inactive state set by checkCommentingAbility. Without a network the
        // user gets an error dialog and the typed text is kept.
        if (text.length() == 0 || !bSendMessage.isEnabled()) {
            return;
        }
        if (NetUtil.isNetworkAvailable(getContext())) {
            // The comment appears at once as a local entry and the in-memory count goes up.
            // SendCommentService_ does the upload. onEvent(EventCommentSended) later swaps in the
            // server copy, or marks or removes the first entry with a negative id.
            AuctionComment newComment = AuctionComment.createLocalSendingComment(text, false, auctionItem.id, selectedCommentId);
            Timber.d("sendComment: %s", newComment);
            adapter.add(newComment);
            auctionItem.commentsCount++;
            adapter.notifyItemInserted(adapter.size() - 1);
            SendCommentService_.intent(getActivity()).sendComment(newComment).start();
            etCompose.getText().clear();
        } else {
            Dialogs.createErrorDialog(getActivity(), getString(R.string.dialog_error_no_internet)).show();
        }
    }

    void sendBid(long bid) {
        if (NetUtil.isNetworkAvailable(getContext())) {
            // A bid travels like a comment whose text is the amount in decimal, for example 1500
            // becomes "1500", with the bid flag set. It goes through the service's sendBid action
            // and leaves the input field untouched.
            AuctionComment newComment = AuctionComment.createLocalSendingComment(String.valueOf(bid), true, auctionItem.id, selectedCommentId);
            Timber.d("sendbid: %s", newComment);
            adapter.add(newComment);
            auctionItem.commentsCount++;
            adapter.notifyItemInserted(adapter.size() - 1);
            SendCommentService_.intent(getActivity()).sendBid(newComment).start();
        } else {
            Dialogs.createErrorDialog(getActivity(), getString(R.string.dialog_error_no_internet)).show();
        }
    }

    // Resends an existing comment object through the service without adding another row.
    void onCommentResend(AuctionComment comment) {
        SendCommentService_.intent(getActivity()).sendComment(comment).start();
    }

    // The list is kept even when nothing is drawn, so slider clicks can open it later. Each image
    // gets a slider page that loads through Glide tied to this fragment and uses the shared click
    // listener. The header's indicator is attached afterwards, so header must be non-null here.
    // Calling this again rebuilds every page.
    private void updateImageAdapter(List<LotImage> lotImages) {
        this.lotImages = lotImages;
        if (lotImages == null || lotImages.size() == 0 || sliderLayout == null) {
            return;
        }
        sliderLayout.removeAllSliders();
        for (LotImage lotImage : lotImages) {
            DefaultSliderView defaultSliderView = new DefaultSliderView(getContext());
            defaultSliderView.withRequestManager(Glide.with(this));
            defaultSliderView.setOnSliderClickListener(sliderClickListener);
            sliderLayout.addSlider(defaultSliderView
                    .image(lotImage.image)
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop));
        }
        PagerIndicator indicator = (PagerIndicator) header.findViewById(R.id.indicator);
        sliderLayout.setCustomIndicator(indicator);
        indicator.onPageSelected(0);
    }

    private void resetWebRequestsState() {
    }

    // Decides the status from local data. Example: endTime 1,700 s against a clock of 1,699,500 ms
    // gives 1,700,000 >= 1,699,500, so the lot is running and no request is made. Once the clock
    // passes 1,700,000 ms the lot is ended, and requestWinnerClickListener asks the server for the
    // winner; it is called with a null view, which it does not use.
    private void requestAuctionStatus() {
        if (auctionItem != null && auctionItem.winnerName != null) {
            Timber.d("requestAuctionStatus: winner already known %s", auctionItem.winnerName);
            onAuctionStatusChanged(STATUS_WINNER_KNOWN);
        } else if (auctionItem != null && auctionItem.endTime * 1000 >= System.currentTimeMillis()) {
            Timber.d("requestAuctionStatus: too early for request");
            onAuctionStatusChanged(STATUS_RUNNING);
        } else {
            onAuctionStatusChanged(STATUS_ENDED);
            requestWinnerClickListener.onClick(null);
        }
    }

    // There are three cases. With neither item nor id, the lot page is opened from lotUrl and the
    // screen closes. With only an id, the lot is fetched behind a blocking loader. With an item
    // loaded, it is refreshed behind the lighter intermediate progress only. The combination that
    // also has no url is first reported through Crasher.
    void requestFromWeb() {
        Timber.d("requestFromWeb: lotId %d auctionItem %s", lotId, auctionItem);
        if (auctionItem == null && lotId == -1 && lotUrl == null) {
            Log.e(TAG, "requestFromWeb: error. wron request params");
            Crasher.sendCrash(new IllegalArgumentException("Wrong params in lot fragment"), null, true);
        }
        if (auctionItem == null && lotId == -1) {
            showUrl(lotUrl);
        } else if (auctionItem == null) {
            requestFromWeb(lotId);
            ((Interfaces.ProgressDisplayActivity) getActivity()).showBlockingLoader();
        } else {
            requestFromWeb(auctionItem.id);
        }
    }

    // Fetches the lot, bound to this fragment's destroy event and with the network conditions from
    // NetworkRxFragment applied. The host must implement ProgressDisplayActivity.
    void requestFromWeb(final long auctionId) {
        ((Interfaces.ProgressDisplayActivity) getActivity()).showIntermediateProgress();
        apiClient.get().getAuctionItem(auctionId).compose(this.<AuctionItemData>bindUntilDestroyEvent().forSingle()).compose(NetworkRxFragment.<AuctionItemData>applyNetworkConditionsSingle())
                .subscribe(new SingleTerminateSubscriber<AuctionItemData>() {
                    @Override
                    public void doOnSuccess(AuctionItemData auctionItemData) {
                        // The server copy replaces the shared item. The first load builds the
                        // whole list; later loads only redraw the header and resync the comments.
                        // Images are stored before the item row, and both writes block the thread
                        // that delivers the result.
                        auctionItem = auctionItemData.auctionItem;
                        if (adapter == null) {
                            createAndSetAdapter(auctionItem);
                        } else {
                            setHeaderData(header, auctionItemData.auctionItem);
                            updateComments();
                        }
                        if (auctionItem.getImages() != null && auctionItem.getImages().size() != 0)
                            dbClient.db().put().objects(auctionItem.getImages()).prepare().executeAsBlocking();
                        dbClient.db().put().object(auctionItem).prepare().executeAsBlocking();
                    }

                    @Override
                    public void doOnError(Throwable error) {
                        // HTTP 400 is handled by opening the lot's web page externally and closing
                        // this screen; the address is built from the lot id when no lotUrl was
                        // given. Other errors go to onError, which shows a dialog that leaves the
                        // screen when it is dismissed.
                        if (error instanceof HttpException && ((HttpException) error).code() == 400) {
                            if (lotUrl == null) {
                                lotUrl = "https://lots.example/aukcion/lot-" + auctionId;
                            }
                            showUrl(lotUrl);
                        } else {
                            LotFragment.this.onError(error);
                        }
                    }

                    @Override
                    public void doOnTerminate() {
                        // Runs after either success or error. The isAdded check keeps it away from
                        // a detached fragment's host. It stops the pull-to-refresh spinner and
                        // hides both kinds of loader, whichever one was shown.
                        if (isAdded()) {
                            if (recyclerView != null) {
                                recyclerView.getSwipeToRefresh().setRefreshing(false);
                            }
                            ((Interfaces.ProgressDisplayActivity) getActivity()).hideIntermediateProgress();
                            ((Interfaces.ProgressDisplayActivity) getActivity()).hideBlockingLoader();
                        }
                    }
                });
    }

    // Hands the address to whichever app handles ACTION_VIEW and then finishes the host activity.
    void showUrl(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        getActivity().finish();
    }

    // Builds the single list as header view, comments adapter, footer view. Position 0 is the
    // header, comment i sits at position i + 1, and the footer follows the last comment. The
    // adapter and footer must exist before setHeaderData, because its status and commenting checks
    // call getMakeBidButton and the adapter's click listener.
    void createAndSetAdapter(@NonNull AuctionItem item) {
        Log.d(TAG, "createAndSetAdapter() called with: item = [" + item + "]");
        RecyclerViewMergeAdapter mergeAdapter = new RecyclerViewMergeAdapter();
        adapter = new CommentsAdapter(item.comments);
        header = LayoutInflater.from(getActivity()).inflate(R.layout.lot_header, null);
        footer = LayoutInflater.from(getActivity()).inflate(R.layout.lot_footer, null);
        setupFooter(footer);

        mergeAdapter.addView(header);
        setHeaderData(header, item);

        mergeAdapter.addAdapter(adapter);
        mergeAdapter.addView(footer);

        recyclerView.setAdapter(mergeAdapter);
    }

    // Valid only after createAndSetAdapter has inflated the footer; before that, footer is null.
    Button getMakeBidButton() {
        return (Button) footer.findViewById(R.id.bShowBidDialog);
    }

    // Loads the full comment list and replaces the item's comments and count with it. A response
    // without a list leaves both as they were. In either case the adapter is resynced and the
    // count label is redrawn.
    private void requestComments() {
        apiClient.get().getAuctionComments(auctionItem.id)
                .compose(NetworkRxFragment.<AuctionCommentsData>applyNetworkConditionsSingle())
                .compose(this.<AuctionCommentsData>bindUntilDestroyEvent().<AuctionCommentsData>forSingle())
                .subscribe(new SingleTerminateSubscriber<AuctionCommentsData>() {
                    @Override
                    public void doOnSuccess(AuctionCommentsData auctionCommentsData) {
                        if (auctionCommentsData == null || auctionCommentsData.auctionComments == null) {
                        } else {
                            if (auctionItem.comments == null) {
                                auctionItem.comments = new ArrayList<AuctionComment>();
                            } else {
                                auctionItem.comments.clear();
                            }
                            auctionItem.comments.addAll(auctionCommentsData.auctionComments);
                            auctionItem.commentsCount = auctionCommentsData.auctionComments.size();
                        }
                        updateComments();
                        updateCommentCount(header, auctionItem);
                    }
                });
    }

    // True unless the user is barred from bidding on this lot or the lot is inactive.
    // afterTextChanged uses it to decide whether typing may enable the send button.
    boolean canComment() {
        return !(auctionItem.isUserBidForbidden || auctionItem.isInactive());
    }

    // If the footer has not been set up yet, setupFooter runs and calls back here at its end. While
    // etCompose is set, this branch is not taken again; onDestroyView clears it with the view.
    void checkCommentingAbility() {
        if (etCompose == null) {
            setupFooter(footer);
        } else if (auctionItem.isUserBidForbidden) {
            getMakeBidButton().setVisibility(View.GONE);
            SpannableString ss = new SpannableString(getString(R.string.auction_comment_banned_text));
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    UserInfo moderatorUserInfo = new UserInfo(34153, "Moderator", "https:\\\\jpg.st.lots.example\\img\\users\\avatars\\34\\avatar-34153-20160527085224.jpg", true);
                    ConversationActivity_.intent(getContext()).userInfo(moderatorUserInfo).start();
                }
            };
            ss.setSpan(clickableSpan, ss.length() - 10, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            etCompose.setText(ss);
            etCompose.setMovementMethod(LinkMovementMethod.getInstance());
            etCompose.setKeyListener(null);
            bSendMessage.setEnabled(false);
            adapter.setOnItemClickListener(null);
        } else if (auctionItem.isInactive()) {
            getMakeBidButton().setVisibility(View.GONE);
            etCompose.setKeyListener(null);
            bSendMessage.setEnabled(false);
            adapter.setOnItemClickListener(null);
            etCompose.setText("Комментирование в предвыставленном лоте запрещено");
        }
    }

    // Runs once per view, because a non-null etCompose marks the footer as wired. The send button
    // starts disabled and is enabled only by typing when canComment() allows it.
    void setupFooter(@NonNull View footer) {
        if (etCompose == null) {
            bSendMessage = (ImageButton) footer.findViewById(R.id.bSendMessage);
            bSendMessage.setEnabled(false);
            etCompose = (EditText) footer.findViewById(R.id.etComposeMessage);

            etCompose.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // Only the IME send action is consumed; other editor actions return false and
                    // keep their default handling.
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        LotFragment.this.sendComment();
                        handled = true;
                    }
                    return handled;
                }
            });
            etCompose.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (canComment()) {
                        bSendMessage.setEnabled(etCompose.length() > 0);
                    }
                }
            });
            bSendMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendComment();
                }
            });

            // Applied last, after the listeners exist, so the wiring above does not undo its lock
            // on the field and button. checkCommentingAbility sees etCompose set and does not call
            // back here.
            checkCommentingAbility();
        }
    }

    // Fills the header from an item, looking up its views by id on each call. It is reached from
    // createAndSetAdapter, the refresh path and swapData, so listeners and timers are set again
    // every time. It returns early without a header or when detached, because getString and the
    // views need a live host.
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void setHeaderData(final View header, AuctionItem item) {
        Log.d("LotFragment", "setHeaderData: " + item);
        if (header == null) {
            Timber.e("setHeaderData: HEADER view was null");
            return;
        } else if (!isAdded() || getActivity() == null) {
            Timber.e("setHeaderData: Fragment is not added");
            return;
        }
        //update views with auctionItem data
        TextView tvTitle = (TextView) header.findViewById(R.id.tvHeaderTitle);
        TextView tvPrice = (TextView) header.findViewById(R.id.tvPrice);
        TextView tvPriceStep = ((TextView) header.findViewById(R.id.tvPriceStep));
        TextView tvPriceBliz = (TextView) header.findViewById(R.id.tvBlizPrice);
        TextView tvUserName = (TextView) header.findViewById(R.id.tvUserName);
        TextView tvRatingPositive = (TextView) header.findViewById(R.id.tvRatingPositive);
        TextView tvRatingNegative = (TextView) header.findViewById(R.id.tvRatingNegative);
        if (item.isInactive()) {
        }
        final UserAvatar uaAuthor = (UserAvatar) header.findViewById(R.id.uaAuthor);
        header.findViewById(R.id.opinClickHandler).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAuthorOpinion(uaAuthor.getUserInfo());
            }
        });
        tvCommentsExpand = (TextView) header.findViewById(R.id.tvCommentsShowAll);
        sliderLayout = (SliderLayout) header.findViewById(R.id.slider);
        header.findViewById(R.id.bAscSeller).setOnClickListener(askSellerClickListener);
        header.findViewById(R.id.bLotRepublish).setOnClickListener(republishClickListener);
        tvtimeLeft = ((TimeLeftMeter) header.findViewById(R.id.tvTimeLeft));
        TextView tvDescTitles = (TextView) header.findViewById(R.id.tvDescPropertiesTitles);
        TextView tvDescVals = (TextView) header.findViewById(R.id.tvDescPropertiesValues);
        TextView tvDescText = (TextView) header.findViewById(R.id.tvDescText);
        // The countdown length is the end time in seconds, converted to milliseconds, minus now.
        // Example: endTime 2,000 s and a clock of 1,940,000 ms give 60,000 ms, one minute; a past
        // end time gives a negative length. When the meter stops, chronometerStatusListener moves
        // the lot to STATUS_ENDED.
        tvtimeLeft.setEndTimeString("Завершено");
        tvtimeLeft.setCountDown(true);
        tvtimeLeft.setDurationMsec(item.endTime * 1000 - System.currentTimeMillis());
        tvtimeLeft.setOnChronometerStatusListener(chronometerStatusListener);
        tvtimeLeft.start();
        // The starting status comes from the same data. A past end time or a known winner name
        // leads to ENDED or WINNER_KNOWN, depending on item.winnerName, and anything else leads to
        // RUNNING; onAuctionStatusChanged ignores lower or equal values.
        if (item.endTime < System.currentTimeMillis() / 1000 || auctionItem.winnerName != null) {
            if (item.winnerName == null) {
                onAuctionStatusChanged(STATUS_ENDED);
            } else {
                onAuctionStatusChanged(STATUS_WINNER_KNOWN);
            }
        } else {
            onAuctionStatusChanged(STATUS_RUNNING);
        }
        tvTitle.setText(item.title);
        tvPrice.setText(getString(R.string.auction_lot_price, item.getCurrentDisplayPrice()));
        // A zero step hides the step value and its title with INVISIBLE, so they keep their space
        // in the layout.
        if (item.priceStep == 0) {
            tvPriceStep.setVisibility(View.INVISIBLE);
            header.findViewById(R.id.tvPriceStepTitle).setVisibility(View.INVISIBLE);
        } else {
            tvPriceStep.setText(getString(R.string.auction_lot_price, item.priceStep));
            tvPriceStep.setVisibility(View.VISIBLE);
            header.findViewById(R.id.tvPriceStepTitle).setVisibility(View.VISIBLE);
        }
        tvPriceBliz.setText(getString(R.string.auction_lot_price, item.blizPrice));
        tvUserName.setText(item.authorName);
        tvUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uaAuthor.callOnClick();
            }
        });
        tvRatingPositive.setText(String.valueOf(item.authorOpCountPositive));
        tvRatingNegative.setText(String.valueOf(item.authorOpCountNegative));

        // Builds two parallel columns, labels and values, adding one line to each for every
        // property present, so line n of one matches line n of the other. Every line starts with a
        // newline, and substring(1) drops the first one. Example: with only brand and size set,
        // each column gets two lines. A gender value other than the three constants adds nothing.
        StringBuilder sbTitles = new StringBuilder();
        StringBuilder sbVals = new StringBuilder();
        Log.d(TAG, "setHeaderData: prop is new " + item.propIsNew);
        if (item.propIsNew != null) {
            sbTitles.append("\nСостояние:");
            sbVals.append(item.propIsNew ? "\nновое" : "\nб/у");
        }
        if (item.propIsInStock != null) {
            sbTitles.append("\nНаличие:");
            sbVals.append(item.propIsInStock ? "\nв наличии" : "\nпод заказ");
        }
        if (item.propBrand != null) {
            sbTitles.append("\nБренд:");
            sbVals.append("\n").append(item.propBrand);
        }
        if (item.propGender == AuctionItem.GENDER_MALE) {
            sbTitles.append("\nПол:");
            sbVals.append("\n").append("на мальчика");
        } else if (item.propGender == AuctionItem.GENDER_FEMALE) {
            sbTitles.append("\nПол:");
            sbVals.append("\n").append("на девочку");
        } else if (item.propGender == AuctionItem.GENDER_BOTH) {
            sbTitles.append("\nПол:");
            sbVals.append("\n").append("унисекс");
        }
        if (item.propSize != null) {
            sbTitles.append("\nРазмер:");
            sbVals.append("\n").append(item.propSize);
        }
        if (item.propColor != null) {
            sbTitles.append("\nЦвет:");
            sbVals.append("\n").append(item.propColor);
        }
        if (item.propDelivery != null) {
            sbTitles.append("\nДоставка:");
            sbVals.append("\n").append(item.propDelivery);
        }
        Log.d(TAG, "setHeaderData: sbVal " + sbVals);
        // The values builder is non-empty exactly when the labels builder is, because each branch
        // appends to both.
        if (sbVals.length() > 0) {
            tvDescVals.setText(sbVals.substring(1, sbVals.length()));
            tvDescTitles.setText(sbTitles.substring(1, sbTitles.length()));
        } else {
            tvDescVals.setText(null);
            tvDescTitles.setText(null);
        }
        if (item.text != null) {
            tvDescText.setText(item.text.trim());
        }
        // The commenting check reads the banned and inactive flags from the shared auctionItem,
        // not from item. Images go to the slider only when present, and invalidateOptionsMenu
        // makes onPrepareOptionsMenu redraw the favorite star.
        updateCommentCount(header, item);
        updateWinner(header, item);
        checkCommentingAbility(); // uses banned status
        if (item.getImages() != null && item.getImages().size() > 0) {
            updateImageAdapter(item.getImages());
        }
        getActivity().invalidateOptionsMenu();

        // Inactive lots hide both seller blocks. The author avatar's user info, which the opinion
        // and name clicks use, is set only for active lots.
        if (item.isInactive()) {
            header.findViewById(R.id.rlSeller).setVisibility(View.GONE);
            header.findViewById(R.id.cvSeller).setVisibility(View.GONE);
        } else {
            header.findViewById(R.id.rlSeller).setVisibility(View.VISIBLE);
            header.findViewById(R.id.cvSeller).setVisibility(View.VISIBLE);

            uaAuthor.setUserInfo(new UserInfo(item.authorId, item.authorName, item.authorAvatar, false));
        }
    }

    // Writes the count to the database first, even when detached, then redraws the title count.
    // The expand label offers the remainder when at least five comments are loaded and the totals
    // differ. Example: 12 total with 5 loaded shows 7 earlier comments, and tapping the label
    // loads them all; with 4 loaded, or 12 of 12, the label is hidden. Needs header and adapter to
    // be set.
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void updateCommentCount(View header, AuctionItem item) {
        writeDataToDb(item.commentsCount, item.id);
        if (getActivity() == null || !isAdded()) {
            return;
        }
        if (tvCommentsExpand == null) {
            tvCommentsExpand = (TextView) header.findViewById(R.id.tvCommentsShowAll);
        }
        ((TextView) header.findViewById(R.id.tvCommentsTitleCount)).setText(getString(R.string.auction_lot_comments_title, item.commentsCount));
        Timber.d("updateCommentCount:in adapter %d total %d", adapter.size(), item.commentsCount);
        if (adapter.size() >= 5 && item.commentsCount != adapter.size()) {
            tvCommentsExpand.setText(String.format("предыдущие %d", item.commentsCount - adapter.size()));
            tvCommentsExpand.setOnClickListener(loadAllCommentsClickListener);
            tvCommentsExpand.setVisibility(View.VISIBLE);
        } else {
            tvCommentsExpand.setVisibility(View.GONE);
        }
    }

    // Hides the winner card first, so an item with no winner name, or an empty one, leaves it
    // hidden. With a name, it fills in name, bid and avatar, makes the name trigger the avatar's
    // click, and forces the timers into their finished state.
    void updateWinner(View header, AuctionItem item) {
        Timber.d("updateWinner: ");
        View winnerLay = header.findViewById(R.id.cvWinner);
        winnerLay.setVisibility(View.GONE);
        if (item.winnerName != null && item.winnerName.length() > 0) {
            TextView tvWinnerUserName = (TextView) winnerLay.findViewById(R.id.tvWinnerName);
            TextView tvWinnerBid = (TextView) winnerLay.findViewById(R.id.tvWinnerBid);
            final UserAvatar uaWinner = (UserAvatar) winnerLay.findViewById(R.id.uaWinner);
            tvWinnerUserName.setText(item.winnerName);
            tvWinnerUserName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    uaWinner.callOnClick();
                }
            });
            tvWinnerBid.setText(String.valueOf(item.winningBid));
            uaWinner.setUserInfo(new UserInfo(item.winnerId, item.winnerName, item.winnerAvatar, item.winnerOnline));

            winnerLay.setVisibility(View.VISIBLE);
            updateTimeLeftView(-1, 0);
        }

    }

    // Ended states replace the seconds with -1, so the duration is the minutes in milliseconds
    // minus 1,000. Example: the only arguments used in this class, (-1, 0), give -1,000 ms for the
    // header meter and, when attached, the toolbar meter.
    private void updateTimeLeftView(int secsLeft, int minLeft) {
        if (auctionStatus == STATUS_ENDED || auctionStatus == STATUS_WINNER_KNOWN) {
            secsLeft = -1;
        }
        Timber.d("onUpdateTimer() called with: secsLeft = [%s], minLeft = [%s] ", secsLeft, minLeft);
        TimeLeftMeter tvTimeLeft = (TimeLeftMeter) header.findViewById(R.id.tvTimeLeft);
        tvTimeLeft.setDurationMsec(TimeUnit.MINUTES.toMillis(minLeft) + TimeUnit.SECONDS.toMillis(secsLeft));
        tvTimeLeft.start();
        if (getToolbar() != null) {
            TimeLeftMeter tvToolbartimer = (TimeLeftMeter) getToolbar().findViewById(R.id.tvTimeLeftToolbar);
            tvToolbartimer.setDurationMsec(TimeUnit.MINUTES.toMillis(minLeft) + TimeUnit.SECONDS.toMillis(secsLeft));
            tvToolbartimer.start();
        }
    }

    // Null when detached; otherwise the host must be a ToolbarActivity.
    private Toolbar getToolbar() {
        return isAdded() ? ((ToolbarActivity) getActivity()).getToolbar() : null;
    }

    // Acts only when the toolbar meter is not yet visible, so repeated scroll callbacks do not
    // restart it. An ended lot gets a fixed negative duration of -1,001 ms. Otherwise the
    // remaining time is computed from timeTillEnd in seconds, as for the header meter. The stop
    // listener is shared with the header meter.
    public void showTimeToolbar(String title, long timeTillEnd) {
        if (getToolbar() != null && getToolbar().findViewById(R.id.tvTimeLeftToolbar).getVisibility() != View.VISIBLE) {
            getToolbar().setBackgroundColor(Color.parseColor("#defafbfd"));
            getToolbar().setTitle(title);
            TimeLeftMeter chr = ((TimeLeftMeter) getToolbar().findViewById(R.id.tvTimeLeftToolbar));
            chr.setCountDown(true);
            chr.setEndTimeString("Завершено");
            chr.setVisibility(View.VISIBLE);
            if (auctionStatus == STATUS_ENDED || auctionStatus == STATUS_WINNER_KNOWN) {
                chr.setDurationMsec(-1001);
            } else {
                chr.setDurationMsec(timeTillEnd * 1000 - System.currentTimeMillis());
            }
            chr.setOnChronometerStatusListener(chronometerStatusListener);
            chr.start();

            ((ToolbarActivity) getActivity()).setToolbarBackButtonColor(Color.TRANSPARENT);
            ((ToolbarActivity) getActivity()).setToolbarMenuButtonColor(Color.TRANSPARENT);
            ((ToolbarActivity) getActivity()).setToolbarActionMenuButtonColor(Color.parseColor("#676768"));
        }
    }

    // The reverse of showTimeToolbar, guarded on the meter not already being GONE. It restores the
    // translucent background and the white back and menu buttons.
    public void hideTimeToolbar() {
        if (getToolbar() != null && getToolbar().findViewById(R.id.tvTimeLeftToolbar).getVisibility() != View.GONE) {
            getToolbar().setBackgroundResource(R.drawable.toolbar_translucent);
            getToolbar().setTitle(null);
            getToolbar().findViewById(R.id.tvTimeLeftToolbar).setVisibility(View.GONE);

            ((ToolbarActivity) getActivity()).setToolbarBackButtonColor(Color.WHITE);
            ((ToolbarActivity) getActivity()).setToolbarMenuButtonColor(Color.WHITE);
            ((ToolbarActivity) getActivity()).setToolbarActionMenuButtonColor(Color.TRANSPARENT);
        }
    }

    // Redraws the header from another item without replacing auctionItem, so code that reads the
    // shared item keeps its old values.
    public void swapData(AuctionItem auctionItem) {
        setHeaderData(header, auctionItem);
    }

    // On success the server copy replaces the local entry. Any entry already holding the server
    // id, for example one added by a live event, is removed, then the first entry with a negative
    // id, and the server comment is appended. Notifications are paused so the three edits produce
    // a single notifyDataSetChanged. The count label is redrawn afterwards for every event,
    // including events about other lots.
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void onEvent(EventCommentSended eventCommentSended) {
        Timber.d("onEvent: %s", eventCommentSended);
        if (eventCommentSended.auctionId == auctionItem.id) {
            if (eventCommentSended.success) {
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    Timber.d("adapt: %d \t %s", adapter.get(i).id, adapter.get(i).text);
                }
                int deleteCommentPos = -1;
                for (int i = 0; i < adapter.size(); i++) {
                    if (adapter.get(i).id == eventCommentSended.commentId) {
                        deleteCommentPos = i;
                        break;
                    }
                }
                adapter.setNotifyOnChange(false);
                if (deleteCommentPos != -1) {
                    adapter.removeAt(deleteCommentPos);
                }

                int sendingPos = -1;
                for (int i = 0; i < adapter.size(); i++) {
                    if (adapter.get(i).id < 0) {
                        sendingPos = i;
                        break;
                    }
                }
                if (sendingPos != -1) {
                    adapter.removeAt(sendingPos);
                }
                adapter.add(eventCommentSended.comment);
                adapter.notifyDataSetChanged();
                adapter.setNotifyOnChange(true);
            } else {
                boolean deleteComment = false;
                if (eventCommentSended.throwable != null) {
                    BasicError error = NetworkErrorHandler.getFirstError(eventCommentSended.throwable);
                    // For error codes 1003 and 1002 the server message is shown and the
                    // placeholder is removed. Other errors (and failures with no server error, such
                    // as an IOException) go to the generic handler and the placeholder stays,
                    // marked as failed.
                    if (error != null && (error.code == 1003 || error.code == 1002)) {
                        deleteComment = true;
                        ((Interfaces.NetworkErrorDisplayActivity) getActivity()).showError(error.message, error.code);
                    } else {
                        ((Interfaces.NetworkErrorDisplayActivity) getActivity()).onError(eventCommentSended.throwable);
                    }
                }
                // With no throwable, nothing is shown and the entry is kept, marked as failed.
                onCommentSendingFail(eventCommentSended.comment, deleteComment);
            }
        }
        updateCommentCount(header, auctionItem);
    }

    // The id used to match notifications: the loaded item's id, or the argument id before the item
    // loads.
    private long getLotId() {
        return auctionItem == null ? lotId : auctionItem.id;
    }

    // Registered with priority 2 and delivered on the posting thread, this handler can cancel
    // delivery to lower-priority subscribers. While this screen is visible, a notification whose
    // payload is a list starting with an Event for this lot is suppressed. Only the first element
    // is checked.
    public void onEvent(EventDisplayNotification eventDisplayNotification) {
        Timber.d("onEvent() called with: eventDisplayNotification = [%s]", eventDisplayNotification);
        if (getActivity() != null && isVisible()) {
            if (eventDisplayNotification.payload instanceof List) {
                List<?> events = ((List) eventDisplayNotification.payload);
                if (events.size() > 0 && events.get(0) instanceof Event) {
                    if (((Event) events.get(0)).objectId == getLotId()) {
                        EventBus.getDefault().cancelEventDelivery(eventDisplayNotification);
                    }
                }
            }
        }
    }

    // Resyncs the adapter from the item's list only when the sizes differ, pausing notifications
    // for one bulk refresh and then redrawing the count. Equal sizes only rebind the rows, so a
    // list of the same size with different content is not copied.
    private void updateComments() {
        if (auctionItem.comments == null) {
            auctionItem.comments = new ArrayList<>();
        }
        Timber.d("updateComments: adapter %d comments %d", adapter.size(), auctionItem.comments.size());
        if (adapter.size() != auctionItem.comments.size()) {
            adapter.setNotifyOnChange(false);
            adapter.clear();
            adapter.addAll(auctionItem.comments);
            adapter.notifyDataSetChanged();
            adapter.setNotifyOnChange(true);
            updateCommentCount(header, auctionItem);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    // Acts on the first entry with a negative id, not necessarily the one passed in, which is only
    // logged. Removing it lowers the count and redraws the label; keeping it sets status 2 and
    // leaves the row in place. With no such entry, the rows are only rebound.
    private void onCommentSendingFail(AuctionComment failedComment, boolean remove) {
        Timber.d("onCommentSendingFail() called with: failedComment = [%s]", failedComment);
        int failedPos = -1;
        for (int i = 0; i < adapter.size(); i++) {
            if (adapter.get(i).id < 0) {
                failedPos = i;
                break;
            }
        }
        Timber.d("onCommentSendingFail: failed pos %d", failedPos);
        if (failedPos >= 0) {
            if (remove) {
                adapter.removeAt(failedPos);
                auctionItem.commentsCount--;
                updateCommentCount(header, auctionItem);
            } else {
                adapter.get(failedPos).status = 2;
            }
        }
        adapter.notifyDataSetChanged();
    }

    // Plays the slide-in on the new-comment banner, makes its click scroll down, and sets a plural
    // label for the unseen count. The scroll listener is added once, on the first unseen comment,
    // and stays on the list.
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void onNewUnseenComment() {
        if (isAdded() && getView() != null) {
            Timber.d("onNewUnseenComment: %d", unseenMessageCount);
            YoYo.with(Techniques.SlideInUp)
                    .showBefore()
                    .playOn(getView().findViewById(R.id.tvNewComment));

            getView().findViewById(R.id.tvNewComment).setOnClickListener(scrollToNewMessagesClickListener);
            ((TextView) getView().findViewById(R.id.tvNewComment)).setText(
                    Application.getQuantityString(getContext(), R.plurals.messages, unseenMessageCount));
        }

        if (newMessageScrollListener == null) {
            newMessageScrollListener = new RecyclerView.OnScrollListener() {
                LinearLayoutManager linearLayoutManager = null;

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (linearLayoutManager == null) {
                        linearLayoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                    }
                    if (linearLayoutManager != null) {
                        int lPos = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                        if (lPos == RecyclerView.NO_POSITION) {
                            return;
                        }
                        // Positions count the header, so the comment index is lPos - 1. Example:
                        // 10 comments with 3 unseen (indices 7 to 9). If position 9 is the last
                        // fully shown, index 8 >= 7, so the count becomes 10 - 1 - 8 = 1. At
                        // position 10 it becomes 0, and onNewCommentViewed hides the banner.
                        if (lPos - 1 >= adapter.getItemCount() - unseenMessageCount) { // visible last message
                            Timber.d("onScrolled: lpos %d , unseen %d, totla %d", lPos, unseenMessageCount, adapter.getItemCount());
                            unseenMessageCount = adapter.getItemCount() - 1 - (lPos - 1); // -1 for header
                            onNewCommentViewed();
                        } else {
                            return;
                        }
                    }
                }
            };
            recyclerView.getRecyclerView().addOnScrollListener(newMessageScrollListener);
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void onNewCommentViewed() {
        if (isAdded() && getView() != null) {
            // With zero unseen and the banner visible, the banner slides out; with some still
            // unseen, the label is updated and the banner shakes. A negative count does nothing.
            if (unseenMessageCount == 0 && getView().findViewById(R.id.tvNewComment).getVisibility() == View.VISIBLE) {
                YoYo.with(Techniques.SlideOutDown)
                        .hideAfter()
                        .playOn(getView().findViewById(R.id.tvNewComment));
            } else if (unseenMessageCount > 0) {
                ((TextView) getView().findViewById(R.id.tvNewComment)).setText(
                        Application.getQuantityString(getContext(), R.plurals.messages, unseenMessageCount)
                );
                YoYo.with(Techniques.Shake)
                        .showBefore()
                        .playOn(getView().findViewById(R.id.tvNewComment));
            }
        }

    }

    @Override
    public void onDestroyView() {
        // Dropping etCompose lets setupFooter wire the next view's footer again; the editor
        // listener is detached first.
        if (etCompose != null) {
            etCompose.setOnEditorActionListener(null);
            etCompose = null;
        }
        super.onDestroyView();
    }

    // Builds the error handler on first use and passes the error to it when it allows display. Its
    // displayer shows a dialog kept in errorDialog, and dismissing that dialog leaves the screen
    // 100 ms later through onBackPressed. Does nothing when detached.
    public void onError(Throwable throwable) {
        Timber.d("onError: ");
        if (isAdded()) {
            if (networkErrorHandler == null) {
                networkErrorHandler = new NetworkErrorHandler();
                networkErrorHandler.setErrorDisplayer(new NetworkErrorHandler.ErrorDisplayer() {
                    @Override
                    public void showError(String errorMessage, int errorCode) {
                        showError(errorMessage, errorCode, null);
                    }

                    @Override
                    public void showError(String errorMessage, int errorCode, Throwable throwable) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AppTheme_Dark_ErrorDialog);
                        builder.setCancelable(true);
                        builder.setTitle(R.string.error_title);

                        builder.setMessage(errorMessage);
                        builder.setPositiveButton(R.string.dialog_ok_b, null).setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                getView().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        getActivity().onBackPressed();
                                    }
                                }, 100);
                            }
                        });
                        errorDialog = builder.create();
                        errorDialog.show();
                    }
                });
            }
            if (networkErrorHandler.canDisplayError()) {
                networkErrorHandler.onError(throwable);
            }
        }
    }

    /*****************************************************************************************************
     * CLICKLISTENERS FOR DIFFERENT ACTIONS
     *****************************************************************************************************/

    View.OnClickListener showBidDialogListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each missing prerequisite is fetched and then onClick(null) runs again from the top:
            // first the cached AuctionInfo, then the lot's current price from
            // LotCurrentPriceCollector_, where -1 means unknown. The bid dialog opens only when
            // both are present. Unsuccessful responses and failures hide the loader and go to the
            // LotActivity error display, so the host must be a LotActivity.
            AuctionInfo info = AuctionInfo.getCached(getActivity());
            if (info == null) {
                ((LotActivity) getActivity()).showBlockingLoader();
                apiClient.get().getAuctionInfoWithListener().enqueue(new Callback<GenericAnswer<AuctionInfo>>() {
                    @Override
                    public void onResponse(Call<GenericAnswer<AuctionInfo>> call, Response<GenericAnswer<AuctionInfo>> response) {
                        if (response.isSuccessful()) {
                            AuctionInfo aucInfo = response.body().getData();
                            AuctionInfo.saveToCache(LotFragment.this.getActivity(), aucInfo, dbClient);
                            if (getActivity() != null) {
                                ((LotActivity) getActivity()).hideBlockingLoader();
                            }
                            showBidDialogListener.onClick(null);
                        } else if (getActivity() != null) {
                            ((LotActivity) getActivity()).hideBlockingLoader();
                            ((LotActivity) getActivity()).onError(new HttpException(response));
                        }
                    }

                    @Override
                    public void onFailure(Call<GenericAnswer<AuctionInfo>> call, Throwable t) {
                        if (getActivity() != null) {
                            ((LotActivity) getActivity()).hideBlockingLoader();
                            ((LotActivity) getActivity()).onError(t);
                        }
                    }
                });
            } else {
                long currentPrice = LotCurrentPriceCollector_.getInstance_(getContext()).getPrice(auctionItem.id);
                if (currentPrice == -1) {
                    Log.e(TAG, "onEvent: no currentPrice in collector, make a request");
                    ((LotActivity) getActivity()).showBlockingLoader();
                    apiClient.get().getAuctionCurrentPrice(auctionItem.id).enqueue(new Callback<GenericAnswer<AuctionPriceData>>() {
                        @Override
                        public void onResponse(Call<GenericAnswer<AuctionPriceData>> call, Response<GenericAnswer<AuctionPriceData>> response) {
                            if (response.isSuccessful()) {
                                // A fetched price is also put into the collector, and the price
                                // step is updated, so the repeated click finds the price there.
                                auctionItem.currentPrice = response.body().getData().price;
                                LotCurrentPriceCollector_.getInstance_(getContext()).putPrice(auctionItem.id, auctionItem.currentPrice);
                                auctionItem.priceStep = response.body().getData().bidStep;
                                if (getActivity() != null) {
                                    ((LotActivity) getActivity()).hideBlockingLoader();
                                }
                                showBidDialogListener.onClick(null);
                            } else if (getActivity() != null) {
                                ((LotActivity) getActivity()).hideBlockingLoader();
                                ((LotActivity) getActivity()).onError(new HttpException(response));
                            }
                        }

                        @Override
                        public void onFailure(Call<GenericAnswer<AuctionPriceData>> call, Throwable throwable) {
                            if (getActivity() != null) {
                                ((LotActivity) getActivity()).hideBlockingLoader();
                                ((LotActivity) getActivity()).onError(throwable);
                            }
                        }
                    });
                } else {
                    // The cast narrows the stored long to int. The dialog's submitted text is
                    // parsed with Long.parseLong and sent as a bid, together with the current,
                    // start, step and blizPrice values shown.
                    auctionItem.currentPrice = (int) currentPrice;
                    Dialog bidDialog = Dialogs.createBidDialog(getContext(), new Dialogs.OnEditDialogListener() {
                        @Override
                        public void OnSubmitted(@Nullable String text) {
                            sendBid(Long.parseLong(text));
                        }
                    }, auctionItem.currentPrice, auctionItem.startPrice, auctionItem.priceStep, auctionItem.blizPrice);
                    bidDialog.show();
                }
            }
        }
    };

    BaseSliderView.OnSliderClickListener sliderClickListener = new BaseSliderView.OnSliderClickListener() {
        @Override
        public void onSliderClick(BaseSliderView slider) {
            // Opens the image viewer at the slider's current page, using the list kept by
            // updateImageAdapter; the host must implement LotImagesDisplayerActivity.
            Log.d(TAG, "onSliderClick: ");
            ((Interfaces.LotImagesDisplayerActivity) getActivity()).onShowImages(lotImages, sliderLayout.getViewPager().getCurrentItem());
        }
    };
    TimeLeftMeter.OnChronometerStatusListener chronometerStatusListener = new TimeLeftMeter.OnChronometerStatusListener() {
        @Override
        public void onChronometerChange(TimeLeftMeter tLM) {
        }

        @Override
        public void onChronometerStopped(TimeLeftMeter tLM) {
            // Detaching itself first makes the stop callback fire once per meter; the status
            // change is ignored if the lot is already ended.
            tLM.setOnChronometerStatusListener(null);
            onAuctionStatusChanged(STATUS_ENDED);
        }
    };
    View.OnClickListener republishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens lot creation set up to republish this lot; the button is shown only to the
            // author after the auction ends.
            CreateLotActivity_.intent(LotFragment.this).rePublishLotId(auctionItem.id).start();
        }
    }, askSellerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Starts a conversation with the author, prefilled with a question line naming the lot
            // title and its web address.
            String startPh = "Вопрос по лоту " + auctionItem.title + " https://lots.example/aukcion/lot-" + auctionItem.id + "/";
            ConversationActivity_.intent(getActivity()).startPhrase(startPh).userInfo(
                    new UserInfo(auctionItem.authorId, auctionItem.authorName, auctionItem.authorAvatar, auctionItem.isUserOnline)
            ).start();
        }
    }, loadAllCommentsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The label shows a loading text until requestComments finishes and updateCommentCount
            // sets it again.
            requestComments();
            tvCommentsExpand.setText("Загрузка");
        }
    }, requestWinnerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Asks the server for the winner, and only a response with a winner name changes
            // anything. The winner fields are copied, the end time is set to now in seconds so
            // both timers read as finished, and the status becomes WINNER_KNOWN.
            // requestAuctionStatus also calls this directly with a null view.
            apiClient.get().getAuctionStatus(auctionItem.id).compose(LotFragment.this.<AuctionStatusData>bindUntilDestroyEvent().forSingle())
                    .compose(LotFragment.<AuctionStatusData>applyNetworkConditionsSingle())
                    .subscribe(new SingleTerminateSubscriber<AuctionStatusData>() {
                        @Override
                        public void doOnSuccess(AuctionStatusData auctionStatusData) {
                            if (auctionItem != null && auctionStatusData.auctionStatus.winnerName != null) {
                                auctionItem.winnerName = auctionStatusData.auctionStatus.winnerName;
                                auctionItem.winnerAvatar = auctionStatusData.auctionStatus.winnerAvatar;
                                auctionItem.winnerUserUrl = auctionStatusData.auctionStatus.winnerUrl;
                                auctionItem.winningBid = auctionStatusData.auctionStatus.winningBid;
                                auctionItem.endTime = System.currentTimeMillis() / 1000;
                                updateWinner(header, auctionItem);
                                onAuctionStatusChanged(STATUS_WINNER_KNOWN);
                            }
                        }

                        @Override
                        public void doOnTerminate() {

                        }
                    });
        }
    };
    // Counts comments appended since the user last scrolled to them. The scroll listener
    // recomputes it, and when it goes negative onEvent resets it.
    private int unseenMessageCount = 0;
    View.OnClickListener scrollToNewMessagesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Posting waits for pending layout. Position getItemCount() + 1 is the footer, just
            // below the last comment, because position 0 is the header.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.getRecyclerView().smoothScrollToPosition(adapter.getItemCount() + 1);
                }
            });
        }
    };

    /*****************************************************************************************************
     * MENU OPTIONS
     *****************************************************************************************************/
    boolean reApplyFilter = false;

    @Override
    public void onRegisterEventBus() {
        // Priority 2 places this subscriber ahead of lower-priority ones, which the notification
        // handler needs in order to cancel their delivery.
        EventBus.getDefault().register(this, 2);
    }

    @OptionsItem(R.id.menuLotComplain)
    void complain() {
        // Asks for confirmation. On yes, the complaint is sent behind a blocking loader that is
        // hidden when the request ends either way, and success is confirmed with a toast.
        AlertDialog dialog = Dialogs.createInfoDialog(getActivity(), null, "Пожаловться на лот ?");
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Да", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (getActivity() != null) {
                    ((LotActivity) getActivity()).showBlockingLoader();
                }
                apiClient.get().sendComplain(auctionItem.id).compose(bindUntilDestroyEvent().forSingle())
                        .compose(NetworkRxFragment.<SimpleData>applyNetworkConditionsSingle())
                        .subscribe(new SingleTerminateSubscriber<SimpleData>() {
                            @Override
                            public void doOnTerminate() {
                                if (getActivity() != null) {
                                    ((LotActivity) getActivity()).hideBlockingLoader();
                                }
                            }

                            @Override
                            public void doOnSuccess(SimpleData value) {
                                Toast.makeText(getActivity(), "Жалоба отправлена", Toast.LENGTH_LONG).show();
                            }
                        });
            }
        });

        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Нет", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @OptionsItem(R.id.menuLotShare)
    void share() {
        // Shares the lot's web address built from its id.
        startActivity(CommonUtils.createShareTextIntent("https://lots.example/aukcion/lot-" + auctionItem.id + "/"));
    }

    @OptionsItem(R.id.menuLotFav)
    void toggeItemFavorite() {
        ((Interfaces.ProgressDisplayActivity) getActivity()).showBlockingLoader();
        // Picks remove or add from the current flag. The map step runs only on a successful
        // response and flips the flag in the database and in memory. The menu is then invalidated
        // so the star icon follows. Errors go to the host's error display, and the loader is
        // hidden in either case.
        Single<GenericAnswer<SimpleData>> request;
        if (auctionItem.isFavorite) {
            request = apiClient.get().removeFromFavoritesLots(auctionItem.id);
        } else {
            request = apiClient.get().addToFavoritesLots(auctionItem.id);
        }
        request.compose(bindUntilDestroyEvent().forSingle())
                .compose(NetworkRxFragment.<BasicData>applyNetworkConditionsSingle())
                .map(new Func1<BasicData, BasicData>() {
                    @Override
                    public BasicData call(BasicData basicData) {
                        boolean favorite = !auctionItem.isFavorite;
                        dbClient.setLotFavorite(auctionItem, favorite);
                        auctionItem.isFavorite = favorite;
                        return basicData;
                    }
                })
                .subscribe(new SingleTerminateSubscriber<BasicData>() {
                    @Override
                    public void doOnSuccess(BasicData basicData) {
                        reApplyFilter = true;
                        getActivity().invalidateOptionsMenu();
                    }

                    @Override
                    public void doOnError(Throwable error) {
                        ((Interfaces.NetworkErrorDisplayActivity) getActivity()).onError(error);
                    }

                    @Override
                    public void doOnTerminate() {
                        ((Interfaces.ProgressDisplayActivity) getActivity()).hideBlockingLoader();
                    }
                });
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (auctionItem != null) {
            // Redraws the star from the favorite flag.
            menu.findItem(R.id.menuLotFav).setIcon(auctionItem.isFavorite ? R.drawable.ic_star_white_24dp : R.drawable.ic_star_border_white_24dp);
            // After a favorite change, the action-menu button color is set again to match the
            // toolbar state: the color showTimeToolbar uses past the scroll threshold, transparent
            // otherwise. The flag is then cleared so later menu preparations skip this.
            if (reApplyFilter && toolbarVisibilityScrollListener != null) {
                if (toolbarVisibilityScrollListener.isScrolledOverDistance()) {
                    ((ToolbarActivity) getActivity()).setToolbarActionMenuButtonColor(Color.parseColor("#676768"));
                } else {
                    ((ToolbarActivity) getActivity()).setToolbarActionMenuButtonColor(Color.TRANSPARENT);
                }
            }
            reApplyFilter = false;
        }

        super.onPrepareOptionsMenu(menu);
    }

    /*****************************************************************************************************
     * OTHER
     *****************************************************************************************************/

    @DebugLog
    void writeDataToDb(int commentCount, long lotId) {
        // Raw update of comments_count on the row with this _id; if no such row exists, nothing
        // changes. @DebugLog logs the call and its timing in debug builds.
        ContentValues contentValues = new ContentValues();
        contentValues.put("comments_count", commentCount);
        dbClient.db().internal().update(UpdateQuery.builder().table("auction_item").where("_id=" + lotId).build(), contentValues);

    }

    void showAuthorOpinion(UserInfo userInfo) {
        // Opens the author's profile from the avatar's user info, which setHeaderData fills in
        // only for active lots.
        ProfileActivity_.intent(this).userInfo(userInfo).start();
    }
}
