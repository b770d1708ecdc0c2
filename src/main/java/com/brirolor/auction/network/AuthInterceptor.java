/*
 * Stamps each outgoing request with the device id and a fixed Version header. Once a user id other
 * than -1 is stored, it also adds the stored session token and user id. After the call it copies
 * any Access-Token or User-Id header the server returns back into Application, so the next request
 * carries the new values.
 */
package com.brirolor.auction.network;

import com.brirolor.auction.Application;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

public class AuthInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        Request.Builder requestBuilder = original.newBuilder()
                .header("Device-Id", Application.getDeviceID())
                .header("Version", String.valueOf(50));
        // -1 marks that no user is stored, so anonymous requests go out without Access-Token and
        // User-Id.
        if (Application.getUserId_2() != -1L) {
            requestBuilder
                    .header("Access-Token", Application.getSessionToken())
                    .header("User-Id", String.valueOf(Application.getUserId_2()));
        }
        requestBuilder .method(original.method(), original.body());
        Request request = requestBuilder.build();
        Response response = chain.proceed(request);

        if (response != null) {
            String token = response.header("Access-Token");
            String userIdString = response.header("User-Id");
            if (token != null) {
                Timber.d("intercept GOT TOKEN");
                Application.setSessionToken(token);
            }
            if (userIdString != null) {
                Timber.d("intercept GOT USERID" + userIdString);
                // A User-Id reply header that is not a decimal long makes Long.parseLong throw
                // NumberFormatException out of intercept.
                Application.setUserId(Long.parseLong(userIdString));
            }
        }
        return response;
    }
}
