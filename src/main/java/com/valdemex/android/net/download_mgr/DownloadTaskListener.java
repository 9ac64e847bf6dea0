package com.valdemex.android.net.download_mgr;

import java.io.File;

/**
 * 下载任务的监听接口，用于回调相关数据
 */
public interface DownloadTaskListener {
    /**
     * 开始下载的回调
     * @param productUrl product Url
     * @param downloadedBytes 已经下载的文件大小
     * @param totalBytes 目标文件的字节大小
     */
    void onStart(String productUrl, long downloadedBytes, long totalBytes);
    /**
     * 正在下载中的回调
     * @param productUrl product Url
     * @param completed 已经下载的文件大小
     * @param totalBytes 目标文件的字节大小
     */
    void onProgress(String productUrl, long completed, long totalBytes);
    /**
     * 暂停下载的回调
     * @param productUrl product Url
     * @param completedBytes 已经下载的文件大小
     * @param totalBytes 目标文件的字节大小
     */
    void onPause(String productUrl, long completedBytes, long totalBytes);
    /**
     * 下载完成的回调
     * @param productUrl product Url
     * @param targetFile 下载完成后，源文件相应的文件对象
     */
    void onFinish(String productUrl, File targetFile);
    /**
     * 下载失败的回调
     * @param productUrl product Url
     * @param errorMsg 报错信息
     */
    void onFailure(String productUrl, String errorMsg);
}
