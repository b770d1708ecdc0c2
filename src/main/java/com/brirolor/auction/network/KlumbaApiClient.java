/*
 * Builds the OkHttp client and the Retrofit instance behind KlumbaApi. The constructor runs init,
 * which chains the interceptors and timeouts into a static OkHttpClient. get() then lazily builds
 * Retrofit on that client and caches the KlumbaApi proxy. Call adapter factories are tried in the
 * order they were added. A Single return type therefore reaches ObserveOnMainCallAdapterFactory
 * first, which delegates to the RxJava factory subscribing on Schedulers.io() and then moves
 * delivery to the Android main thread.
 */
package com.brirolor.auction.network;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Base64;

import com.github.aurae.retrofit2.LoganSquareConverterFactory;
import com.brirolor.auction.Application;
import com.brirolor.auction.R;
import com.readystatesoftware.chuck.ChuckInterceptor;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.androidannotations.annotations.EBean;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import rx.Scheduler;
import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * With the Singleton scope, the class AndroidAnnotations generates hands out one shared instance.
 */
@EBean(scope = EBean.Scope.Singleton)
public class KlumbaApiClient {

    static final String API_HEADER_DEVICE_ID = "Device-Id";
    static final String API_HEADER_USER_ID = "User-Id";
    static final String API_HEADER_TOKEN = "Access-Token";
    static final String API_HEADER_APP_VERSION = "Version";

    /**
     * It is static, so each construction overwrites it; get() captures whatever value is current
     * at its first call.
     */
    private static OkHttpClient httpClient;
    /**
     * Retrofit requires the base URL to end with '/' for the relative paths in KlumbaApi;
     * otherwise baseUrl throws IllegalArgumentException.
     */
    private Retrofit.Builder builder = new Retrofit.Builder()
            .baseUrl(Application.CURRENT_API_BASE_URL)
            .addCallAdapterFactory(new ObserveOnMainCallAdapterFactory(AndroidSchedulers.mainThread()))
            .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
            .addConverterFactory(LoganSquareConverterFactory.create());
    private KlumbaApi api;

    private void init(Context context) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // True when the manifest marks the app debuggable; that decides whether the inspection and
        // logging interceptors are added.
        boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        // Chuck is added only in debuggable builds on API 16 or newer. Being first, it records the
        // request before AuthInterceptor adds its headers.
        if (debuggable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.addInterceptor(new ChuckInterceptor(context));
        }

        builder.addInterceptor(new AuthInterceptor());
        // Added after AuthInterceptor, so its full-body log shows the device, version and token
        // headers, and it sees the response before AuthInterceptor reads it.
        if (debuggable) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(logging);
        }
        // Connect, read and write each get a 45-second limit.
        builder.connectTimeout(45, TimeUnit.SECONDS)
                .readTimeout(45, TimeUnit.SECONDS)
                .writeTimeout(45, TimeUnit.SECONDS);
        httpClient = builder.build();

    }

    private Interceptor createTestAuthInterceptor(Context context) {
        final String auth = context.getString(R.string.debug_test_auth_string);

        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                String authHeader = "Basic " + Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);

                Request original = chain.request();
                Request.Builder requestBuilder = original.newBuilder()
                        .header("Authorization", authHeader)
                        .method(original.method(), original.body());

                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        };
    }

    public KlumbaApiClient(Context context) {
        init(context);
    }

    /**
     * Built on the first call only; later calls return the same proxy, tied to the client that
     * existed at that moment.
     */
    public KlumbaApi get() {
        if (api == null) {
            api = builder.client(httpClient).build().create(KlumbaApi.class);
        }
        return api;
    }

    /**
     * A call adapter factory that makes Single results observe on the given scheduler.
     */
    static final class ObserveOnMainCallAdapterFactory extends CallAdapter.Factory {
        final Scheduler scheduler;

        ObserveOnMainCallAdapterFactory(Scheduler scheduler) {
            this.scheduler = scheduler;
        }

        @Override
        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
            // Returning null tells Retrofit this factory does not handle the type, and it moves on
            // to the next factory.
            if (getRawType(returnType) != Single.class) {
                return null; // Ignore non-Single types.
            }

            // nextCallAdapter skips this factory and returns the next one able to handle the
            // Single, here the RxJava factory added after it. The cast is unchecked.
            final CallAdapter<Object, Single<?>> delegate = (CallAdapter<Object, Single<?>>) retrofit
                    .nextCallAdapter(this, returnType, annotations);

            return new CallAdapter<Object, Object>() {
                @Override
                public Type responseType() {
                    // Delegating the response type keeps the converter parsing the same body type
                    // the RxJava adapter expects.
                    return delegate.responseType();
                }

                @Override
                public Object adapt(Call<Object> call) {
                    // observeOn changes only where results are delivered; the delegate still
                    // subscribes on the IO scheduler.
                    Single<?> observable = delegate.adapt(call);
                    return observable.observeOn(scheduler);
                }
            };
        }
    }
}
