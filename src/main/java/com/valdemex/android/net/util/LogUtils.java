package com.valdemex.android.net.util;

import android.util.Log;

/**
 * Debug log of the net layer, under the tag "MyOkHttp".
 */
public class LogUtils {

    public static void d(String msg) {
        Log.d("MyOkHttp", msg);
    }
}
