/*
 * Wraps android.util.Log so that messages are written only when Settings.IS_DEBUG is true; with it
 * false, every call here does nothing.
 */
package com.ralvinor.scale.util;

public class Log {

    public static void i(String TAG, String message) {
        if (Settings.IS_DEBUG) {
            android.util.Log.i(TAG, message);
        }
    }

    public static void e(String TAG, String message) {

        if (Settings.IS_DEBUG) {

            android.util.Log.e(TAG, message);
        }
    }

    public static void d(String TAG, String message) {

        if (Settings.IS_DEBUG) {

            android.util.Log.d(TAG, message);
        }
    }
}
