/*
 * Stand-in for XDroidMvp's Kits: the package, empty-text and date helpers the app uses.
 */
package cn.droidlover.xdroidmvp.kit;

import android.content.Context;
import android.content.pm.PackageManager;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class Kits {

    public static class Package {

        public static String getVersionName(Context context) {
            try {
                return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
    }

    public static class Empty {

        public static boolean check(String str) {
            return str == null || str.trim().isEmpty();
        }
    }

    public static class Date {

        public static String getYmd(long timeStamp) {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new java.util.Date(timeStamp));
        }

        /** Day of month, two digits ("05"). */
        public static String getD(long timeStamp) {
            return new SimpleDateFormat("dd", Locale.getDefault()).format(new java.util.Date(timeStamp));
        }
    }
}
