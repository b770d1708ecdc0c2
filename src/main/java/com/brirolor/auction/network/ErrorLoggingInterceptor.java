/*
 * Builds one text record per HTTP exchange and returns the response unchanged, with its body still
 * readable because only clones of the buffered bytes are read. The record holds the method, host
 * and path, headers with Access-Token masked, short request bodies, status, timing and the
 * response body. It is logged under NETWORK_ERROR_LOG at error level or under NETWORK_LOG at
 * verbose level. An exchange counts as an error when a status below 299 comes with no body, when
 * the response body begins with '<', or when the printed body holds an "errors" array, except for
 * 400 replies to a few session, password and users calls. Only the first two cases call
 * Crasher.sendCrash.
 */
package com.brirolor.auction.network;

import com.brirolor.auction.debug.Crasher;
import com.brirolor.auction.util.TextUtils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import timber.log.Timber;

public class ErrorLoggingInterceptor implements Interceptor {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Gives true only when the Content-Type header contains multipart/form-data; a missing header
     * gives false.
     */
    private boolean bodyMultipart(Headers headers) {
        String cotentType = headers.get("Content-Type");
        Timber.d("bodyMultipart() called with: headers = [%s]", headers);
        Timber.d("bodyMultipart: contenttype %s", cotentType);
        return cotentType != null && (cotentType.contains("multipart/form-data"));
    }

    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {
        Request request = chain.request();


        boolean hasRequestBody = request.body() != null;

        Connection connection = chain.connection();
        // chain.connection() is null for OkHttp application interceptors, so HTTP/1.1 is assumed
        // in that case.
        Protocol protocol = connection != null ? connection.protocol() : Protocol.HTTP_1_1;
        String requestStartMessage = "--> "
                + request.method()
                + ' ' + requestPath(request.url())
                + ' ' + protocol(protocol);

        if (hasRequestBody) {
            // contentLength() is -1 when the body length is unknown, so the message can read
            // "(-1-byte body)".
            requestStartMessage += " (" + request.body().contentLength() + "-byte body)";
        }

        StringBuilder sb = new StringBuilder();
        sb.append(requestStartMessage);
        Headers headers = request.headers();
        // Header names and values are appended back to back, each value passed through
        // headerValueForLog so Access-Token shows as ***.
        for (int i = 0, count = headers.size(); i < count; i++) {
            sb.append(headers.name(i)).append(": ").append(headerValueForLog(headers, i));
        }

        String requestEndMsg = "--> END " + request.method();

        if (hasRequestBody) {
            // Writing the body into a separate Buffer lets its text be read here while the
            // RequestBody itself still goes to chain.proceed below.
            Buffer requestBuffer = new Buffer();
            request.body().writeTo(requestBuffer);

            Charset charset = UTF8;
            MediaType contentType = request.body().contentType();
            if (contentType != null) {
                charset = contentType.charset(UTF8);
            }
            Timber.d("intercept: lenght %d", request.body().contentLength());
            // Multipart bodies and bodies over 500 bytes are left out. An unknown length of -1
            // passes this test, so such a body is printed: a 120-byte form body is printed, a
            // 600-byte one is not.
            if (bodyMultipart(headers) || request.body().contentLength() > 500) {
                requestEndMsg += " (multipart or too long body omitted) ";
            } else {
                sb.append("");
                sb.append(requestBuffer.readString(charset));

            }

            requestEndMsg += " (" + request.body().contentLength() + "-byte body)";
        }
        sb.append(requestEndMsg);

        // The timing covers only chain.proceed, meaning the rest of the chain and the network, not
        // the logging work above.
        long startNs = System.nanoTime();
        okhttp3.Response response = chain.proceed(request);
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);


        ResponseBody responseBody = response.body();
        boolean isError = false;
        boolean needSendError = false;

        // A status below 299 with no body object is treated as an error and also marked for
        // reporting.
        if (response.code() < 299 && responseBody == null) {
            isError = true;
            needSendError = true;
        }

        if (responseBody != null && responseBody.contentLength() > 0) {
            BufferedSource source = responseBody.source();
            // request(40) buffers up to 40 bytes. Reading a clone of the buffer peeks without
            // consuming, so the caller still gets the whole body. Math.min covers bodies shorter
            // than 40 bytes.
            source.request(40);
            Buffer buffer = source.buffer();
            String responseBodyHead = buffer.clone().readString(Math.min(40, buffer.size()), UTF8);
            if (responseBodyHead.startsWith("<")) {
                isError = true;
                needSendError = true;
            }
        }

        sb.append("<-- ").append(protocol(response.protocol()))
                .append(' ').append(response.code()).append(' ').append(response.message())
                .append(" (").append(tookMs).append("ms").append(", ")
                .append(responseBody == null ? 0 : responseBody.contentLength())
                .append("-byte body").append(')');


        Headers responseHeaders = response.headers();
        for (int i = 0, count = responseHeaders.size(); i < count; i++) {
            sb.append(responseHeaders.name(i)).append(": ").append(headerValueForLog(responseHeaders, i));
        }

        String responseEndMsg = "<-- END HTTP";
        if (responseBody != null) {
            BufferedSource source = responseBody.source();
            source.request(Long.MAX_VALUE); // Buffer the entire body.
            Buffer buffer = source.buffer();

            Charset charset = UTF8;
            MediaType contentType = responseBody.contentType();
            if (contentType != null) {
                charset = contentType.charset(UTF8);
            }

            // A length of 0 skips printing; an unknown length of -1 still goes on to print the
            // buffered bytes.
            if (responseBody.contentLength() != 0) {
                sb.append("");
                // Only bodies under 10240 buffered bytes are printed and searched for errors.
                // Larger ones appear by size alone in the end message.
                if (buffer.size() < 10240) {
                    String reponseBodyToPrint = TextUtils.unescapeJavaString(buffer.clone().readString(charset));
                    sb.append(reponseBodyToPrint);

                    // The match is on the exact text "errors": [ with one space, taken after
                    // unescaping.
                    if (reponseBodyToPrint.contains("\"errors\": [")) {
                        isError = true;

                        // A 400 with an errors array on a session POST, a password PUT or a users
                        // POST is logged at verbose and not reported. This also overrides flags
                        // set by the earlier checks.
                        if (response.code() == 400 &&
                                (request.url().toString().contains("api/session/") && request.method().equalsIgnoreCase("POST")
                                                || request.url().toString().contains("password/") && request.method().equalsIgnoreCase("PUT")
                                                || request.url().toString().contains("users/") && request.method().equalsIgnoreCase("POST")
                                )) {
                            isError = false;
                            needSendError = false;
                        }

                    }
                }
            }

            // buffer.size() is the byte count actually buffered, which can differ from the
            // contentLength printed in the status line, for example -1.
            responseEndMsg += " (" + buffer.size() + "-byte body)";
        }


        sb.append(responseEndMsg);
        if (isError) {
            Timber.tag("NETWORK_ERROR_LOG").e(sb.toString());
        } else {
            Timber.tag("NETWORK_LOG").v(sb.toString());
        }

        // Set only by the missing-body and leading-'<' checks, and cleared again by the 400
        // exemption.
        if (needSendError) {
            Crasher.sendCrash("NetworkErrorLoggingInterceptor");
        }

        return response;
    }

    private static String headerValueForLog(Headers headers, int i) {
        // The name comparison ignores case, so a header named access-token is masked as well.
        return "Access-Token".equalsIgnoreCase(headers.name(i)) ? "***" : headers.value(i);
    }

    /**
     * Scheme and port are dropped: host h, path /a/b and query x=1 give "h/a/b?x=1". A URL with no
     * query gives just host and path.
     */
    private static String requestPath(HttpUrl url) {
        String path = url.host() + url.encodedPath();
        String query = url.encodedQuery();
        if (query != null) {
            return path + '?' + query;
        }
        return path;
    }

    private static String protocol(Protocol protocol) {
        // Every protocol other than HTTP/1.0, HTTP/2 included, is printed as HTTP/1.1.
        return protocol == Protocol.HTTP_1_0 ? "HTTP/1.0" : "HTTP/1.1";
    }
}
