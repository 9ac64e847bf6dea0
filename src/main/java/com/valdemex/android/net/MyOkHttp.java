package com.valdemex.android.net;

import android.os.Handler;
import android.os.Looper;

import com.valdemex.android.api.ApiConstant;
import com.valdemex.android.net.builder.BodyBuilder;
import com.valdemex.android.net.builder.GetBuilder;
import com.valdemex.android.net.builder.UploadBuilder;
import com.valdemex.android.net.intercepter.LogInterceptor;
import com.valdemex.android.net.response.IResponseHandler;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;
import okio.Buffer;
import okio.BufferedSource;

/**
 * The app's one HTTP client. Requests are built with the builders returned by get(), post(), patch(),
 * delete() and upload(); every reply reaches its handler on the main thread, with the body already read.
 */
public class MyOkHttp {

    /**
     * When set, request URLs starting with ApiConstant.BASE_URL are sent to this base instead.
     */
    private static final String BASE_URL_PROPERTY = "valdemex.base_url";

    private final OkHttpClient mClient;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public MyOkHttp() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new LogInterceptor());
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        mClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        return chain.proceed(rewriteBaseUrl(chain.request()));
                    }
                })
                .addInterceptor(logging)
                .build();
    }

    public GetBuilder get() {
        return new GetBuilder(this);
    }

    public BodyBuilder post() {
        return new BodyBuilder(this, "POST");
    }

    public BodyBuilder patch() {
        return new BodyBuilder(this, "PATCH");
    }

    public BodyBuilder delete() {
        return new BodyBuilder(this, "DELETE");
    }

    public UploadBuilder upload() {
        return new UploadBuilder(this);
    }

    /**
     * Cancels every queued or running request made with this tag. Their handlers are not called.
     */
    public void cancel(Object tag) {
        for (Call call : mClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : mClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    public void enqueue(Request request, final IResponseHandler handler) {
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postFailure(call, handler, 0, e.toString());
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        postFailure(call, handler, response.code(), "fail status=" + response.code());
                        return;
                    }
                    final Response buffered = response.newBuilder()
                            .body(ResponseBody.create(body.contentType(), readBody(call, body, handler)))
                            .build();
                    post(call, new Runnable() {
                        @Override
                        public void run() {
                            handler.onSuccess(buffered);
                        }
                    });
                } catch (IOException e) {
                    postFailure(call, handler, response.code(), e.toString());
                }
            }
        });
    }

    private byte[] readBody(Call call, ResponseBody body, final IResponseHandler handler) throws IOException {
        final long total = body.contentLength();
        BufferedSource source = body.source();
        Buffer buffer = new Buffer();
        long current = 0;
        long read;
        while ((read = source.read(buffer, 8192)) != -1) {
            current += read;
            final long done = current;
            post(call, new Runnable() {
                @Override
                public void run() {
                    handler.onProgress(done, total);
                }
            });
        }
        return buffer.readByteArray();
    }

    private void postFailure(Call call, final IResponseHandler handler, final int code, final String msg) {
        post(call, new Runnable() {
            @Override
            public void run() {
                handler.onFailure(code, msg);
            }
        });
    }

    private void post(final Call call, final Runnable runnable) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!call.isCanceled()) {
                    runnable.run();
                }
            }
        });
    }

    private static Request rewriteBaseUrl(Request request) {
        String url = request.url().toString();
        String target = rewriteBaseUrl(url);
        return target.equals(url) ? request : request.newBuilder().url(target).build();
    }

    /** The URL the base URL setting sends this URL to (itself when the setting is unset or does not apply). */
    public static String rewriteBaseUrl(String url) {
        String base = System.getProperty(BASE_URL_PROPERTY);
        if (base == null || base.isEmpty() || !url.startsWith(ApiConstant.BASE_URL)) {
            return url;
        }
        return base + url.substring(ApiConstant.BASE_URL.length());
    }
}
