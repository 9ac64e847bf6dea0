/*
 * Sets up app-wide services once per process when Android creates the Application. onCreate stores
 * the instance for getInstance, then starts the LitePal database, the BLE singleton, the shared
 * MyOkHttp client and a Glide loader for GlideUrl, in that order. Activities and helpers then
 * reach the context and the HTTP client through getInstance and getMyOkHttp, which return null
 * until onCreate has run.
 */
package com.valdemex.android;

import android.app.Application;
import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.HttpUrlGlideUrlLoader;
import com.valdemex.android.ble.BleManager;
import com.valdemex.android.net.MyOkHttp;

import org.litepal.LitePal;

import java.io.InputStream;

/**
 * The application: sets up the database, the BLE manager and the shared HTTP client, and gives
 * the rest of the app its context.
 */
public class ValdemexApp extends Application {

    /**
     * Static handle set in onCreate; it stays null until the platform has created the Application.
     */
    private static ValdemexApp sInstance;
    private MyOkHttp mMyOkHttp;

    public static ValdemexApp getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the init calls so that any code they trigger can already use
        // getInstance.
        sInstance = this;
        LitePal.initialize(this);
        BleManager.getInstance().init(this);
        // One client per process, returned by getMyOkHttp for every caller.
        mMyOkHttp = new MyOkHttp();
        // Glide fetches the BASE_IMG_URL pictures itself: they follow the same base URL setting.
        Glide.get(this).register(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
            @Override
            public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
                return new HttpUrlGlideUrlLoader() {
                    @Override
                    public DataFetcher<InputStream> getResourceFetcher(GlideUrl model, int width, int height) {
                        // Every GlideUrl request is passed through MyOkHttp.rewriteBaseUrl and
                        // wrapped in a new GlideUrl before the stock HTTP fetcher runs; width and
                        // height pass through unchanged.
                        return super.getResourceFetcher(new GlideUrl(MyOkHttp.rewriteBaseUrl(model.toStringUrl())), width, height);
                    }
                };
            }

            // The loader holds no resources, so there is nothing to release.
            @Override
            public void teardown() {
            }
        });
    }

    public MyOkHttp getMyOkHttp() {
        return mMyOkHttp;
    }
}
