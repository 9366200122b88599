/*
 * Writes messages to the Android log. Debug output appears only after setEnabled(true), while
 * warnings and errors are always logged, with the exception's toString appended when one is
 * passed. Every logging method is static. The single instance from getInstance serves only to
 * reach setEnabled, which changes the shared static flag.
 */
package com.dortevia.sdk.utils;

import android.util.Log;

import java.util.Date;

public class Logger {

    public void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    /**
     * Starts false, so debug and debugTimed print nothing until some caller enables them.
     */
    private static boolean enabled = false;
    private static final Logger instance = new Logger();

    public static Logger getInstance() {
        return instance;
    }

    private Logger() {

    }
    public static void debug(String message) {
        // Passing null makes debugTimed log the bare message with no elapsed time.
        Logger.debugTimed(message, null);
    }

    public static void debugTimed(String message, Date started) {
        if (enabled) {
            if (started != null) {
                // Elapsed milliseconds since started. For example, a start 250 ms earlier gives
                // delta 250, which is written between the message and the trailing decoded text.
                long delta = new Date().getTime() - started.getTime();
                Log.d(StringCipher.decrypt(""), message + StringCipher.decrypt("") + delta + StringCipher.decrypt(""));
            } else {
                Log.d(StringCipher.decrypt(""), message);
            }
        }
    }

    public static void warn(String message) {
        Logger.warn(message, null);
    }

    public static void warn(String message, Exception e) {
        if (e != null) {
            Log.w(StringCipher.decrypt(""), StringCipher.decrypt("") + message + StringCipher.decrypt("") + e.toString());
        } else {
            Log.w(StringCipher.decrypt(""), StringCipher.decrypt("") + message);
        }
    }

    public static void error(String message) {
        Logger.error(message, null);
    }

    public static void error(String message, Exception e) {
        if (e != null) {
            Log.e(StringCipher.decrypt(""), StringCipher.decrypt("") + message + StringCipher.decrypt("") + e.toString());
        } else {
            Log.e(StringCipher.decrypt(""), StringCipher.decrypt("") + message);
        }
    }

}
