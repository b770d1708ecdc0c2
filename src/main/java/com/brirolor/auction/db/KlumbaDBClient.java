/*
 * Wraps one StorIO SQLite instance that maps the app's auction, messaging, event and notification
 * models to tables, and adds typed helpers on top of it. The constructor registers one type
 * mapping per model class, and every helper then goes through db(), so all reads and writes share
 * one open helper. Most lookups block on the caller's thread; single-row lookups return the first
 * match or null. The Observable variants emit again when their table changes. Thread helpers load
 * the row first and only log when it is missing, then change a field and put the whole object
 * back.
 */
package com.brirolor.auction.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.Nullable;

import com.brirolor.auction.network.model.AuctionCategory;
import com.brirolor.auction.network.model.AuctionCategoryStorIOSQLiteDeleteResolver;
import com.brirolor.auction.network.model.AuctionCategoryStorIOSQLiteGetResolver;
import com.brirolor.auction.network.model.AuctionCategoryStorIOSQLitePutResolver;
import com.brirolor.auction.network.model.AuctionComment;
import com.brirolor.auction.network.model.AuctionCommentStorIOSQLiteDeleteResolver;
import com.brirolor.auction.network.model.AuctionCommentStorIOSQLiteGetResolver;
import com.brirolor.auction.network.model.AuctionCommentStorIOSQLitePutResolver;
import com.brirolor.auction.network.model.AuctionFilterCategory;
import com.brirolor.auction.network.model.AuctionFilterCategoryStorIOSQLiteDeleteResolver;
import com.brirolor.auction.network.model.AuctionFilterCategoryStorIOSQLiteGetResolver;
import com.brirolor.auction.network.model.AuctionFilterCategoryStorIOSQLitePutResolver;
import com.brirolor.auction.network.model.AuctionItem;
import com.brirolor.auction.network.model.AuctionItemStorIOSQLiteDeleteResolver;
import com.brirolor.auction.network.model.AuctionItemStorIOSQLiteGetResolver;
import com.brirolor.auction.network.model.AuctionItemStorIOSQLitePutResolver;
import com.brirolor.auction.network.model.AuctionSize;
import com.brirolor.auction.network.model.AuctionSizeStorIOSQLiteDeleteResolver;
import com.brirolor.auction.network.model.AuctionSizeStorIOSQLiteGetResolver;
import com.brirolor.auction.network.model.ConversationThread;
import com.brirolor.auction.network.model.ConversationThreadStorIOSQLiteDeleteResolver;
import com.brirolor.auction.network.model.ConversationThreadStorIOSQLiteGetResolver;
import com.brirolor.auction.network.model.ConversationThreadStorIOSQLitePutResolver;
import com.brirolor.auction.network.model.Event;
import com.brirolor.auction.network.model.EventStorIOSQLiteDeleteResolver;
import com.brirolor.auction.network.model.EventStorIOSQLiteGetResolver;
import com.brirolor.auction.network.model.FavoriteItem;
import com.brirolor.auction.network.model.FavoriteItemStorIOSQLiteDeleteResolver;
import com.brirolor.auction.network.model.FavoriteItemStorIOSQLiteGetResolver;
import com.brirolor.auction.network.model.FavoriteItemStorIOSQLitePutResolver;
import com.brirolor.auction.network.model.LotImage;
import com.brirolor.auction.network.model.LotImageStorIOSQLiteDeleteResolver;
import com.brirolor.auction.network.model.LotImageStorIOSQLiteGetResolver;
import com.brirolor.auction.network.model.LotImageStorIOSQLitePutResolver;
import com.brirolor.auction.network.model.Message;
import com.brirolor.auction.network.model.MessageStorIOSQLiteDeleteResolver;
import com.brirolor.auction.network.model.MessageStorIOSQLiteGetResolver;
import com.brirolor.auction.network.model.MessageStorIOSQLitePutResolver;
import com.brirolor.auction.network.model.MyItem;
import com.brirolor.auction.network.model.MyItemStorIOSQLiteDeleteResolver;
import com.brirolor.auction.network.model.MyItemStorIOSQLiteGetResolver;
import com.brirolor.auction.network.model.MyItemStorIOSQLitePutResolver;
import com.brirolor.auction.network.model.Opinion;
import com.brirolor.auction.network.model.OpinionStorIOSQLiteDeleteResolver;
import com.brirolor.auction.network.model.OpinionStorIOSQLiteGetResolver;
import com.brirolor.auction.network.model.OpinionStorIOSQLitePutResolver;
import com.brirolor.auction.network.model.PendingNotification;
import com.brirolor.auction.network.model.PendingNotificationStorIOSQLiteDeleteResolver;
import com.brirolor.auction.network.model.PendingNotificationStorIOSQLiteGetResolver;
import com.pushtorefresh.storio.sqlite.Changes;
import com.pushtorefresh.storio.sqlite.SQLiteTypeMapping;
import com.pushtorefresh.storio.sqlite.StorIOSQLite;
import com.pushtorefresh.storio.sqlite.impl.DefaultStorIOSQLite;
import com.pushtorefresh.storio.sqlite.operations.put.PutResult;
import com.pushtorefresh.storio.sqlite.queries.DeleteQuery;
import com.pushtorefresh.storio.sqlite.queries.Query;
import com.pushtorefresh.storio.sqlite.queries.UpdateQuery;
import com.trello.rxlifecycle.LifecycleProvider;
import com.trello.rxlifecycle.android.FragmentEvent;

import java.util.List;

import org.androidannotations.annotations.EBean;

import rx.Observable;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * Scoped as a singleton bean, so one instance, and with it one StorIOSQLite, is shared across the
 * app.
 */
@EBean(scope = EBean.Scope.Singleton)
public class KlumbaDBClient {

    /**
     * Set once in the constructor and never reassigned; helpers reach it through db().
     */
    private StorIOSQLite storIOSQLite;

    /**
     * Builds every type mapping before the StorIO instance, because StorIO can only run typed get,
     * put and delete operations for classes that have a registered mapping.
     */
    public KlumbaDBClient(Context context){
        // Using the application context keeps the helper from holding on to whatever Activity or
        // Service passed the context in.
        DbOpenHelper dbh = new DbOpenHelper(context.getApplicationContext());
        // Each mapping pairs the put, get and delete resolvers for one model. PendingNotification,
        // Event and AuctionSize use put resolvers from this package instead of the model's own.
        SQLiteTypeMapping<ConversationThread> conversationThreadMapper = SQLiteTypeMapping.<ConversationThread>builder()
                .putResolver(new ConversationThreadStorIOSQLitePutResolver())
                .getResolver(new ConversationThreadStorIOSQLiteGetResolver())
                .deleteResolver(new ConversationThreadStorIOSQLiteDeleteResolver())
                .build();

        SQLiteTypeMapping<Message> messageMapper = SQLiteTypeMapping.<Message>builder()
                .putResolver(new MessageStorIOSQLitePutResolver())
                .getResolver(new MessageStorIOSQLiteGetResolver())
                .deleteResolver(new MessageStorIOSQLiteDeleteResolver())
                .build();

        SQLiteTypeMapping<PendingNotification> pendingNotifMapper = SQLiteTypeMapping.<PendingNotification>builder()
                .putResolver(new PendingNotifPutResolver())
                .getResolver(new PendingNotificationStorIOSQLiteGetResolver())
                .deleteResolver(new PendingNotificationStorIOSQLiteDeleteResolver())
                .build();

        SQLiteTypeMapping<Event> eventMapper = SQLiteTypeMapping.<Event>builder()
                .putResolver(new EventPutresolver())
                .getResolver(new EventStorIOSQLiteGetResolver())
                .deleteResolver(new EventStorIOSQLiteDeleteResolver())
                .build();

        SQLiteTypeMapping<AuctionItem> auctionItemMapper = SQLiteTypeMapping.<AuctionItem>builder()
                .putResolver(new AuctionItemStorIOSQLitePutResolver())
                .getResolver(new AuctionItemStorIOSQLiteGetResolver())
                .deleteResolver(new AuctionItemStorIOSQLiteDeleteResolver())
                .build();

        SQLiteTypeMapping<FavoriteItem> favoriteItemMapper = SQLiteTypeMapping.<FavoriteItem>builder()
                .putResolver(new FavoriteItemStorIOSQLitePutResolver())
                .getResolver(new FavoriteItemStorIOSQLiteGetResolver())
                .deleteResolver(new FavoriteItemStorIOSQLiteDeleteResolver())
                .build();

        SQLiteTypeMapping<AuctionComment> auctionCommentMapper = SQLiteTypeMapping.<AuctionComment>builder()
                .putResolver(new AuctionCommentStorIOSQLitePutResolver())
                .getResolver(new AuctionCommentStorIOSQLiteGetResolver())
                .deleteResolver(new AuctionCommentStorIOSQLiteDeleteResolver())
                .build();

        SQLiteTypeMapping<AuctionFilterCategory> auctionFilterMapper = SQLiteTypeMapping.<AuctionFilterCategory>builder()
                .putResolver(new AuctionFilterCategoryStorIOSQLitePutResolver())
                .getResolver(new AuctionFilterCategoryStorIOSQLiteGetResolver())
                .deleteResolver(new AuctionFilterCategoryStorIOSQLiteDeleteResolver())
                .build();

        SQLiteTypeMapping<LotImage> liteImageTypeMapping = SQLiteTypeMapping.<LotImage>builder()
                .putResolver(new LotImageStorIOSQLitePutResolver())
                .getResolver(new LotImageStorIOSQLiteGetResolver())
                .deleteResolver(new LotImageStorIOSQLiteDeleteResolver())
                .build();

        SQLiteTypeMapping<MyItem> myItemTypeMapping = SQLiteTypeMapping.<MyItem>builder()
                .putResolver(new MyItemStorIOSQLitePutResolver())
                .getResolver(new MyItemStorIOSQLiteGetResolver())
                .deleteResolver(new MyItemStorIOSQLiteDeleteResolver())
                .build();

        SQLiteTypeMapping<AuctionCategory> aucCatTypeMapping = SQLiteTypeMapping.<AuctionCategory>builder()
                .putResolver(new AuctionCategoryStorIOSQLitePutResolver())
                .getResolver(new AuctionCategoryStorIOSQLiteGetResolver())
                .deleteResolver(new AuctionCategoryStorIOSQLiteDeleteResolver())
                .build();

        SQLiteTypeMapping<AuctionSize> aucSizeTypeMapping = SQLiteTypeMapping.<AuctionSize>builder()
                .putResolver(new AuctionSizePutResolver())
                .getResolver(new AuctionSizeStorIOSQLiteGetResolver())
                .deleteResolver(new AuctionSizeStorIOSQLiteDeleteResolver())
                .build();

        SQLiteTypeMapping<Opinion> opinionSQLiteTypeMapping = SQLiteTypeMapping.<Opinion>builder()
                .putResolver(new OpinionStorIOSQLitePutResolver())
                .getResolver(new OpinionStorIOSQLiteGetResolver())
                .deleteResolver(new OpinionStorIOSQLiteDeleteResolver())
                .build();


        // StorIO looks up a mapping by the class passed here when a helper asks for, say,
        // Message.class, so each model needs exactly one entry.
        storIOSQLite = DefaultStorIOSQLite.builder()
                .sqliteOpenHelper(dbh)
                .addTypeMapping(ConversationThread.class, conversationThreadMapper)
                .addTypeMapping(Message.class, messageMapper)
                .addTypeMapping(PendingNotification.class, pendingNotifMapper)
                .addTypeMapping(Event.class, eventMapper)
                .addTypeMapping(AuctionItem.class, auctionItemMapper)
                .addTypeMapping(FavoriteItem.class, favoriteItemMapper)
                .addTypeMapping(AuctionComment.class, auctionCommentMapper)
                .addTypeMapping(AuctionFilterCategory.class, auctionFilterMapper)
                .addTypeMapping(LotImage.class, liteImageTypeMapping)
                .addTypeMapping(MyItem.class, myItemTypeMapping)
                .addTypeMapping(AuctionCategory.class, aucCatTypeMapping)
                .addTypeMapping(AuctionSize.class, aucSizeTypeMapping)
                .addTypeMapping(Opinion.class, opinionSQLiteTypeMapping)
                .build();

    }

    /**
     * Exposes the raw StorIO instance so callers can run queries that the helpers below do not
     * cover.
     */
    public StorIOSQLite db(){
        return storIOSQLite;
    }


    /**
     * Looks up one message by primary key. limit(1) stops after the first row, and an empty result
     * yields null rather than an exception.
     */
    public Message getMessage(long messageId) {
        Message message = null;

        List<Message> list = db().get()
                .listOfObjects(Message.class)
                .withQuery(
                        Query.builder()
                                .table("message")
                                .where("_id = " + messageId)
                                .limit(1)
                                .build()
                ).prepare()
                .executeAsBlocking();

        if (list.size() > 0) {
            message = list.get(0);
        }
        return message;

    }

    /**
     * Runs the same query as getMessages but reactively. The Observable emits the current list,
     * newest first, and emits again whenever the message table changes through this StorIO
     * instance.
     */
    public Observable<List<Message>> getMessagesObservable(long threadId){
        return db().get()
                .listOfObjects(Message.class)
                .withQuery(
                        Query.builder()
                                .table("message")
                                .where("thread_id = " + threadId)
                                .orderBy("date DESC")
                                .build()
                ).prepare()
                .asRxObservable();
    }

    /**
     * Returns a blocking snapshot of one thread's messages, newest first. An unknown threadId
     * gives an empty list.
     */
    public List<Message> getMessages(long threadId){
        return db().get()
                .listOfObjects(Message.class)
                .withQuery(
                        Query.builder()
                                .table("message")
                                .where("thread_id = " + threadId)
                                .orderBy("date DESC")
                                .build()
                ).prepare()
                .executeAsBlocking();
    }

    /**
     * Ordering by date DESC before limit(1) makes the single row the newest one. A thread with no
     * messages returns null.
     */
    public Message getLastMessage(long threadId){
        List<Message> list = db().get()
                .listOfObjects(Message.class)
                .withQuery(
                        Query.builder()
                                .table("message")
                                .where("thread_id = " + threadId)
                                .orderBy("date DESC")
                                .limit(1)
                                .build()
                ).prepare()
                .executeAsBlocking();
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Returns the conversation with this _id, or null when none is stored.
     */
    public ConversationThread getThread(long threadId){
        ConversationThread conversationThread = null;
        List<ConversationThread> list = db().get()
                .listOfObjects(ConversationThread.class)
                .withQuery(
                        Query.builder()
                                .table("conversation")
                                .where("_id=" + threadId)
                                .build()
                ).prepare()
                .executeAsBlocking();

        if (list.size() > 0) {
            conversationThread = list.get(0);
        }

        return conversationThread;
    }

    /**
     * Finds the conversation held with a given user. When more than one row carries that user_id,
     * the first row SQLite returns is used.
     */
    public ConversationThread getThreadByUserId(long userId){
        ConversationThread conversationThread = null;
        List<ConversationThread> list = db().get()
                .listOfObjects(ConversationThread.class)
                .withQuery(
                        Query.builder()
                                .table("conversation")
                                .where("user_id=" + userId)
                                .build()
                ).prepare()
                .executeAsBlocking();

        if (list.size() > 0){
            conversationThread = list.get(0);
        }

        return conversationThread;
    }

    /**
     * Copies a message's timestamp and preview text onto its thread and saves the thread. A null
     * isRead leaves the stored read flag unchanged, so callers can update the preview without
     * touching unread state.
     */
    public void setThreadLastMessage(long threadId, Message lastMessage, @Nullable Boolean isRead){
        ConversationThread conversationThread = getThread(threadId);
        // A missing thread is logged and skipped rather than created, so the message's data is not
        // stored anywhere by this call.
        if (conversationThread == null) {
            Timber.e("setThreadLastMessage: thread was null");
            return;
        }
        // No date comparison is made, so the thread takes this message's date even when it is
        // older than the current one.
        conversationThread.lastMessageTimestamp = lastMessage.date;
        // Image messages get a fixed placeholder label instead of text. This happens when the text
        // contains the "/img/users/messages" path, or when there is no text but imgUrl is set.
        // With both text and imgUrl null, the else branch stores a null preview.
        if ((lastMessage.text != null && lastMessage.text.contains("/img/users/messages")) || (lastMessage.text == null && lastMessage.imgUrl != null)) {
            conversationThread.lastMessageText = "[Картинка]";
        } else {
            conversationThread.lastMessageText = lastMessage.text;
        }

        if (isRead != null){
            conversationThread.isRead = isRead;
        }

        // The whole object is written back through the thread's put resolver, and the put notifies
        // StorIO observers of the changed table.
        db().put().object(conversationThread).prepare().executeAsBlocking();
    }

    /**
     * Convenience overload that looks the thread up first; the overload below handles the null
     * case.
     */
    public void setThreadReaded(long threadId, boolean isRead){
        ConversationThread conversationThread = getThread(threadId);
        setThreadReaded(conversationThread, isRead);

    }

    /**
     * Logs and returns when the thread is null. Otherwise it sets the flag and logs whether the
     * put updated an existing row.
     */
    public void setThreadReaded(ConversationThread conversationThread, boolean isRead) {
        if (conversationThread == null) {
            Timber.e("setThreadReaded: thread was null");
        } else {
            Timber.d("setThreadReaded: " + conversationThread.id + " "+ isRead);
            conversationThread.isRead = isRead;
            PutResult res = db().put().object(conversationThread).prepare().executeAsBlocking();
            Timber.d("setThreadReaded: result " + res.wasUpdated());
        }
    }

    /**
     * Saves the lot's own favourite flag and keeps the favorite_item table in step. Marking adds a
     * row built from the lot; unmarking deletes the row whose _id equals lot.id. A null lot is
     * ignored.
     */
    public void setLotFavorite(AuctionItem lot, boolean isFav){
        if (lot != null){
            lot.isFavorite = isFav;
            db().put().object(lot).prepare().executeAsBlocking();
            if (isFav){
                FavoriteItem favoriteItem = new FavoriteItem(lot);
                // Counts favourite rows with a negative _id before inserting, and the new row's
                // pos is derived from that count.
                int encNegative = db().get().numberOfResults().withQuery(Query.builder().table("favorite_item").where("_id<0").build()).prepare().executeAsBlocking();
                // pos runs downward from -1. With no negative-id rows it is -1; with 2 such rows
                // it is -1 - 2 = -3.
                favoriteItem.pos =  -1 - encNegative;
                db().put().object(favoriteItem).prepare().executeAsBlocking();
            } else {
                // Unmarking matches favourite rows by the lot's id. When no such row exists, the
                // delete affects zero rows and nothing else happens.
                db().delete().byQuery(DeleteQuery.builder().table("favorite_item").where("_id=" + lot.id).build()).prepare().executeAsBlocking();
            }
        }
    }

    /**
     * Saves one event's read flag. A null event is logged by the next line and otherwise ignored.
     */
    public void setEventReaded(Event event, boolean isRead) {
        Timber.d("setEventReaded() called with: " + "event = [" + event + "], isRead = [" + isRead + "]");
        if (event != null) {
            event.isRead = isRead;
            db().put().object(event).prepare().executeAsBlocking();
        }
    }

    /**
     * Marks every unread event as read with one SQL UPDATE instead of loading and putting each
     * Event.
     */
    public void setEventsReaded() {
        ContentValues cv = new ContentValues();
        cv.put("is_read", 1);
        // internal().update skips the typed put path, so StorIO does not record a table change on
        // its own. r is the number of rows updated.
        int r = db().internal().update(UpdateQuery.builder().table("event").where("NOT is_read").build(), cv);
        Timber.d("setEventsReaded: updated " + r);
        // Without this explicit notification, Observables watching the event table would keep
        // showing the old unread state.
        db().internal().notifyAboutChanges(Changes.newInstance("event"));
    }

    /**
     * Counts events whose is_read is false. The Integer from StorIO is unboxed on return.
     */
    public int getEventsUnreadedCount(){
        Integer result = db().get().numberOfResults().withQuery(Query.builder().table("event").where("NOT is_read").build()).prepare().executeAsBlocking();
        Timber.d("getEventsUnreadedCount: " + result);
        return result;
    }

    /**
     * whereString is used as-is as the SQL WHERE clause, so the caller must supply valid
     * conditions on the event table's columns.
     */
    public List<Event> getEvents(String whereString){
        return db().get()
                .listOfObjects(Event.class)
                .withQuery(Query.builder().table("event").where(whereString).build())
                .prepare().executeAsBlocking();
    }

    /**
     * Returns one comment by primary key, or null when no row has that _id.
     */
    public AuctionComment getAuctionComment(long id){
        AuctionComment comment = null;
        List<AuctionComment> list = db().get().listOfObjects(AuctionComment.class)
                .withQuery(Query.builder().table("auction_comment").where("_id = " + id).limit(1).build()).prepare()
                .executeAsBlocking();
        if (list.size() > 0){
            comment = list.get(0);
        }
        return comment;
    }

    /**
     * Runs the given query for a raw Cursor on the IO scheduler and binds it to the fragment's
     * lifecycle, so the subscription ends at the matching lifecycle event. The Observable emits a
     * fresh cursor whenever the queried table changes.
     */
    public Observable<Cursor> getCursorObservableWithQuery(Query query, LifecycleProvider<FragmentEvent> fragmentLifecycleProvider){

        return db().get()
                .cursor()
                .withQuery(
                        query
                )
                .prepare()
                .asRxObservable()
                .subscribeOn(Schedulers.io())
                .compose(fragmentLifecycleProvider.<Cursor>bindToLifecycle());
    }

    /**
     * Returns a category's direct children sorted alphabetically by name. A leaf or an unknown
     * parent gives an empty list.
     */
    public List<AuctionCategory> getCategorySubcats(long parentId){
        return db().get().listOfObjects(AuctionCategory.class)
                .withQuery(
                        Query.builder()
                                .table("auction_category")
                                .where("parent_id=" + parentId)
                                .orderBy("name")
                                .build()
                ).prepare().executeAsBlocking();
    }

    /**
     * object() returns the first matching row, or null when no category has this id.
     */
    public AuctionCategory getCategory(long categoryId){
        return db().get().object(AuctionCategory.class)
                .withQuery(
                        Query.builder()
                                .table("auction_category")
                                .where("_id=" + categoryId)
                                .build()
                ).prepare().executeAsBlocking();
    }

    /**
     * Returns child filter entries ordered by their stored display_order rather than by name.
     */
    public List<AuctionFilterCategory> getFilterCategorySubcats(long parentId) {

        return db().get().listOfObjects(AuctionFilterCategory.class)
                .withQuery(
                        Query.builder()
                                .table("auction_filter")
                                .where("parent_id=" + parentId)
                                .orderBy("display_order")
                                .build()
                ).prepare().executeAsBlocking();



    }

    /**
     * Uses the same lookup shape as getCategory, but reads the auction_filter table.
     */
    public AuctionFilterCategory getFilterCategory(long filterId){
        return db().get().object(AuctionFilterCategory.class)
                .withQuery(
                        Query.builder()
                                .table("auction_filter")
                                .where("_id=" + filterId)
                                .build()
                ).prepare().executeAsBlocking();
    }

    /**
     * The key is passed as a bound argument to "key=?", so sizesKey is matched as a literal value.
     * Results are sorted by value.
     */
    public List<AuctionSize> getSizes(String sizesKey){
        return db().get().listOfObjects(AuctionSize.class)
                .withQuery(
                        Query.builder()
                                .table("auction_size")
                                .where("key=?")
                                .whereArgs(sizesKey)
                                .orderBy("value")
                                .build()
                ).prepare().executeAsBlocking();
    }

}
