package com.valdemex.android.net.builder;

import com.valdemex.android.net.MyOkHttp;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * POST, PATCH or DELETE request. The body is the JSON text given to jsonParams, or else a form of the params.
 */
public class BodyBuilder extends OkHttpRequestBuilder<BodyBuilder> {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final String mMethod;
    private String mJson;

    public BodyBuilder(MyOkHttp myOkHttp, String method) {
        super(myOkHttp);
        mMethod = method;
    }

    public BodyBuilder jsonParams(String json) {
        mJson = json;
        return this;
    }

    @Override
    Request buildRequest() {
        RequestBody body;
        if (mJson != null) {
            body = RequestBody.create(JSON, mJson);
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> param : mParams.entrySet()) {
                form.add(param.getKey(), param.getValue());
            }
            body = form.build();
        }
        return newRequest(mUrl).method(mMethod, body).build();
    }
}
