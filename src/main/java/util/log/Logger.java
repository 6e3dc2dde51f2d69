/*
 * Writes log lines under one fixed tag through android.util.Log at debug, info and error levels.
 * Messages go through format first, so a pattern with arguments is filled in, and a pattern that
 * doesn't match its arguments never throws but is logged as written.
 */
package util.log;

import android.util.Log;

import java.util.IllegalFormatException;

/**
 * Static logger on android.util.Log. Messages may carry String.format arguments.
 */
public class Logger {

    private static final String TAG = "Torrovik";

    private Logger() {
    }

    private static String format(String fmt, Object... args) {
        if (fmt == null) {
            return "null";
        }
        // Without arguments the text is returned as is, so a stray % in a plain message is not
        // read as a format specifier.
        if (args == null || args.length == 0) {
            return fmt;
        }
        try {
            return String.format(fmt, args);
        } catch (IllegalFormatException e) {
            return fmt;
        }
    }

    public static void debug(String fmt, Object... args) {
        Log.d(TAG, format(fmt, args));
    }

    public static void info(String msg, Object... args) {
        Log.i(TAG, format(msg, args));
    }

    public static void error(String msg, Object... args) {
        Log.e(TAG, format(msg, args));
    }

    public static void error(Throwable e, String msg) {
        Log.e(TAG, msg, e);
    }

    public static void error(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }

    public static void logException(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
