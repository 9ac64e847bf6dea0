package com.valdemex.android.net.response;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

/**
 * Parses the reply body with Gson into the type argument T of the (anonymous) subclass. A body that
 * does not parse goes to onFailure.
 */
public abstract class GsonResponseHandler<T> implements IResponseHandler {

    private final Type mType;

    public GsonResponseHandler() {
        mType = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    @Override
    public final void onSuccess(Response response) {
        int code = response.code();
        String body;
        try {
            body = response.body().string();
        } catch (IOException e) {
            onFailure(code, e.toString());
            return;
        }
        T result;
        try {
            result = new Gson().fromJson(prepare(body), mType);
        } catch (JsonParseException e) {
            result = null;
        }
        if (result == null) {
            onFailure(code, "fail parse jsonobject, body=" + body);
        } else {
            onSuccess(code, result);
        }
    }

    /**
     * The JSON text to parse; the body as it came.
     */
    String prepare(String body) {
        return body;
    }

    public abstract void onSuccess(int statusCode, T response);

    @Override
    public void onProgress(long currentBytes, long totalBytes) {
    }
}
