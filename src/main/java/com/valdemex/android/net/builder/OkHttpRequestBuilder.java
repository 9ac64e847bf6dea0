package com.valdemex.android.net.builder;

import com.valdemex.android.net.MyOkHttp;
import com.valdemex.android.net.response.IResponseHandler;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Request;

/**
 * Chain shared by all request builders; each setter returns the concrete builder.
 */
public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder<T>> {

    private final MyOkHttp mMyOkHttp;
    String mUrl;
    private Object mTag;
    private final Map<String, String> mHeaders = new LinkedHashMap<>();
    final Map<String, String> mParams = new LinkedHashMap<>();

    OkHttpRequestBuilder(MyOkHttp myOkHttp) {
        mMyOkHttp = myOkHttp;
    }

    public T url(String url) {
        mUrl = url;
        return self();
    }

    /**
     * Tag for MyOkHttp.cancel(tag).
     */
    public T tag(Object tag) {
        mTag = tag;
        return self();
    }

    public T addHeader(String key, String value) {
        mHeaders.put(key, value);
        return self();
    }

    public T addParam(String key, String value) {
        mParams.put(key, value);
        return self();
    }

    public void enqueue(IResponseHandler handler) {
        mMyOkHttp.enqueue(buildRequest(), handler);
    }

    /**
     * A request builder with the url, headers and tag already set.
     */
    Request.Builder newRequest(String url) {
        Request.Builder builder = new Request.Builder().url(url).tag(mTag);
        for (Map.Entry<String, String> header : mHeaders.entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        return builder;
    }

    abstract Request buildRequest();

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }
}
