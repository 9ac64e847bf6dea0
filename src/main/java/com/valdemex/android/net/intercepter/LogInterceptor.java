/*
 * Forwards each message from OkHttp's HttpLoggingInterceptor to the Android debug log under the
 * tag "okhttp".
 */
package com.valdemex.android.net.intercepter;

import android.util.Log;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * HttpLoggingInterceptor日志拦截器
 */
public class LogInterceptor implements HttpLoggingInterceptor.Logger {
    @Override
    public void log(String message) {
        Log.d("okhttp", message);
    }
}
