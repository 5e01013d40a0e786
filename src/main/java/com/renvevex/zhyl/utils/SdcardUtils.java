/*
 * Checks for and requests the external-storage write permission, and builds the app's image folder
 * path. checksSDCardPermission tells the callback whether a request is about to be made, then asks
 * the activity. The user's answer arrives later in the activity's permission-result handler under
 * requestCode.
 */
package com.renvevex.zhyl.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.renvevex.zhyl.App;
import com.renvevex.zhyl.interfaces.CheckPermissionCallback;

import java.io.File;

public class SdcardUtils {

    /**
     * 检查存储权限,没有则申请
     */
    public static void checksSDCardPermission(Activity activity, int requestCode, CheckPermissionCallback callback) {
        if (hasSdCardPermission(activity)) {
            if (callback != null) {
                callback.onNotNeedToCheck();
            }
        } else {
            if (callback != null) {
                callback.toCheck();
            }
            // This runs only on API 23 and up, because older versions always count as granted.
            activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        }
    }

    public static boolean hasSdCardPermission(Activity activity) {
        // Before Android 6.0 (API 23), permissions are granted at install, so the runtime check is
        // skipped there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 应用图片目录,以分隔符结尾
     */
    public static String getAppIamgePath() {
        File root = App.getContext().getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is unavailable, so the internal
        // files folder is used instead.
        if (root == null) {
            root = App.getContext().getFilesDir();
        }
        File dir = new File(root, "images");
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
