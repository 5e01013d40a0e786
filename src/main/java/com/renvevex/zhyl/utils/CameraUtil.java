package com.renvevex.zhyl.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.renvevex.zhyl.interfaces.CheckPermissionCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class CameraUtil {
    private static String TAG = "CameraUtil";
    // 压缩后图片长边的最大像素
    private static final int MAX_SIDE = 800;

    /**
     * 检查相机权限,没有则申请,结果回到activity的onRequestPermissionsResult
     */
    public static void checksCameraPermission(Activity activity, int requestCode, CheckPermissionCallback callback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || activity.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            callback.onNotNeedToCheck();
        } else {
            callback.toCheck();
            activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, requestCode);
        }
    }

    /**
     * 拍照,照片保存到outputPath
     */
    public static void openCarcme(Activity activity, String outputPath, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(outputPath)));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 从相册选择图片
     */
    public static void chosePic(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 压缩拍好的照片
     */
    public static File afterOpenCamera(Activity activity, String srcPath, String compressPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        options.inSampleSize = getSampleSize(options);
        options.inJustDecodeBounds = false;
        return saveJpeg(BitmapFactory.decodeFile(srcPath, options), compressPath);
    }

    /**
     * 压缩从相册选择的图片
     */
    public static File afterChosePic(Activity activity, Intent data, String compressPath) {
        Bitmap bitmap = null;
        try {
            ContentResolver resolver = activity.getContentResolver();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = resolver.openInputStream(data.getData());
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = getSampleSize(options);
            options.inJustDecodeBounds = false;
            in = resolver.openInputStream(data.getData());
            bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
        } catch (Exception e) {
            LogHelper.e(TAG, "afterChosePic," + e.getMessage());
        }
        return saveJpeg(bitmap, compressPath);
    }

    private static int getSampleSize(BitmapFactory.Options options) {
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    private static File saveJpeg(Bitmap bitmap, String compressPath) {
        File file = new File(compressPath);
        if (bitmap != null) {
            try {
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                out.close();
            } catch (Exception e) {
                LogHelper.e(TAG, "saveJpeg," + e.getMessage());
            }
        }
        return file;
    }
}
