/*
 * Forwards SDK log calls to android.util.Log by level. error and exception both write the
 * throwable's full stack trace at error level, not just its message.
 */
package app.loader;

import android.util.Log;

/**
 * The SDK's log, written to the Android log.
 */
public class Logger {
    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, Throwable e) {
        Log.e(tag, Log.getStackTraceString(e));
    }

    public static void exception(String tag, Throwable e) {
        Log.e(tag, Log.getStackTraceString(e));
    }
}
