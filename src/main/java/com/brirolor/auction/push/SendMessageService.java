/*
 * Sends a text message to a conversation and keeps the local database in step. sendMessage stores
 * the outgoing Message with status 1, then sends either to an existing thread or, when threadId is
 * 0, to a target user, in which case the local thread row with id 0 is moved to the id the server
 * returns. On success the outgoing row is swapped for the server's messages in one transaction and
 * an EventMessageSended is posted; failures go to onError, which stores the message with status 2.
 * The sendingToTempThread, success and sentMessage fields carry state from sendMessage into
 * onError and the event.
 */
package com.brirolor.auction.push;

import com.brirolor.auction.bus.EventMessageSended;
import com.brirolor.auction.db.KlumbaDBClient;
import com.brirolor.auction.network.KlumbaApiClient;
import com.brirolor.auction.network.Server200Exception;
import com.brirolor.auction.network.model.ConversationThread;
import com.brirolor.auction.network.model.Message;
import com.brirolor.auction.network.model.MessagesData;
import com.brirolor.auction.network.responce.GenericAnswer;
import com.pushtorefresh.storio.sqlite.queries.DeleteQuery;
import com.pushtorefresh.storio.sqlite.queries.Query;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EIntentService;
import org.androidannotations.annotations.ServiceAction;
import org.androidannotations.api.support.app.AbstractIntentService;

import retrofit2.Call;
import retrofit2.Response;

import timber.log.Timber;

@EIntentService
public class SendMessageService extends AbstractIntentService {

    public static final String TAG = "SendMessageService";
    @Bean KlumbaApiClient apiClient;
    @Bean KlumbaDBClient dbClient;
    private Message sentMessage = null;
    /**
     * Set on every call before the request, so onError reads the value chosen for the current
     * message.
     */
    private boolean sendingToTempThread = false;

    boolean success = false;

    public SendMessageService() {
        super("SendMessageService");
    }

    @ServiceAction
    void sendMessage(Message outMessage, long lastMessageId, long targetUserId) {
        Timber.d("sendMessage() called with: outMessage = [%s], lastMessageId = [%s]", outMessage, lastMessageId);
        outMessage.status = 1;

        // The outgoing message is stored with status 1 before the request, so it exists locally
        // whatever the outcome.
        dbClient.db().put().object(outMessage).prepare().executeAsBlocking();


        Call<GenericAnswer<MessagesData>> request;

        // threadId 0 means the thread has no server id yet, so the message is addressed to
        // targetUserId and lastMessageId is not sent.
        if (outMessage.threadId == 0) {
            sendingToTempThread = true;
            request = apiClient.get().sendMessage(targetUserId, outMessage.text);
        } else {
            sendingToTempThread = false;
            request = apiClient.get().sendMessage(
                    outMessage.threadId,
                    lastMessageId,
                    outMessage.text
            );
        }

        try {
            Response<GenericAnswer<MessagesData>> response = request.execute();

            if (response.isSuccessful()) {

                MessagesData messagesData = response.body().getData();

                // A 2xx body without data is treated as a failure, and the early return skips the
                // event below.
                if (messagesData == null) {
                    onError(new Server200Exception(response.body()), outMessage);
                    return;
                }

                Timber.d("onSuccess: %s", messagesData.toString());

                for (Message mes : messagesData.messages) {
                    // Messages take the server's threadId, which for a new thread is the id just
                    // assigned.
                    mes.threadId = messagesData.threadId;
                    mes.status = 0;
                }

                // move the temporary thread to the id assigned by the server
                if (sendingToTempThread) {
                    // The thread is written under the new id and then the row with _id 0 is
                    // deleted, both before and outside the transaction below; with server threadId
                    // 57 the thread is stored as 57 and the row with _id 0 is removed.
                    ConversationThread thread = dbClient.getThread(0L);
                    thread.id = messagesData.threadId;

                    dbClient.db().put().object(thread).prepare().executeAsBlocking();
                    dbClient.db().delete()
                            .byQuery(
                                    DeleteQuery.builder()
                                            .table("conversation")
                                            .where("_id=0")
                                            .build()
                            ).prepare().executeAsBlocking();
                }

                // Deleting the outgoing row, inserting the server messages and updating the
                // thread's last message commit or roll back together.
                dbClient.db().internal().beginTransaction();
                try {

                    dbClient.db().delete().object(outMessage).prepare().executeAsBlocking();
                    dbClient.db().put().objects(messagesData.messages).prepare().executeAsBlocking();

                    success = true;
                    List<ConversationThread> thread = dbClient.db().get().listOfObjects(ConversationThread.class)
                            .withQuery(Query.builder()
                                    .table("conversation")
                                    .where("_id=" + messagesData.threadId)
                                    .limit(1)
                                    .build()
                            ).prepare().executeAsBlocking();
                    if (thread.size() > 0) {
                        dbClient.setThreadLastMessage(thread.get(0).id, outMessage, null);
                    }

                    // The first server message is the one reported in the event.
                    sentMessage = messagesData.messages.get(0);
                    Timber.d("onSuccess: sentmessage %s", sentMessage);

                    dbClient.db().internal().setTransactionSuccessful();
                } catch (Throwable e) {
                    Timber.e(e, "onSuccess: ");
                } finally {
                    dbClient.db().internal().endTransaction();
                }


                // For a new thread the event carries 0, the id the message was sent under, instead
                // of the server's thread id.
                EventBus.getDefault().post(new EventMessageSended(
                        sendingToTempThread ? 0 : sentMessage.threadId,
                        sentMessage, success, null));

            } else {
                onError(new Server200Exception(response), outMessage);
            }


        } catch (IOException e) {
            e.printStackTrace();
            onError(e, outMessage);
        }
    }


    /**
     * Stores the outgoing message with status 2 so the failed copy stays in the database, and
     * posts it using the same thread-id rule as the success event.
     */
    void onError(Throwable throwable, Message outMessage) {

        success = false;
        outMessage.status = 2;
        sentMessage = outMessage;

        dbClient.db().put().object(outMessage).prepare().executeAsBlocking();

        EventBus.getDefault().post(new EventMessageSended(
                sendingToTempThread ? 0 : sentMessage.threadId,
                sentMessage, success, throwable));

    }
}
