package com.renvevex.zhyl.utils;

import android.util.Log;

public class CrashReporter {
    private static String TAG = "CrashReporter";

    /**
     * 记录当前线程未捕获的异常,再交给原来的默认处理器
     */
    public static void attachCurrentThreadUncatchExceptionHandler() {
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.currentThread().setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                LogHelper.e(TAG, "uncaughtException," + Log.getStackTraceString(ex));
                if (defaultHandler != null) {
                    defaultHandler.uncaughtException(thread, ex);
                }
            }
        });
    }
}
