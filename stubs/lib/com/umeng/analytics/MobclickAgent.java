/*
 * Stand-in for Umeng's MobclickAgent: the analytics service is not reached; the session and page
 * calls do nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String viewName) {
    }

    public static void onPageEnd(String viewName) {
    }
}
