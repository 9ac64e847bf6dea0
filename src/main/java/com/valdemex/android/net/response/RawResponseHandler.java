/*
 * Turns an OkHttp reply into a status code and body text for subclasses. If reading the body
 * throws, onFailure gets the same code and the exception text instead. Progress is ignored.
 */
package com.valdemex.android.net.response;

import java.io.IOException;

import okhttp3.Response;

/**
 * Hands the reply body over as text.
 */
public abstract class RawResponseHandler implements IResponseHandler {

    @Override
    public final void onSuccess(Response response) {
        try {
            onSuccess(response.code(), response.body().string());
        } catch (IOException e) {
            onFailure(response.code(), e.toString());
        }
    }

    public abstract void onSuccess(int statusCode, String response);

    @Override
    public void onProgress(long currentBytes, long totalBytes) {
    }
}
