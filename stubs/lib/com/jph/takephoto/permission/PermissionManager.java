// Stand-in for TakePhoto 4.x PermissionManager: storage (and, for the camera, camera) permission checks around TakePhoto calls.
package com.jph.takephoto.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.model.InvokeParam;
import com.jph.takephoto.model.TContextWrap;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PermissionManager {

    private static final int REQUEST_CODE = 2000;
    /**
     * Fixed English text, where the library reads its tips from string resources.
     */
    private static final String DENIED_TIP = "No camera or storage permission";

    public enum TPermissionType {
        /**
         * There are no types for only the camera or only storage being refused, as the library
         * has; any refusal gives DENIED.
         */
        GRANTED, DENIED, WAIT, NOT_NEED
    }

    /**
     * Gallery picks need storage, camera takes storage and camera. Missing ones are requested and
     * WAIT is returned; the call is replayed by handlePermissionsResult once granted.
     */
    public static TPermissionType checkPermission(TContextWrap contextWrap, Method method) {
        String name = method.getName();
        boolean capture = name.equals("onPickFromCaptureWithCrop");
        if (!capture && !name.equals("onPickFromGallery")) {
            return TPermissionType.NOT_NEED;
        }
        Activity activity = contextWrap.getActivity();
        List<String> missing = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (capture && ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.CAMERA);
        }
        if (missing.isEmpty()) {
            return TPermissionType.GRANTED;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        return TPermissionType.WAIT;
    }

    public static TPermissionType onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return TPermissionType.WAIT;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return TPermissionType.DENIED;
            }
        }
        return TPermissionType.GRANTED;
    }

    public static void handlePermissionsResult(Activity activity, TPermissionType type, InvokeParam invokeParam, TakePhoto.TakeResultListener listener) {
        if (type == TPermissionType.GRANTED && invokeParam != null) {
            try {
                invokeParam.getMethod().invoke(invokeParam.getProxy(), invokeParam.getArgs());
                return;
            } catch (Exception e) {
                type = TPermissionType.DENIED;
            }
        }
        if (type == TPermissionType.DENIED) {
            listener.takeFail(null, DENIED_TIP);
            Toast.makeText(activity, DENIED_TIP, Toast.LENGTH_SHORT).show();
        }
    }
}
