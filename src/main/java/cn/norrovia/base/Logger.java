/*
 * Static on/off switch in front of android.util.Log. Every method prints only while logging is
 * enabled, which is off by default. The long names forward to the short ones at the same level.
 */
package cn.norrovia.base;

import android.util.Log;

/**
 * SDK 日志，关闭时什么都不输出
 */
public class Logger {
    /**
     * One flag for the whole process; the last setLogEnabled call wins for every caller.
     */
    private static boolean logEnabled = false;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static boolean isDebug() {
        return logEnabled;
    }

    public static void log(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" instead of passing null on to
        // Log.
        if (logEnabled) Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        if (logEnabled) Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        if (logEnabled) Log.v(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        log(tag, msg);
    }

    public static void info(String tag, String msg) {
        log(tag, msg);
    }

    public static void warn(String tag, String msg) {
        if (logEnabled) Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (logEnabled) Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }
}
