package com.valdemex.android;

import android.app.Application;

import com.valdemex.android.ble.BleManager;
import com.valdemex.android.net.MyOkHttp;

import org.litepal.LitePal;

/**
 * The application: sets up the database, the BLE manager and the shared HTTP client, and gives
 * the rest of the app its context.
 */
public class ValdemexApp extends Application {

    private static ValdemexApp sInstance;
    private MyOkHttp mMyOkHttp;

    public static ValdemexApp getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        LitePal.initialize(this);
        BleManager.getInstance().init(this);
        mMyOkHttp = new MyOkHttp();
    }

    public MyOkHttp getMyOkHttp() {
        return mMyOkHttp;
    }
}
