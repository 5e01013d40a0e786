/*
 * Writes error and info messages to Android's log only while GloableData.IS_DEBUG is true.
 * Otherwise each call does nothing.
 */
package com.renvevex.zhyl.utils;

import android.util.Log;

import com.renvevex.zhyl.GloableData;

/**
 * 日志,只在调试时输出
 */
public class LogHelper {

    public static void e(String tag, String msg) {
        if (GloableData.IS_DEBUG) {
            Log.e(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (GloableData.IS_DEBUG) {
            Log.i(tag, msg);
        }
    }
}
