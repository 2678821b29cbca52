/*
 * Debug logging gated by UtilityBase.DEBUG, using a default tag when none is given.
 */
package com.core.lib.utils.main;

import android.util.Log;

/**
 * 调试日志，UtilityBase.DEBUG 为 false 时不输出。
 */
public class LogUtilBase {
    private static final String DEFAULT_TAG = "LogUtilBase";

    /** tag 可为 null */
    public static void LogD(String tag, String msg) {
        if (UtilityBase.DEBUG) {
            // String.valueOf turns a null message into "null".
            Log.d(tag == null ? DEFAULT_TAG : tag, String.valueOf(msg));
        }
    }
}
