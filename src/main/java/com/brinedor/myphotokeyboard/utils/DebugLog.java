/*
 * Thin wrappers that write a tagged message to the Android log at info or debug level.
 */
package com.brinedor.myphotokeyboard.utils;

import android.util.Log;

/**
 * Development logging to the device log.
 */
public class DebugLog {

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }

    public static void logD(String tag, String message) {
        Log.d(tag, message);
    }
}
