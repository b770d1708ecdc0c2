/*
 * Shows one conversation thread as a cursor-backed list of the local message table, newest at the
 * bottom, fetches pages of messages from the server by offset through the base list fragment, and
 * lets the user send text and photos through background services. createDataSubscription passes
 * each new cursor through a mapper that spots pending rows (negative ids) and records the newest
 * id in lastMessageId, then into GenericCursorAdapter, which turns each row into one of six view
 * item types. Sends start SendMessageService_ or SendImageMessageService_; progress and results
 * return as EventBus events, and the onEvent handlers drive the upload dialog and, for a thread
 * with id 0, switch to the thread the first message created. Item clicks store menuPressedPos
 * before opening the context menu, whose handlers read that position back.
 */
package com.brirolor.auction.fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.brirolor.auction.Application;
import com.brirolor.auction.R;
import com.brirolor.auction.activity.ConversationActivity;
import com.brirolor.auction.activity.ConversationActivity_;
import com.brirolor.auction.activity.CropActivity_;
import com.brirolor.auction.activity.LotActivity_;
import com.brirolor.auction.adapter.VerticalSpaceItemDecoration;
import com.brirolor.auction.adapter.adapterItem.ConversationInImageViewItem;
import com.brirolor.auction.adapter.adapterItem.ConversationInMessageViewItem;
import com.brirolor.auction.adapter.adapterItem.ConversationOrderInMessageViewItem;
import com.brirolor.auction.adapter.adapterItem.ConversationOrderOutMessageViewItem;
import com.brirolor.auction.adapter.adapterItem.ConversationOutImageViewItem;
import com.brirolor.auction.adapter.adapterItem.ConversationOutMessageViewItem;
import com.brirolor.auction.adapter.adapterItem.GenericConversationMessageViewItem;
import com.brirolor.auction.adapter.adapterItem.ListProgressViewItem;
import com.brirolor.auction.adapter.basic.GenericCursorAdapter;
import com.brirolor.auction.bus.EventCancelUpload;
import com.brirolor.auction.bus.EventMessageReceivedGCM;
import com.brirolor.auction.bus.EventMessageSended;
import com.brirolor.auction.bus.EventNeedToWebRequery;
import com.brirolor.auction.bus.EventOrderStatusChanged;
import com.brirolor.auction.bus.EventRecyclerViewItemClicked;
import com.brirolor.auction.bus.EventSendingProgress;
import com.brirolor.auction.fragment.base.Interfaces;
import com.brirolor.auction.fragment.base.NetworkRxFragment;
import com.brirolor.auction.network.model.BasicData;
import com.brirolor.auction.network.model.ConversationThread;
import com.brirolor.auction.network.model.Message;
import com.brirolor.auction.network.model.MessageStorIOSQLiteGetResolver;
import com.brirolor.auction.network.model.MessagesData;
import com.brirolor.auction.network.model.SimpleData;
import com.brirolor.auction.network.model.UserInfo;
import com.brirolor.auction.network.responce.GenericAnswer;
import com.brirolor.auction.push.NotificationController;
import com.brirolor.auction.push.SendImageMessageService_;
import com.brirolor.auction.push.SendMessageService_;
import com.brirolor.auction.push.SetReadedThreadService_;
import com.brirolor.auction.rx.SingleTerminateSubscriber;
import com.brirolor.auction.service.MqttBusController_;
import com.brirolor.auction.util.CommonUtils;
import com.brirolor.auction.util.Dialogs;
import com.brirolor.auction.util.NetUtil;
import com.brirolor.auction.util.ViewUtils;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.mikepenz.fastadapter.AbstractAdapter;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.utils.Function;
import com.pushtorefresh.storio.sqlite.queries.DeleteQuery;
import com.pushtorefresh.storio.sqlite.queries.Query;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

import rx.Single;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

@EFragment(R.layout.conversation_fragment)
@OptionsMenu(R.menu.conversation_menu)
public class ConversationFragment extends AbstractListFragment<Cursor, MessagesData> implements Interfaces.RefreshableFragment {

    /**
     * Request code for the storage permission; onRequestPermissionsResult matches it to reopen the
     * photo chooser.
     */
    private static final int DISK_PERMISSIONS_REQUEST = 1;
    public static final String TAG = "ConversationFragmentTAG";

    /**
     * The thread on screen. An id of 0 is treated as a thread with no server id yet: sends pass
     * thread.userId as the recipient, spam and delete are refused, and any sent-message event is
     * accepted and leads to swapThread.
     */
    @FragmentArg
    ConversationThread thread;
    /**
     * Optional text placed in the compose field with a trailing space when the view is set up.
     */
    @FragmentArg
    String startPhrase;

    @ViewById(R.id.bSendMessage)
    ImageButton bSendMessage;

    @ViewById(R.id.bAddPhoto)
    ImageButton bSendPhoto;

    @ViewById(R.id.etComposeMessage)
    EditText etMessage;

    /**
     * Overlay holding tvCopyText and the bOk/bCancel buttons for copying part of a message; shown
     * and hidden by fade animations.
     */
    @ViewById(R.id.rlCopyDialog)
    View rlCopyDialog;

    @ViewById(R.id.tvCopyText)
    TextView tvCopyText;

    /**
     * Id of the row at cursor position 0, written by the data mapper on each new cursor and passed
     * to the send services. Starts at 0; sendMessage falls back to the adapter's first item when
     * it is below 1.
     */
    long lastMessageId = 0;

    /**
     * Upload progress dialog. It is nulled whenever it is dismissed, so null means no dialog is on
     * screen and onEvent(EventSendingProgress) creates one on demand.
     */
    ProgressDialog photoLoadingDialog;

    /**
     * Counts this thread's pending rows to re-enable the send button; replaced on every
     * createDataSubscription call and released in onDestroy.
     */
    Subscription buttonSubscribtion;
    private GenericCursorAdapter<Message, GenericConversationMessageViewItem> messageAdapter;
    /**
     * The recycler's default animator, kept so it can be put back after being removed for one data
     * swap.
     */
    RecyclerView.ItemAnimator itemAnimator = null;

    /**
     * Whether the previous data set contained pending rows; kept across recreation so the first
     * cursor after a restore is compared with the right state.
     */
    @InstanceState
    boolean hasLoadingMessages = false;

    /**
     * Adapter position of the item whose context menu is open, or -1 when none; set by the click
     * listeners just before openContextMenu.
     */
    private int menuPressedPos = -1;

    /**
     * Sets up the compose field and thread state after the base class init. The order matters:
     * bSendPhoto is enabled and startPhrase is filled first so that applyBannedMessaging, run
     * last, can overwrite the text and disable both buttons for a banned thread.
     */
    @Override
    void init() {
        etMessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's send action is consumed; returning false for other actions
                // leaves them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendMessage();
                    handled = true;
                }
                return handled;
            }
        });
        super.init();
        // Marks the thread read on the server through a background service only when it is still
        // unread, so reopening a read thread starts no service.
        if(!thread.isRead) {
            SetReadedThreadService_.intent(getActivity())
                    .setReaded(thread)
                    .start();
        }
        bSendPhoto.setEnabled(true);

        // Example: startPhrase "Hi" gives the text "Hi " and a cursor at index 3, right after the
        // space, ready for typing.
        if (startPhrase != null) {
            etMessage.setText(startPhrase + " ");
            etMessage.setSelection(startPhrase.length() + 1);
        }

        applyBannedMessaging();
    }

    @Override
    void initRecycleView() {
        super.initRecycleView();
        setHasOptionsMenu(true);
        registerForContextMenu(rvList);
        this.itemAnimator = rvList.getRecyclerView().getItemAnimator();

        // Pull-to-refresh is turned off here; reloads come from swapThread, OnRefreshContent and
        // the requery event instead.
        rvList.setRefreshListener(null);
        rvList.getSwipeToRefresh().setEnabled(false);

        // Adds 8 dp above the list content, keeping the other three paddings.
        rvList.getRecyclerView().setPadding(rvList.getPaddingLeft(),
                rvList.getPaddingTop() + ViewUtils.dpToPx(8),
                rvList.getPaddingRight(),
                rvList.getPaddingBottom());
    }

    @Override
    void addItemDecorations(SuperRecyclerView mRecyclerView) {
        rvList.addItemDecoration(new VerticalSpaceItemDecoration(ViewUtils.dpToPx(5)));
    }

    @Override
    LinearLayoutManager createLayoutManager() {
        // Reverse layout puts position 0 at the bottom. With the query sorted by date descending,
        // the newest message sits at the bottom, and smoothScrollToPosition(0) in the send methods
        // scrolls to it.
        return new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, true);
    }

    @Override
    AbstractAdapter createAdapter() {
        final FastAdapter<GenericConversationMessageViewItem> fastAdapter = new FastAdapter<>();
        // Two mappers drive the cursor adapter: the second turns a cursor row into a Message, the
        // first turns that Message into a view item.
        messageAdapter = new GenericCursorAdapter<>(null, new Function<Message, GenericConversationMessageViewItem>() {
            @Override
            public GenericConversationMessageViewItem apply(Message message) {
                // Order messages are checked first, then images, then plain text; each kind is
                // split on whether the sender is the current user. Example: a non-order image
                // message whose userId equals Application.getUserId_2() becomes a
                // ConversationOutImageViewItem.
                return message.isSellMessage() ? message.userId == Application.getUserId_2() ?
                        new ConversationOrderOutMessageViewItem(message) : new ConversationOrderInMessageViewItem(message) :
                        message.isImage() ? (message.userId == Application.getUserId_2() ?
                                new ConversationOutImageViewItem(message) : new ConversationInImageViewItem(message)) :
                                message.userId == Application.getUserId_2() ? new ConversationOutMessageViewItem(message) :
                                        new ConversationInMessageViewItem(message);
            }
        }, new Function<Cursor, Message>() {

            // One resolver is created per adapter and reused for every row mapping.
            MessageStorIOSQLiteGetResolver messageStorIOSQLiteGetResolver = new MessageStorIOSQLiteGetResolver();

            @Override
            public Message apply(Cursor cursor) {
                // Returns null instead of mapping when the cursor has no columns or no rows.
                return cursor.getColumnCount() != 0 && cursor.getCount() != 0 ? messageStorIOSQLiteGetResolver.mapFromCursor(cursor) : null;
            }
        });

        // One prototype of each of the six item classes is registered, with a null model, so the
        // FastAdapter can create view holders for every type the mapper can produce.
        fastAdapter.registerTypeInstance(new ConversationInMessageViewItem(null));
        fastAdapter.registerTypeInstance(new ConversationOutMessageViewItem(null));
        fastAdapter.registerTypeInstance(new ConversationOrderInMessageViewItem(null));
        fastAdapter.registerTypeInstance(new ConversationOrderOutMessageViewItem(null));
        fastAdapter.registerTypeInstance(new ConversationInImageViewItem(null));
        fastAdapter.registerTypeInstance(new ConversationOutImageViewItem(null));

        // Tap and long press behave the same: both record the position and open the context menu.
        // The position must be stored first because onCreateContextMenu reads menuPressedPos.
        // Nothing happens while the fragment is detached.
        fastAdapter.withOnClickListener(new FastAdapter.OnClickListener<GenericConversationMessageViewItem>() {
            @Override
            public boolean onClick(View v, IAdapter<GenericConversationMessageViewItem> adapter, GenericConversationMessageViewItem item, int position) {
                if (isAdded() && getActivity() != null) {
                    menuPressedPos = position;
                    getActivity().openContextMenu(v);
                    return true;
                }
                return false;
            }
        }).withOnLongClickListener(new FastAdapter.OnLongClickListener<GenericConversationMessageViewItem>() {
            @Override
            public boolean onLongClick(View v, IAdapter<GenericConversationMessageViewItem> adapter, GenericConversationMessageViewItem item, int position) {
                Timber.d("onLongClick() called with: item = [%s], position = [%s]", item, position);
                if (isAdded() && getActivity() != null) {
                    menuPressedPos = position;
                    getActivity().openContextMenu(v);
                    return true;
                }
                return false;
            }
        });

        // The base list fragment receives the wrapped adapter, which now serves cursor-backed
        // items.
        return messageAdapter.wrap(fastAdapter);
    }

    @Override
    int getItemsCount(Cursor cursor) {
        // A null cursor counts as zero items.
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    protected ListProgressViewItem getProgressAdapterItem() {
        // Same progress row as the base class but inflated from a conversation-specific layout.
        return new ListProgressViewItem() {
            @Override
            public int getLayoutRes() {
                return R.layout.conversation_loading_more_item;
            }
        };
    }

    @Override
    void updateAdapterData(Cursor cursor) {
        Timber.d("updateAdapterData: new count %d", cursor == null? -1 : cursor.getCount());
        super.updateAdapterData(cursor);
        messageAdapter.changeCursor(cursor);
    }

    @Override
    void subscribeToData() {
        // Opening the data stream means the user is looking at this thread, so its pending
        // notification records are cleared and its message notification is hidden first.
        NotificationController.clearPendingMessages(dbClient, thread.id);
        NotificationController.hideMessageNotification(getContext(), dbClient, thread.id);
        super.subscribeToData();
    }

    @Override
    Subscription createDataSubscription() {
        Timber.d("createDataSubscription: ");

        // Selects every message of the thread, newest first, which matches the reverse layout.
        Subscription dSubscription = dbClient.getCursorObservableWithQuery(Query
                        .builder()
                        .table("message")
                        .where("thread_id = " + thread.id)
                        .orderBy("date DESC")
                        .build(),
                this)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Cursor, DataMapResult>() {
                    @Override
                    public DataMapResult call(Cursor cursor) {
                        Timber.d("createDataSubscription: got cursor %d ", cursor.hashCode());
                        Timber.d("createDataSubscription: got cursor count  %d" , cursor.getCount());
                        // messages that are still being sent have negative ids
                        int checkCount = Math.min(cursor.getCount(), 5);
                        int idCol;
                        boolean loadingMessagesInThisSet = false;
                        // Scans at most the first five rows, the newest ones, for a negative id
                        // and records row 0's id in lastMessageId. Example: ids 50, 49, -1, 48
                        // give lastMessageId 50 and stop at i = 2 with the flag set; ids -1, 50
                        // give lastMessageId -1 and the flag at i = 0.
                        if (cursor.getCount() != 0) {
                            cursor.moveToFirst();
                            idCol = cursor.getColumnIndexOrThrow("_id");
                            for (int i = 0; i < checkCount; i++) {
                                cursor.moveToPosition(i);
                                if (i == 0) {
                                    lastMessageId = cursor.getLong(idCol);
                                }
                                if (cursor.getLong(idCol) < 0) {
                                    loadingMessagesInThisSet = true;
                                    break;
                                }
                            }
                        }

                        return new DataMapResult(cursor, loadingMessagesInThisSet);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DataMapResult>() {
                    @Override
                    public void call(final DataMapResult result) {
                        // When the previous set had pending rows and this one has none, the
                        // animator is removed before the swap so that update runs without item
                        // animations; it is restored 50 ms later through a posted runnable.
                        if (hasLoadingMessages && !result.loadingMessagesInThisSet) {
                            rvList.getRecyclerView().setItemAnimator(null);
                        }
                        updateAdapterData(result.cursor);
                        if (hasLoadingMessages && !result.loadingMessagesInThisSet) {
                            rvList.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    rvList.getRecyclerView().setItemAnimator(itemAnimator);
                                }
                            }, 50);
                            hasLoadingMessages = false;
                        }
                        // Sets the flag when pending rows first appear; together with the branch
                        // above it keeps hasLoadingMessages equal to the latest set's pending
                        // state.
                        if (!hasLoadingMessages && result.loadingMessagesInThisSet) {
                            hasLoadingMessages = true;
                        }
                    }
                });


        // Counts this thread's pending rows (_id<0). When none remain, the send button is
        // re-enabled only if the compose field has text and messaging is not banned. While rows
        // are pending, the button is left as it is. A null count is treated as zero.
        if (buttonSubscribtion != null) {
            // Drops the previous counter so a resubscription from swapThread doesn't leave one
            // running with an old thread id.
            buttonSubscribtion.unsubscribe();
        }
        buttonSubscribtion = dbClient.db()
                .get()
                .numberOfResults()
                .withQuery(Query.builder()
                        .table("message")
                        .where("thread_id" + "=" + thread.id +
                                " AND " + "_id" + "<0")
                        .build())
                .prepare()
                .asRxObservable()
                .compose(this.<Integer>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer messagesCount) {
                        Log.d(TAG, "call() called with: messagesCount = [" + messagesCount + "]");
                        boolean zeroSendingMessages = messagesCount == null || messagesCount == 0;
                        if(zeroSendingMessages && !thread.isMessagingForbidden) {
                            if (bSendMessage != null && etMessage != null) {
                                bSendMessage.setEnabled(etMessage.getText() != null && etMessage.getText().length() > 0);
                            }
                        }
                    }
                });
        // Only the message subscription goes back to the base class; the button counter is handled
        // here and in onDestroy.
        return dSubscription;
    }

    @Override
    public void onDestroy() {
        if(buttonSubscribtion != null){
            buttonSubscribtion.unsubscribe();
            buttonSubscribtion = null;
        }

        if (messageAdapter != null && messageAdapter.getCursor() != null) {
            messageAdapter.getCursor().close();
            Timber.d("onDestroy: adapter cursor closed");
        }

        super.onDestroy();
    }

    @Override
    Single<GenericAnswer<MessagesData>> createRequest(int offset) {
        // Requests a page of this thread's messages starting at the offset the base class passes.
        return apiClient.get().getMessages(thread.id, offset);
    }

    @Override
    boolean isLastBlock(MessagesData data) {
        // Paging stops on a null response, an explicit last-block flag, or a missing or empty
        // message list; for example, a response with zero messages ends paging even without the
        // flag.
        return data == null || data.isLastBlock || data.messages == null || data.messages.size() == 0;
    }

    @Override
    MessagesData mapData(MessagesData data) {
        if (data.messages == null) {
            data.messages = new ArrayList<>();
        }
        for (Message message : data.messages) {
            message.threadId = thread.id;
        }

        Message lastMess = dbClient.getLastMessage(thread.id);
        if(lastMess != null) {
            dbClient.setThreadLastMessage(thread.id, lastMess, null);
        }
        // Example: three messages, isRead true, the last one from user 7 while recepientId is 9,
        // so only index 2 gets isReaded true and the others keep their parsed values. If isRead is
        // false, or the last sender is the recipient, all three get isReaded false.
        if (data.messages.size() > 0 && data.isRead && data.messages.get(data.messages.size()-1).userId != data.recepientId.longValue()) {
            data.messages.get(data.messages.size() - 1).isReaded = true;
        } else {
            for (int i = 0; i < data.messages.size(); i++) {
                data.messages.get(i).isReaded = false;
            }
        }

        return super.mapData(data);
    }

    @Override
    List<?> getObjectsForSavingToDb(MessagesData data) {
        // The page's messages are the objects the base class writes to the database.
        return data.messages;
    }

    /**
     * Clears only this thread's rows with positive ids, for example "thread_id=12 AND _id>0", so
     * pending rows with negative ids survive a reload.
     */
    @Override
    DeleteQuery createDeleteQuery() {
        return DeleteQuery.builder()
                .table("message")
                .where(String.format("%s=%d AND %s>0", "thread_id", thread.id, "_id"))
                .build();
    }

    @Override
    public void OnRefreshContent() {
        if (Application.needRefreshThread) {
            Timber.d("OnRefreshContent: ");
            resetWebrequestState();
            requestFromWeb();
        }
    }

    /**
     * REUSE runs the body at once when already on the UI thread and posts it otherwise. The old
     * cursor is detached before the null check, then the new thread is marked read if needed and
     * both the database subscription and the web paging restart for it.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void swapThread(ConversationThread thread) {
        if (messageAdapter != null && messageAdapter.getCursor() != null) {
            messageAdapter.changeCursor(null);
        }
        if (thread == null) {
            throw new IllegalArgumentException();
        }
        this.thread = thread;
        if (!thread.isRead) {
            SetReadedThreadService_.intent(getActivity())
                    .setReaded(thread)
                    .start();
        }
        resetWebrequestState();
        subscribeToData();
        requestFromWeb();
    }

    @TextChange(R.id.etComposeMessage)
    void onMessageCompising(TextView textView) {
        bSendMessage.setEnabled(textView.length() > 0);
    }

    @Click(R.id.bSendMessage)
    void sendMessage() {
        rvList.getRecyclerView().smoothScrollToPosition(0);

        String text = etMessage.getText().toString();
        if (text.length() == 0) {
            return;
        }

        if(!bSendMessage.isEnabled()) {
            return;
        }

        if (NetUtil.isNetworkAvailable(getContext())) {
            Message message = new Message();
            // A local copy with id -1 marks the message as pending; the pending counter, the
            // mapper and the delete query all key on negative ids.
            message.id = -1;
            message.threadId = thread.id;
            message.text = text;
            message.userId = Application.getUserId_2();
            // Seconds since the epoch: for example, 5,250 ms becomes 5.
            message.date = System.currentTimeMillis() / 1000;

            // When no positive newest id has been recorded, falls back to the model id of adapter
            // item 0.
            if(lastMessageId < 1) {
                if(messageAdapter != null && messageAdapter.getItemCount() > 0) {
                    lastMessageId = messageAdapter.getAdapterItem(0).getModel().id;
                }
            }

            // The third argument is the recipient user id only for a thread without a server id
            // (id 0), and -1 otherwise.
            SendMessageService_.intent(getActivity())
                    .sendMessage(message, lastMessageId, thread.id == 0? thread.userId : -1)
                    .start();

            // Clearing the field fires the text-change handler, which disables the send button.
            etMessage.getText().clear();
        } else {
            Dialogs.createErrorDialog(getActivity(),
                    getContext().getString(R.string.dialog_error_no_internet))
                    .show();
        }
    }

    /**
     * Only image messages have UI to undo here: their upload dialog is closed. A failed text
     * message needs nothing at this point.
     */
    void onMessageSendingFail(Message message) {
        if (message.isImage()) {
            if (photoLoadingDialog != null) {
                photoLoadingDialog.dismiss();
                photoLoadingDialog = null;
            }
        }
    }

    /**
     * An image is uploaded again from its imgUrl used as a local file path; a text message is
     * handed back to the send service as it is, with its current id.
     */
    void onMessageResend(Message message) {
        if (message.isImage()) {
            sendPhoto(new File(message.imgUrl));
        } else {
            SendMessageService_.intent(getActivity())
                    .sendMessage(message, lastMessageId, thread.id == 0? thread.userId : -1)
                    .start();
        }
    }

    /**
     * Item ids for the message context menu, all added in group 0.
     */
    static final int MESSAGE_MENU_COPY = 1;
    static final int MESSAGE_MENU_SHARE = 2;
    static final int MESSAGE_MENU_DELETE = 3;
    static final int MESSAGE_MENU_RESEND = 4;
    static final int MESSAGE_MENU_COPY_PARTIALLY = 5;

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (menuPressedPos == -1 || menuPressedPos == messageAdapter.getItemCount()) {
            return;
        }
        final int groupId = 0;
        final int nonPosition = 0;

        if (!messageAdapter.getAdapterItem(menuPressedPos).getModel().isImage()) {
            menu.add(groupId, MESSAGE_MENU_COPY, nonPosition, R.string.menu_message_copy_all);
            menu.add(groupId, MESSAGE_MENU_COPY_PARTIALLY, nonPosition, R.string.menu_message_copy_partial);
        }

        menu.add(groupId, MESSAGE_MENU_SHARE, nonPosition, R.string.menu_message_share)
                .setIntent(CommonUtils.createShareTextIntent(messageAdapter.getAdapterItem(menuPressedPos).getModel().text));

        if (messageAdapter.getAdapterItem(menuPressedPos).getModel().id < 0) {
            menu.add(groupId, MESSAGE_MENU_DELETE, nonPosition, R.string.menu_message_delete);
            menu.add(groupId, MESSAGE_MENU_RESEND, nonPosition, R.string.menu_message_resend);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (menuPressedPos == -1 || menuPressedPos == messageAdapter.getItemCount()) {
            return super.onContextItemSelected(item);
        }
        if (item.getItemId() == MESSAGE_MENU_COPY) {
            CommonUtils.copyToClipBoard(messageAdapter.getAdapterItem(menuPressedPos).getModel().text,
                    getActivity());
            Toast.makeText(getActivity(), R.string.menu_message_copied, Toast.LENGTH_SHORT)
                    .show();
            return true;
        } else if (item.getItemId() == MESSAGE_MENU_COPY_PARTIALLY) {
            showPartialSelectDialog(messageAdapter.getAdapterItem(menuPressedPos).getModel().text);
            return true;
        } else if (item.getItemId() == MESSAGE_MENU_DELETE) {
            // Removes only the local row, blocking the calling thread; this entry is offered only
            // for unsent rows, so no server call is made.
            this.dbClient.db()
                    .delete()
                    .object(messageAdapter.getAdapterItem(menuPressedPos).getModel())
                    .prepare()
                    .executeAsBlocking();
        } else if (item.getItemId() == MESSAGE_MENU_RESEND) {
            SendMessageService_.intent(getActivity())
                    .sendMessage(messageAdapter.getAdapterItem(menuPressedPos).getModel(), lastMessageId, thread.id == 0? thread.userId : -1)
                    .start();
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult() called with: " + "requestCode = [" + requestCode + "], permissions = [" + permissions + "], grantResults = [" + grantResults + "]");
        switch (requestCode) {
            case DISK_PERMISSIONS_REQUEST: {
                // One permission was requested, so exactly one result is expected; an empty array,
                // as when the request is interrupted, falls to the toast branch.
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showAddPhotoChooser();
                } else {
                    Toast.makeText(getActivity(), "Необходимо разрешение для выбора фото", Toast.LENGTH_LONG)
                            .show();
                }
                return;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Shows the overlay with the full message text made selectable. The simulated double click
     * runs only when the 200 ms fade-in ends, so it lands on a visible view.
     */
    void showPartialSelectDialog(String text) {
        tvCopyText.setText(text);
        tvCopyText.setTextIsSelectable(true);
        YoYo.with(Techniques.FadeIn)
                .duration(200)
                .showBefore()
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        Dialogs.simulateDoubleClick(tvCopyText);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .playOn(rlCopyDialog);
    }

    @Click(R.id.bCancel)
    void hideCopyDialog() {
        YoYo.with(Techniques.FadeOut)
                .duration(100)
                .showBefore()
                .withListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        tvCopyText.setText(null);
                    }
                })
                .playOn(rlCopyDialog);
    }

    @Click(R.id.bOk)
    void copyText() {
        // Selection ends can come in reverse order, or be -1 with no selection, so they are
        // ordered and clamped to zero. Example: start 8, end 3 copies characters 3 to 7; both -1
        // give an empty string, and the whole text is copied instead.
        int selStart = tvCopyText.getSelectionStart();
        int selEnd = tvCopyText.getSelectionEnd();
        String selected = tvCopyText.getText().subSequence(Math.max(0, Math.min(selStart, selEnd)),
                Math.max(0, Math.max(selStart, selEnd))).toString();

        if (selected.length() == 0) {
            selected = tvCopyText.getText().toString();
        }
        CommonUtils.copyToClipBoard(selected, getActivity());
        Toast.makeText(getActivity(), R.string.menu_message_copied, Toast.LENGTH_SHORT).show();

        hideCopyDialog();
    }

    @OptionsItem(R.id.menu_spam)
    void onMarkAsSpam() {
        if(thread.id == 0) {
            Toast.makeText(getContext(), "Ещё никто ничего не сказал", Toast.LENGTH_LONG).show();
            return;
        }

        AlertDialog dialog = Dialogs.createInfoDialog(getActivity(), null, "Отметить переписку как спам ?");
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ((ConversationActivity)getActivity()).showBlockingLoader();

                // The request is bound to the fragment's destroy event and passed through the
                // shared network transformer; doOnTerminate finishes the host activity, and errors
                // go to the host's onError.
                apiClient.get().markThreadAsSpam(thread.id)
                        .compose(ConversationFragment.this.<BasicData>bindUntilDestroyEvent().forSingle())
                        .compose(NetworkRxFragment.<BasicData>applyNetworkConditionsSingle())
                        .subscribe(new SingleTerminateSubscriber<BasicData>() {
                            @Override
                            public void doOnTerminate() {
                                getActivity().finish();
                            }

                            @Override
                            public void doOnError(Throwable error) {
                                ((ConversationActivity)getActivity()).onError(error);
                            }

                            @Override
                            public void doOnSuccess(BasicData basicData) {
                                // The local conversation row is deleted only after the server
                                // accepted the spam mark.
                                dbClient.db().delete()
                                        .byQuery(DeleteQuery.builder()
                                                .table("conversation")
                                                .where("_id = " + thread.id)
                                                .build())
                                        .prepare()
                                        .executeAsBlocking();

                                Toast.makeText(getActivity(), "Отмечено как спам", Toast.LENGTH_LONG).show();
                            }
                        });
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Отмена", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @OptionsItem(R.id.menu_delete)
    void onDeleteConversation() {

        if(thread.id == 0) {
            Toast.makeText(getContext(), "Ещё никто ничего не сказал", Toast.LENGTH_LONG).show();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getContext().getString(R.string.menu_message_delete_all_request, thread.userName));
        builder.setPositiveButton(R.string.dialog_yes_b, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                apiClient.get().setThreadDeleted(thread.id)
                        .compose(ConversationFragment.this.<BasicData>bindUntilDestroyEvent().forSingle())
                        .compose(NetworkRxFragment.<BasicData>applyNetworkConditionsSingle())
                        .map(new Func1<BasicData, BasicData>() {
                            @Override
                            public BasicData call(BasicData user) {
                                // Running the delete inside map means the local conversation row
                                // is removed only after a successful response and before the
                                // success callback.
                                dbClient.db().delete()
                                        .byQuery(DeleteQuery.builder()
                                                .table("conversation")
                                                .where("_id = " + thread.id)
                                                .build())
                                        .prepare()
                                        .executeAsBlocking();
                                return user;
                            }
                        }) .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<BasicData>() {
                            @Override
                            public void call(BasicData user) {
                                Toast.makeText(getActivity(),
                                        R.string.menu_message_deleted,
                                        Toast.LENGTH_LONG).show();
                                // Leaves the conversation screen through the host's back handling.
                                getActivity().onBackPressed();
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // Errors are shown only if the host can display network errors;
                                // otherwise they are dropped.
                                if (getActivity() instanceof com.brirolor.auction.activity.base.Interfaces.NetworkErrorDisplayActivity) {
                                    ((com.brirolor.auction.activity.base.Interfaces.NetworkErrorDisplayActivity) getActivity()).onError(throwable);
                                }
                            }
                        });
            }
        });
        builder.setNegativeButton(R.string.dialog_no_b, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Click(R.id.bAddPhoto)
    void showAddPhotoChooser() {
        Log.d(TAG, "showAddPhotoChooser() called");

        if (!NetUtil.isNetworkAvailable(getContext())) {
            Dialogs.createErrorDialog(getActivity(),
                    getContext().getString(R.string.dialog_error_no_internet))
                    .show();
            return;
        }

        if (isPemissionGranted()) {
            EasyImage.openChooserWithDocuments(this, getString(R.string.photo_chooser_title), 0);
        }
    }

    /**
     * Has a side effect: when the permission is missing it issues the request and returns false.
     */
    boolean isPemissionGranted() {
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            this.requestPermissions(
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    DISK_PERMISSIONS_REQUEST);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Request code for the crop screen, matched in onActivityResult.
     */
    static final int CROP_IMAGE = 1845;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CROP_IMAGE && resultCode == Activity.RESULT_OK) {
            File croppedImageFile = (File) data.getSerializableExtra("result_path");
            Timber.d("onActivityResult: %s", croppedImageFile);
            sendPhoto(croppedImageFile);
        }

        EasyImage.handleActivityResult(requestCode, resultCode, data, getActivity(), new DefaultCallback() {

            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
                Timber.e(e, "onImagePickerError: %s", source);
                Toast.makeText(getContext(), getString(R.string.photo_chooser_error)
                        + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onImagePicked(File imageFile, EasyImage.ImageSource source, int type) {
                // Only the cropped file is uploaded; the picked original goes to the crop screen
                // first.
                CropActivity_.intent(ConversationFragment.this)
                        .fileToCrop(imageFile)
                        .startForResult(CROP_IMAGE);
            }
        });
    }

    /**
     * Shows the upload dialog before starting the service so progress events have a dialog to
     * update; the service gets the thread id and the newest recorded message id.
     */
    void sendPhoto(@NonNull File file) {
        rvList.getRecyclerView().smoothScrollToPosition(0);
        photoLoadingDialog = createUploadProgress();
        photoLoadingDialog.show();
        SendImageMessageService_.intent(getActivity())
                .sendImageMessage(file, thread.id, lastMessageId)
                .start();
    }

    /**
     * The cancel button posts a cancel event on the default bus for whatever handles uploads. Max
     * starts at 100 and is replaced by the real total on the first progress event.
     */
    private ProgressDialog createUploadProgress() {
        ProgressDialog dialog = Dialogs.createProgressDialog(getContext(), "Загружается фото");
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Прервать", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EventBus.getDefault().post(new EventCancelUpload(true));
            }
        });
        dialog.setMax(100);
        return dialog;
    }

    @Override
    public void onStop() {
        if (photoLoadingDialog != null) {
            photoLoadingDialog.dismiss();
            photoLoadingDialog = null;
        }
        super.onStop();
    }

    @Override
    public void onRegisterEventBus() {
        EventBus.getDefault().register(this, 2);
        MqttBusController_.getInstance_(getContext()).registerServiceEventBus(this);
    }

    @Override
    public void onUnregisterEventBus() {
        EventBus.getDefault().unregister(this);
        MqttBusController_.getInstance_(getContext()).unregisterServiceEventBus(this);
    }

    /**
     * Updates the upload dialog, creating it if none is showing. Example: total 2048 and progress
     * 1024 set the max to 2048 and the bar to half; a later event with progress 2048 closes the
     * dialog and clears the field.
     */
    public void onEvent(EventSendingProgress sendingProgress) {
        if (photoLoadingDialog == null) {
            photoLoadingDialog = createUploadProgress();
            photoLoadingDialog.show();
        }
        if (photoLoadingDialog != null) {
            if (photoLoadingDialog.getMax() != sendingProgress.total) {
                photoLoadingDialog.setMax((int) sendingProgress.total);
            }
            photoLoadingDialog.setProgress((int) sendingProgress.progress);
            if (sendingProgress.total == sendingProgress.progress) {
                photoLoadingDialog.dismiss();
                photoLoadingDialog = null;
            }
        }
    }

    public void onEvent(EventMessageSended eventMessageSended) {
        // Events for this thread are handled, and every event is accepted while the thread has id
        // 0, because the first message there creates the server thread.
        if (eventMessageSended.threadId == thread.id || thread.id == 0) {
            if (eventMessageSended.success) {
                if (eventMessageSended.message.isImage() && photoLoadingDialog != null) {
                    photoLoadingDialog.dismiss();
                    photoLoadingDialog = null;
                }
                if(thread.id == 0) {
                    // Switches the screen to the thread now stored for the sent message's thread
                    // id, so the list and paging follow the new conversation.
                    swapThread(dbClient.getThread(eventMessageSended.message.threadId));
                }
            } else {
                if (eventMessageSended.message == null) {
                    // A failure event may carry only the message id, so the message is loaded from
                    // the database to decide whether it was an image.
                    eventMessageSended.message = dbClient.getMessage(eventMessageSended.messageId);
                }
                onMessageSendingFail(eventMessageSended.message);
                if (eventMessageSended.throwable != null) {
                    // On failure with a cause, the host must implement the network-error
                    // interface, because the cast is not checked.
                    Timber.e(eventMessageSended.throwable, "upload image error");
                    ((com.brirolor.auction.activity.base.Interfaces.NetworkErrorDisplayActivity) getActivity()).onError(eventMessageSended.throwable);
                }
            }
        }
    }

    /**
     * Builds a yes/no confirmation that fills the resource format with the accept or decline word
     * and the order's sellTitle; yes starts onOrderAcceptance.
     */
    void showOrderAcceptanceDialog(final Message message, final boolean accepting) {
        AlertDialog dialog = Dialogs.createInfoDialog(getContext(),
                String.format(getString(R.string.order_acceptance_dialog),
                        accepting? getString(R.string.order_accept) : getString(R.string.order_decline),
                        message.sellTitle), null);

        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.dialog_yes_b),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onOrderAcceptance(message, accepting);
                        dialog.dismiss();
                    }
                });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.dialog_no_b),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * Sends the accept or reject call for the order message, keeping a progress dialog up until
     * the request ends.
     */
    void onOrderAcceptance(final Message message, final boolean accepting) {
        final ProgressDialog actionProgressDialog = Dialogs.createIntermediateProgressDialog(getActivity(),
                R.string.dialog_please_wait);

        final Single<GenericAnswer<SimpleData>> request;
        if(accepting) {
            request = apiClient.get().setOrderAccepted(message.id, thread.id);
        } else {
            request = apiClient.get().setOrderRejected(message.id, thread.id);
        }
        // The dialog can't be cancelled, so the user can't interact with the list while the
        // request runs.
        actionProgressDialog.setCancelable(false);
        actionProgressDialog.show();
        request.compose(this.<BasicData>bindUntilDestroyEvent().forSingle())
                .compose(NetworkRxFragment.<BasicData>applyNetworkConditionsSingle())
                .map(new Func1<BasicData, BasicData>() {
                    @Override
                    public BasicData call(BasicData basicData) {
                        // The new status is set and written to the database in map, that is, only
                        // after a successful response.
                        if (accepting) {
                            message.orderStatus = Message.ORDER_STATUS_CONFIRMED;
                        } else {
                            message.orderStatus = Message.ORDER_STATUS_REJECTED;
                        }
                        dbClient.db()
                                .put()
                                .object(message)
                                .prepare()
                                .executeAsBlocking();
                        return basicData;
                    }
                })
                .subscribe(new SingleTerminateSubscriber<BasicData>() {
                     @Override
                     public void doOnTerminate() {
                         actionProgressDialog.dismiss();
                     }

                     @Override
                     public void doOnError(Throwable error) {
                         // Errors are shown only if the host can display network errors.
                         if(getActivity() instanceof com.brirolor.auction.activity.base.Interfaces.NetworkErrorDisplayActivity) {
                             ((com.brirolor.auction.activity.base.Interfaces.NetworkErrorDisplayActivity)getActivity()).onError(error);
                         }
                     }
                 });
    }

    /**
     * Dispatches actions raised from inside message items: resend, open the order's link, open the
     * lot, show a large image (only if the host supports it), or confirm accepting or rejecting an
     * order.
     */
    public void onEvent(EventRecyclerViewItemClicked clicked) {
        Timber.d("onEvent: EventRecyclerViewItemClicked %s", clicked);
        if (clicked.action == EventRecyclerViewItemClicked.ACTION_ERROR_RETRY) {
            onMessageResend(clicked.message);
        } else if (clicked.action == EventRecyclerViewItemClicked.ACTION_SHOW_URL) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clicked.message.sellUrl));
            startActivity(intent);
        } else if (clicked.action == EventRecyclerViewItemClicked.ACTION_SHOW_LOT) {
            LotActivity_.intent(this).auctionIteId(clicked.message.autionId).start();
        } else if (clicked.action == EventRecyclerViewItemClicked.ACTION_SHOW_IMAGE) {
            if (getActivity() instanceof com.brirolor.auction.activity.base.Interfaces.LargeImageDisplayerActivity) {
                ((com.brirolor.auction.activity.base.Interfaces.LargeImageDisplayerActivity) getActivity()).onShowImage(clicked.message.imgUrl);
            }
        } else if(clicked.action == EventRecyclerViewItemClicked.ACTION_ACCEPT ||
                clicked.action == EventRecyclerViewItemClicked.ACTION_REJECT) {
            showOrderAcceptanceDialog(clicked.message, clicked.action == EventRecyclerViewItemClicked.ACTION_ACCEPT);
        }
    }

    /**
     * Reloads this thread from the first page when asked; other threads' requests are ignored. The
     * host must implement the progress interface for the cast.
     */
    public void onEvent(EventNeedToWebRequery eventNeedToWebRequery) {
        Timber.d("onEvent: eventNeedToWebRequery %b", eventNeedToWebRequery.threadId == thread.id);
        if (eventNeedToWebRequery.threadId == thread.id) {
            ((com.brirolor.auction.activity.base.Interfaces.ProgressDisplayActivity)getActivity()).showIntermediateProgress();
            resetWebrequestState();
            requestFromWeb();
        }
    }

    /**
     * Plays the default notification sound; does nothing when no default is set or no ringtone can
     * be created for it.
     */
    private void playNotificationSound() {
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (notification != null) {
            Ringtone r = RingtoneManager.getRingtone(getContext().getApplicationContext(), notification);
            if (r != null) {
                r.play();
            }
        }
    }

    /**
     * The sound plays for every delivered event, whatever its thread. Only the first message's
     * thread id is compared. When it matches and the screen is visible, the thread is marked read
     * locally and on the server, and delivery is cancelled so lower-priority subscribers don't get
     * it; cancelling is allowed because onEvent runs in the posting thread.
     */
    public void onEvent(EventMessageReceivedGCM eventMessageReceivedGCM) {
        playNotificationSound();
        Timber.d("onEvent: " + isCurrentlyVisible()
                + " " + eventMessageReceivedGCM.messages.get(0).threadId
                + " == " + thread.id);
        if (isCurrentlyVisible() && eventMessageReceivedGCM.messages.get(0).threadId == thread.id) {
            Timber.d("onEvent: eventMessageReceivedGCM " + eventMessageReceivedGCM.messages.get(0).text);
            setThreadReadedLocal(thread);

            SetReadedThreadService_.intent(getActivity())
                    .setReaded(thread)
                    .start();

            EventBus.getDefault().cancelEventDelivery(eventMessageReceivedGCM);
        }
    }

    /**
     * Same handling as a received message, without the sound: a visible matching thread is marked
     * read and the event stops here.
     */
    public void onEvent(EventOrderStatusChanged eventOrderStatusChanged) {
        Timber.d("onEvent() called with: " + "eventOrderStatusChanged = [" + eventOrderStatusChanged + "]");
        if (isCurrentlyVisible() && eventOrderStatusChanged.threadId == thread.id) {
            setThreadReadedLocal(thread);

            SetReadedThreadService_.intent(getActivity())
                    .setReaded(thread)
                    .start();

            EventBus.getDefault().cancelEventDelivery(eventOrderStatusChanged);
        }
    }


    /**
     * True only when attached, marked visible to the user, and actually shown.
     */
    boolean isCurrentlyVisible() {
        return getActivity() != null && getUserVisibleHint() && isVisible();
    }

    /**
     * Updates only the local read flag; the server is told through the read-thread service.
     */
    void setThreadReadedLocal(ConversationThread conversationThread) {
        dbClient.setThreadReaded(conversationThread.id, true);
    }

    @Override
    public void onDestroyView() {
        if (etMessage != null) {
            etMessage.setOnEditorActionListener(null);
        }
        if (messageAdapter != null && (messageAdapter.getCursor() != null) && !messageAdapter.getCursor().isClosed()) {
            messageAdapter.getCursor().close();
        }
        super.onDestroyView();
    }

    /**
     * Carries a cursor from the background mapper to the main thread together with whether its
     * newest rows include a pending message.
     */
    private static class DataMapResult {
        public Cursor cursor;
        boolean loadingMessagesInThisSet = false;

        public DataMapResult(Cursor cursor, boolean loadingMessagesInThisSet) {
            this.cursor = cursor;
            this.loadingMessagesInThisSet = loadingMessagesInThisSet;
        }
    }

    /**
     * For a thread with messaging forbidden, replaces the compose field with a banner containing a
     * clickable part and disables both send buttons; for an allowed thread nothing changes.
     */
    void applyBannedMessaging() {
        if(etMessage != null && thread.isMessagingForbidden) {
            SpannableString ss = new SpannableString(getString(R.string.messaging_banned_text));
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    // Builds a fixed UserInfo from literal values and opens a new conversation
                    // screen for it.
                    UserInfo moderatorUserInfo = new UserInfo(34153, "Moderator",
                            "https:\\\\img.example\\img\\users\\avatars\\34\\avatar-34153-20160527085224.jpg",
                            true);

                    ConversationActivity_.intent(getContext()).userInfo(moderatorUserInfo).start();
                }
            };
            // the last 10 characters of the banner open a chat with the moderator
            ss.setSpan(clickableSpan, ss.length() - 10, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            etMessage.setText(ss);
            // LinkMovementMethod delivers taps to the clickable span, and the null key listener
            // stops the field from accepting typed input.
            etMessage.setMovementMethod(LinkMovementMethod.getInstance());
            etMessage.setKeyListener(null);
            // Must follow setText, because setting the banner text fires the text-change handler,
            // which enables the send button for any non-empty text.
            bSendMessage.setEnabled(false);
            bSendPhoto.setEnabled(false);
        }
    }
}
