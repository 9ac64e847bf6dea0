package com.valdemex.android.common;

import android.app.Activity;

/**
 * Leaves the app.
 */
public class AppManager {

    private static final AppManager INSTANCE = new AppManager();

    public static AppManager getInstance() {
        return INSTANCE;
    }

    /**
     * Finishes the given activity and every activity below it in its task.
     */
    public void exitApp(Activity activity) {
        activity.finishAffinity();
    }
}
