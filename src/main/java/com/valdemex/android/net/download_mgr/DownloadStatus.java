package com.valdemex.android.net.download_mgr;

/**
 * 描述：下载服务的状态信息
 */
public class DownloadStatus {

    //默认值
    public static final int STATUS_DEFAULT  = -1;
    //下载任务等待中
    public static final int STATUS_WAIT  = 0;
    //下载暂停中
    public static final int STATUS_PAUSE  = 1;
    //正在下载中
    public static final int STATUS_DOWNLOADING  = 2;
    //下载完成
    public static final int STATUS_FINISH  = 3;
    //下载失败
    public static final int STATUS_FAIL  = 4;
}
