package com.valdemex.android.net.response;

import java.io.File;

/**
 * Subclasses must implement onProgress, onFinish and onFailure. onStart and onCancel do nothing
 * unless they are overridden.
 */
public abstract class DownloadResponseHandler {

    public DownloadResponseHandler() {

    }

    /**
     * 文件开始下载回调
     *
     * @param totalSize 文件总大小
     */
    public void onStart(long totalSize) {

    }

    /**
     * 文件下载进度回调
     *
     * @param currentSize 已下载大小
     * @param totalSize   文件总大小
     */
    public abstract void onProgress(long currentSize, long totalSize);

    /**
     * 下载取消 回调
     */
    public void onCancel() {

    }

    /**
     * 下载完成，返回保存的文件
     *
     * @param file 保存的文件
     */
    public abstract void onFinish(File file);

    /**
     * 下载错误回调
     *
     * @param msg 错误信息
     */
    public abstract void onFailure(String msg);
}
