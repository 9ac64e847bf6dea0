/*
 * Stand-in for Pgyer's UpdateManagerListener: the result of an update check.
 */
package com.pgyersdk.update;

import com.pgyersdk.update.javabean.AppBean;

public interface UpdateManagerListener {

    void onNoUpdateAvailable();

    void onUpdateAvailable(AppBean appBean);

    void checkUpdateFailed(Exception e);
}
