/*
 * Writes debug and info lines to the Android log under one fixed tag.
 */
package torvito.core;

import android.util.Log;

public class Logger {
    private static final String TAG = "moolocker";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }
}
