// Stand-in for EasyPermissions' AppSettingsDialog: asks the user to grant a denied permission in the
// app's system settings and opens them on confirm.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class AppSettingsDialog {

    private final Activity mActivity;

    private AppSettingsDialog(Activity activity) {
        mActivity = activity;
    }

    public void show() {
        // Settings open with startActivity, so unlike the library no onActivityResult with its
        // request code follows.
        new AlertDialog.Builder(mActivity)
                .setTitle("需要权限")
                .setMessage("请在设置中开启所需权限")
                .setPositiveButton("设置", (dialog, which) -> mActivity.startActivity(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", mActivity.getPackageName(), null))))
                .setNegativeButton("取消", null)
                .show();
    }

    public static class Builder {
        private final Activity mActivity;

        public Builder(Activity activity) {
            mActivity = activity;
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(mActivity);
        }
    }
}
