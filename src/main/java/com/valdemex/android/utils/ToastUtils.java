/*
 * Shows short toasts through the application context and keeps the last one in a static field, so
 * a new message cancels the one still on screen.
 */
package com.valdemex.android.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts; a new one replaces the one still showing.
 */
public class ToastUtils {

    /**
     * Static so that it is shared by all instances, since getInstance builds a new object on every
     * call.
     */
    private static Toast sToast;
    private final Context mContext;

    private ToastUtils(Context context) {
        // The application context is kept, so a toast never holds on to an activity.
        mContext = context.getApplicationContext();
    }

    public static ToastUtils getInstance(Context context) {
        return new ToastUtils(context);
    }

    public void showToast(String msg) {
        if (sToast != null) {
            sToast.cancel();
        }
        sToast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
        sToast.show();
    }
}
