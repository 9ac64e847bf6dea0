/*
 * Stand-in for Umeng's UMShareAPI sign-in. No QQ or WeChat app is reached: the account comes from
 * the Java system property umeng.qq.uid (QQ) or umeng.weixin.openid (WeChat). With the property
 * set, the listener gets onComplete with "uid" and "openid" holding it; without it, onCancel, as
 * when the user backs out of the sign-in. Results arrive on the main thread.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

    private static final int ACTION_GET_PROFILE = 2;
    private static UMShareAPI instance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        final String account = System.getProperty(platform == SHARE_MEDIA.QQ ? "umeng.qq.uid" : "umeng.weixin.openid");
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                if (account == null || account.isEmpty()) {
                    listener.onCancel(platform, ACTION_GET_PROFILE);
                    return;
                }
                Map<String, String> data = new HashMap<>();
                data.put("uid", account);
                data.put("openid", account);
                listener.onComplete(platform, ACTION_GET_PROFILE, data);
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Drops results not yet delivered. */
    public void release() {
        handler.removeCallbacksAndMessages(null);
    }
}
