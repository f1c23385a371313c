/*
 * A lazily created singleton owns one OkHttpClient, so all requests share its connection pool and
 * threads. asyncGet and asyncPost only build the Request, applying HttpConst's headers, and hand
 * it to enqueue. enqueue turns OkHttp's worker-thread callbacks into main-thread calls, either
 * through deliverError or through a posted onSuccess.
 */
package com.velrenix.app.utils;

import android.os.Handler;
import android.os.Looper;

import com.velrenix.app.http.HttpConst;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends the app's HTTP requests on OkHttp's threads and reports every result on the main thread.
 */
public class OkHttpUtils {

    private static OkHttpUtils sInstance;

    private final OkHttpClient mClient = new OkHttpClient();

    public static synchronized OkHttpUtils getInstance() {
        if (sInstance == null)
            sInstance = new OkHttpUtils();
        return sInstance;
    }

    /**
     * Both callbacks run on the main thread, with non-null arguments. result is the response body.
     */
    public interface HttpCallBack {
        void onSuccess(Request request, String result);

        void onError(Request request, IOException e);
    }

    /**
     * The params, if any, are added to the query string. headers and params may be null.
     */
    public void asyncGet(String url, Map<String, String> headers, Map<String, String> params, HttpCallBack cb) {
        // HttpUrl.get throws IllegalArgumentException on a malformed URL, on the caller's thread
        // and before anything is queued.
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // The builder percent-encodes names and values, so {q: "a b"} gives ?q=a%20b.
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        Request.Builder builder = new Request.Builder().url(urlBuilder.build());
        HttpConst.setHttpHeader(builder, headers);
        enqueue(builder.build(), cb);
    }

    public void asyncPost(String url, Map<String, String> headers, RequestBody body, HttpCallBack cb) {
        // body is sent as given; its content type is whatever the caller built it with.
        Request.Builder builder = new Request.Builder().url(url).post(body);
        HttpConst.setHttpHeader(builder, headers);
        enqueue(builder.build(), cb);
    }

    /**
     * An HTTP status outside 2xx is reported through onError.
     */
    private void enqueue(final Request request, final HttpCallBack cb) {
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(request, e, cb);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // For example, a 404 becomes an IOException with the message "HTTP 404"
                        // followed by the server's reason phrase.
                        deliverError(request, new IOException("HTTP " + response.code() + " " + response.message()), cb);
                        return;
                    }
                    // The body is read fully here, on OkHttp's thread, before the finally block
                    // closes the response.
                    final String body = response.body().string();
                    // A Handler on the main looper moves delivery to the UI thread, and the
                    // Runnable captures the final body string.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            cb.onSuccess(request, body);
                        }
                    });
                } catch (IOException e) {
                    deliverError(request, e, cb);
                } finally {
                    // Closing in finally releases the connection on every path, including the
                    // early return for a non-2xx status.
                    response.close();
                }
            }
        });
    }

    /**
     * Shared by transport failures, non-2xx statuses and body read errors, so onError also always
     * runs on the main thread.
     */
    private void deliverError(final Request request, final IOException e, final HttpCallBack cb) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                cb.onError(request, e);
            }
        });
    }
}
