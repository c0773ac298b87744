/*
 * Thin wrappers over android.util.Log: debug messages prefixed with the source class's simple
 * name, and errors with or without a stack trace.
 */
package com.elnenex.accplugin.floatball.libarary.log;

import android.util.Log;

/**
 * Log helper of the SDK.
 */
public final class Logger {
    public static void logMessage(String tag, Class<?> source, String message) {
        Log.d(tag, source.getSimpleName() + ": " + message);
    }

    public static void logError(String message) {
        // Errors from here always go under the fixed tag.
        Log.e("Logger", message);
    }

    public static void logException(String tag, Exception e) {
        Log.e(tag, e.toString(), e);
    }
}
