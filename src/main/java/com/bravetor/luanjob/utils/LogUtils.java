/*
 * Thin wrappers over android.util.Log that pass the message through String.valueOf, so a null
 * message is logged as the text "null".
 */
package com.bravetor.luanjob.utils;

import android.util.Log;

/**
 * Logging that accepts null messages.
 */
public class LogUtils {

    public static void LOGI(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void LOGD(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void LOGE(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
