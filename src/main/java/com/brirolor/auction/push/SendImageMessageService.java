/*
 * Uploads an image file into a conversation thread and keeps the local database in step with the
 * result. sendImageMessage first stores a placeholder Message, then sends a multipart request
 * whose body reports progress on the EventBus, and on success swaps the placeholder for the
 * server's messages inside one transaction. Failures go to onError, which stores the placeholder
 * with status 2 and posts a failed EventMessageSended, except a cancelled upload, which deletes
 * the placeholder and takes the onSuccess path. EventCancelUploadListener holds the running call
 * so an EventCancelUpload can abort it.
 */
package com.brirolor.auction.push;

import android.content.Intent;

import com.brirolor.auction.Application;
import com.brirolor.auction.bus.EventCancelUpload;
import com.brirolor.auction.bus.EventMessageSended;
import com.brirolor.auction.bus.EventSendingProgress;
import com.brirolor.auction.db.KlumbaDBClient;
import com.brirolor.auction.network.KlumbaApiClient;
import com.brirolor.auction.network.ProgressRequestBody;
import com.brirolor.auction.network.model.ConversationThread;
import com.brirolor.auction.network.model.Message;
import com.brirolor.auction.network.model.MessagesData;
import com.brirolor.auction.network.responce.GenericAnswer;
import com.pushtorefresh.storio.sqlite.queries.Query;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.List;

import okhttp3.MultipartBody;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EIntentService;
import org.androidannotations.annotations.ServiceAction;
import org.androidannotations.api.support.app.AbstractIntentService;

import retrofit2.Call;
import retrofit2.Response;

import timber.log.Timber;

@EIntentService
public class SendImageMessageService extends AbstractIntentService {

    public static final String TAG = "SendImageMessageService";

    public SendImageMessageService() {
        super(TAG);
    }

    @Bean KlumbaApiClient apiClient;
    @Bean KlumbaDBClient dbClient;
    /**
     * Placeholder for the current upload; the progress callback and both result methods work on
     * this same instance.
     */
    Message outMessage;


    /**
     * Put on the bus in onStartCommand and taken off in onDestroy.
     */
    EventCancelUploadListener eventCancelUploadListener = new EventCancelUploadListener();

    /**
     * Links bus events to the running Retrofit call; call is null between uploads, so a cancel
     * event then does nothing.
     */
    public static class EventCancelUploadListener {

        private Call<?> call;

        public void setCall(Call<?> call) {
            this.call = call;
        }

        public void onEvent(EventCancelUpload eventCancelUpload) {
            // Acts only when the event asks to cancel now and a call is set and still live; OkHttp
            // then fails the blocked execute() with an IOException whose message onError checks
            // for Canceled.
            if (eventCancelUpload.cancelNow && call != null && !call.isCanceled()) {
                call.cancel();
                Timber.d("onEvent: upload cancelled %s", call.isCanceled());
            }
        }
    }

    @ServiceAction
    void sendImageMessage(File image, long threadId, long lastMessageId) {
        Timber.d("sendImageMessage() called with: outImage = [" + image + "], threadId = [" + threadId + "], lastMessageId = [" + lastMessageId + "]");
        outMessage = new Message();
        // The local path stands in for both the image and the preview URL until the server's
        // messages replace this row.
        outMessage.imgUrl = image.getAbsolutePath();
        Timber.d("sendImageMessage: file path %s", image.getAbsolutePath());
        outMessage.imgPrevUrl = image.getAbsolutePath();
        outMessage.userId = Application.getUserId_2();
        // Dates are kept in seconds, so 1,700,000,000,500 ms becomes 1,700,000,000.
        outMessage.date = System.currentTimeMillis() / 1000;
        // id -1 and status 1 mark the placeholder, which is written before the upload so it exists
        // locally while the request runs.
        outMessage.id = -1;
        outMessage.threadId = threadId;
        outMessage.status = 1;

        dbClient.db().put().object(outMessage).prepare().executeAsBlocking();

        final ProgressRequestBody.UploadCallbacks uploadCallbacks = new ProgressRequestBody.UploadCallbacks() {
            @Override
            public void onProgressUpdate(long uploaded, long total) {
                // Progress events carry the placeholder with bytes sent and total, so a listener
                // can tie them to this upload.
                EventBus.getDefault().post(new EventSendingProgress(outMessage, uploaded, total));
            }

            @Override
            public void onError() {
                Timber.d("onError: ");
            }

        };

        String errorBody = null;
        Response<GenericAnswer<MessagesData>> response;
        try {
            ProgressRequestBody reqBody = new ProgressRequestBody(image, uploadCallbacks);
            // The file goes under the form field files[] with a fixed file name, whatever the
            // local file is called.
            MultipartBody.Part body = MultipartBody.Part.createFormData("files[]", "mobile-photo.jpeg", reqBody);

            Call<GenericAnswer<MessagesData>> call = apiClient.get().sendMessagePhoto(
                    outMessage.threadId,
                    lastMessageId,
                    body
            );
            // The call is handed to the listener before execute() blocks, so a cancel event can
            // reach it during the upload.
            eventCancelUploadListener.setCall(call);
            response = call.execute();
            // The error body is read inside the try, so a failure while reading it also goes to
            // onError; a non-null text later forces the error branch with that text as the
            // message.
            if (response.errorBody() != null) {
                errorBody = response.errorBody().string();
            }

        } catch (Throwable throwable) {
            onError(outMessage, throwable);
            return;
        }

        if (errorBody == null && response.isSuccessful()) {
            MessagesData messagesData = response.body().getData();
            if (messagesData != null) {

                // Server messages take the local threadId and status 0 before they are stored.
                for (Message mes : messagesData.messages) {
                    mes.threadId = outMessage.threadId;
                    mes.status = 0;
                }


                Throwable dbError = null;
                // Deleting the placeholder, storing the server messages and updating the thread's
                // last message commit together; if any step throws, setTransactionSuccessful is
                // skipped and endTransaction rolls all of them back.
                dbClient.db().internal().beginTransaction();
                try {

                    dbClient.db().delete().object(outMessage).prepare().executeAsBlocking();
                    dbClient.db().put().objects(messagesData.messages).prepare().executeAsBlocking();

                    List<ConversationThread> thread = dbClient.db().get().listOfObjects(ConversationThread.class)
                            .withQuery(Query.builder()
                                    .table("conversation")
                                    .where("_id=" + outMessage.threadId)
                                    .limit(1)
                                    .build()
                            ).prepare().executeAsBlocking();
                    // Only a thread already in the conversation table is updated, and the update
                    // is given the placeholder rather than a server message.
                    if (thread.size() > 0) {
                        dbClient.setThreadLastMessage(thread.get(0).id, outMessage, null);
                    }

                    dbClient.db().internal().setTransactionSuccessful();
                } catch (Throwable e) {
                    Timber.e(e, "onSuccess: ");
                    dbError = e;
                } finally {
                    dbClient.db().internal().endTransaction();
                }

                // After a rollback the placeholder row is still present, and onError stores it
                // again with status 2.
                if (dbError != null) {
                    onError(outMessage, dbError);
                    return;
                }

                onSuccess(outMessage);
            } else {
                // A 2xx body without data is reported with a null throwable.
                onError(outMessage, null);
            }
        } else {
            // A failed response with no error body is reported with the text Empty error body.
            onError(outMessage, new Error(errorBody != null ? errorBody : "Empty error body"));
        }

    }


    void onError(Message message, Throwable throwable) {
        Timber.d("onError() called with: message = [" + message + "], throwable = [" + throwable + "]");
        Timber.e(throwable, "onError: ");

        // Socket errors become a plain Exception with a fixed message before the cancel check;
        // since both socket types are IOExceptions, this also keeps them out of the cancel branch.
        if (throwable instanceof SocketException || throwable instanceof java.net.SocketTimeoutException) {
            throwable = new Exception("Проблема со связью");
        }

        // a cancelled upload drops the pending message and is reported as a success
        if (throwable instanceof IOException && throwable.getMessage() != null && throwable.getMessage().contains("Canceled")) {
            dbClient.db().delete().object(message).prepare().executeAsBlocking();
            onSuccess(message);
        } else {

            // Any other failure keeps the placeholder stored with status 2 and posts a failed
            // event with the throwable, which may be null.
            message.status = 2;
            dbClient.db().put().object(message).prepare().executeAsBlocking();
            EventBus.getDefault().post(new EventMessageSended(message, false, throwable));
        }

        // Clearing the call keeps a later cancel event from touching a finished request.
        eventCancelUploadListener.setCall(null);
    }

    void onSuccess(Message message) {
        Timber.d("onSuccess() called with: message = [" + message + "]");
        eventCancelUploadListener.setCall(null);
        EventBus.getDefault().post(new EventMessageSended(message, true, null));

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Registration runs on each start command, before the intent is queued, so the listener is
        // on the bus while an upload runs.
        EventBus.getDefault().register(eventCancelUploadListener);

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered after the base class shuts down, and the call is dropped so nothing holds
        // the finished request.
        EventBus.getDefault().unregister(eventCancelUploadListener);
        eventCancelUploadListener.setCall(null);
    }
}
