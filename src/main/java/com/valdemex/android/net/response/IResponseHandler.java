package com.valdemex.android.net.response;

import okhttp3.Response;

/**
 * 响应回调接口
 */
public interface IResponseHandler {
    /**
     * Receives the raw OkHttp Response, not a parsed object.
     */
    void onSuccess(Response response);

    void onFailure(int statusCode, String error_msg);

    /**
     * 更新下载进度
     *
     * @param currentBytes   当前进度
     * @param totalBytes     总进度
     */
    void onProgress(long currentBytes, long totalBytes);
}
