/*
 * Sends statistics debug and error lines to logcat only while a static flag, off by default, has
 * been set by setLogEnabled(true); String.valueOf turns a null message into the text "null".
 */
package sdk.support.core;

import android.util.Log;

/**
 * 统计模块的日志，开关与SDK日志分开
 */
public class Logger {
    private static boolean logEnabled = false;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void debug(String tag, String msg) {
        if (logEnabled) Log.d(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        if (logEnabled) Log.e(tag, String.valueOf(msg));
    }
}
