package com.valdemex.android.net.builder;

import com.valdemex.android.net.MyOkHttp;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Multipart POST: one part per param, and one file part per added file.
 */
public class UploadBuilder extends OkHttpRequestBuilder<UploadBuilder> {

    private final List<String> mFileKeys = new ArrayList<>();
    private final List<File> mFiles = new ArrayList<>();

    public UploadBuilder(MyOkHttp myOkHttp) {
        super(myOkHttp);
    }

    public UploadBuilder addFile(String key, File file) {
        mFileKeys.add(key);
        mFiles.add(file);
        return this;
    }

    /**
     * Every path becomes a part under the same key.
     */
    public UploadBuilder addFile(String key, List<String> filePaths) {
        for (String path : filePaths) {
            addFile(key, new File(path));
        }
        return this;
    }

    @Override
    Request buildRequest() {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> param : mParams.entrySet()) {
            body.addFormDataPart(param.getKey(), param.getValue());
        }
        for (int i = 0; i < mFiles.size(); i++) {
            File file = mFiles.get(i);
            String type = URLConnection.guessContentTypeFromName(file.getName());
            body.addFormDataPart(mFileKeys.get(i), file.getName(),
                    RequestBody.create(MediaType.get(type == null ? "application/octet-stream" : type), file));
        }
        return newRequest(mUrl).post(body.build()).build();
    }
}
