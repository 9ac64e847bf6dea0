/*
 * Wraps the app's private preferences file, reached through the application object so no context
 * has to be passed in, with typed put and get methods.
 */
package com.valdemex.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.valdemex.android.ValdemexApp;

/**
 * The app's preferences (file "spUtils"). A missing string reads as "", a missing boolean as false.
 */
public class SPUtils {

    private final SharedPreferences mSp;

    private SPUtils(Context context) {
        mSp = context.getSharedPreferences("spUtils", Context.MODE_PRIVATE);
    }

    /**
     * Each call builds a new wrapper, but getSharedPreferences returns the same object for the
     * same file name, so every instance sees the same values.
     */
    public static SPUtils getInstance() {
        return new SPUtils(ValdemexApp.getInstance());
    }

    public void put(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a get right after
        // a put already sees the new value.
        mSp.edit().putString(key, value).apply();
    }

    public void put(String key, int value) {
        mSp.edit().putInt(key, value).apply();
    }

    public void put(String key, boolean value) {
        mSp.edit().putBoolean(key, value).apply();
    }

    public String getString(String key) {
        return mSp.getString(key, "");
    }

    public boolean getBoolean(String key) {
        return mSp.getBoolean(key, false);
    }

    /**
     * Removes every key in this file at once, whichever put wrote it.
     */
    public void clear() {
        mSp.edit().clear().apply();
    }
}
