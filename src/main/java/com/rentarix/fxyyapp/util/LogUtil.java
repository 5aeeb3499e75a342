/*
 * Thin wrappers over android.util.Log; getLogUtilsTag builds per-class tags such as
 * "fxyyapp.Global", while v always logs under the bare "fxyyapp" tag.
 */
package com.rentarix.fxyyapp.util;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "fxyyapp";

    public static String getLogUtilsTag(Class<?> clazz) {
        return TAG + "." + clazz.getSimpleName();
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void v(String msg) {
        Log.v(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
