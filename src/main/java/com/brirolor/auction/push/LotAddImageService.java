/*
 * Uploads one lot photo as a multipart request and reports the outcome on the default EventBus.
 * While the upload runs, the request body posts progress events, and the service listens for
 * EventCancelUpload events that can cancel it. A successful answer has its relative photo URLs
 * made absolute and the local file attached before a success event is posted. Failures are posted
 * as error events, except cancellations, which post nothing. The one in-flight call is kept in a
 * field so that the event handler and onDestroy can cancel it.
 */
package com.brirolor.auction.push;

import com.brirolor.auction.Application;
import com.brirolor.auction.bus.EventCancelUpload;
import com.brirolor.auction.bus.EventLotPhotoUploaded;
import com.brirolor.auction.bus.EventSendingProgress;
import com.brirolor.auction.network.KlumbaApiClient;
import com.brirolor.auction.network.ProgressRequestBody;
import com.brirolor.auction.network.model.PhotoAddedData;
import com.brirolor.auction.network.model.PhotoAddedInfo;
import com.brirolor.auction.network.responce.GenericAnswer;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import okhttp3.MultipartBody;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EIntentService;
import org.androidannotations.annotations.ServiceAction;
import org.androidannotations.api.support.app.AbstractIntentService;

import retrofit2.Call;
import retrofit2.Response;

import timber.log.Timber;

@EIntentService
public class LotAddImageService extends AbstractIntentService {

    public static final String TAG = "LotAddImageService";

    @Bean
    KlumbaApiClient apiClient;

    /**
     * Holds the call currently running so that onEvent and onDestroy can cancel it from outside
     * uploadPhoto; it is replaced on each upload and never cleared.
     */
    Call<GenericAnswer<PhotoAddedData>> call;

    public LotAddImageService() {
        super("LotAddImageService");
    }

    @ServiceAction
    void uploadPhoto(File image) {
        Timber.d("LotAddImageService() called with: image = [" + image + "]");
        ProgressRequestBody.UploadCallbacks uploadCallbacks = new ProgressRequestBody.UploadCallbacks() {
            @Override
            public void onProgressUpdate(long progress, long total) {
                // Each progress step is posted with a null first argument, as the sent bytes and
                // total reported by the request body.
                EventBus.getDefault().post(new EventSendingProgress(null, progress, total));
            }

            @Override
            public void onError() {
                Timber.d("onError: ");
            }
        };

        Response<GenericAnswer<PhotoAddedData>> response;
        String errString = null;
        try {

            ProgressRequestBody reqBody = new ProgressRequestBody(image, uploadCallbacks);
            // The server receives the file under the "files[]" field with a fixed file name,
            // whatever the local file is called.
            MultipartBody.Part part = MultipartBody.Part.createFormData("files[]", "mobile-photo.jpeg", reqBody);

            call = apiClient.get().addLotPhoto(part);
            response = call.execute();
            // An error body is read into errString, and the check below treats that as a failure
            // even when the status code is successful.
            if (response.errorBody() != null)
                errString = response.errorBody().string();
        } catch (Throwable t) {
            onError(null, t);
            return;
        }
        if (errString != null || !response.isSuccessful()) {
            // A failed status with no error body still gets a message, so subscribers never get a
            // null error here.
            onError(null, new Error(errString != null ? errString : "Empty error body"));
            return;
        }

        PhotoAddedInfo photo = response.body().getData().photo;

        if (photo != null && photo.url != null) {
            // The server returns relative paths, so they are prefixed with the base URL minus its
            // last five characters; a 30-character base keeps its first 25 characters.
            photo.url = Application.CURRENT_API_BASE_URL.substring(0, Application.CURRENT_API_BASE_URL.length() - 5) + photo.url;
        }
        if (photo != null && photo.thumbUrl != null) {
            photo.thumbUrl = Application.CURRENT_API_BASE_URL.substring(0, Application.CURRENT_API_BASE_URL.length() - 5) + photo.thumbUrl;
        }

        if (photo != null) {
            photo.localFile = image;
            onSuccess(photo);
        } else {
            // A successful answer without photo data is still reported as an event that has
            // neither a photo nor an error.
            onError(null, null);
        }
    }

    void onError(PhotoAddedInfo photo, Throwable throwable) {
        Timber.d("onError() called with: photo = [" + photo + "], throwable = [" + throwable + "]");
        // Socket errors are replaced by a plain Exception with a fixed message text; because that
        // is no longer an IOException, it always goes to the error event and never to the cancel
        // branch.
        if (throwable instanceof SocketException || throwable instanceof SocketTimeoutException)
            throwable = new Exception("\u041f\u0440\u043e\u0431\u043b\u0435\u043c\u0430 \u0441\u043e \u0441\u0432\u044f\u0437\u044c\u044e");

        // OkHttp reports a cancelled call as an IOException whose message is "Canceled"; that case
        // is handled by onCancelled, which posts nothing, so the UI gets no error event for it.
        if (throwable instanceof IOException && throwable.getMessage() != null && throwable.getMessage().contains("Canceled"))
            onCancelled(photo);
        else EventBus.getDefault().post(new EventLotPhotoUploaded(photo, throwable));

    }

    private void onCancelled(PhotoAddedInfo photo) {

    }

    void onSuccess(PhotoAddedInfo photo) {
        Timber.d("onSuccess() called with: photo = [" + photo + "]");
        EventBus.getDefault().post(new EventLotPhotoUploaded(photo));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registration here, matched by unregister in onDestroy, is what lets EventCancelUpload
        // reach onEvent while the service is alive.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        // Stopping the service also aborts an upload still in flight; the resulting cancellation
        // then takes the silent cancel path in onError.
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
    }

    public void onEvent(EventCancelUpload event) {
        // Only events with cancelNow set act, and a call that is already cancelled is left alone.
        if (event.cancelNow && call != null && !call.isCanceled()) {
            call.cancel();
            Timber.d("onEvent: upload cancelled %s", call.isCanceled());
        }
    }


}
