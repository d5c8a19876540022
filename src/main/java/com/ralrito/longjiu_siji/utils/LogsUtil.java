/*
 * Writes debug-level messages to Logcat under one fixed tag.
 */
package com.ralrito.longjiu_siji.utils;

import android.util.Log;

public class LogsUtil {
    private static final String TAG = "longjiu_siji";

    public static void normal(String msg) {
        Log.d(TAG, msg);
    }
}
