/*
 * Reads strings from the app_info SharedPreferences file, opening it on first use. Missing keys
 * read as an empty string.
 */
package sdk.support.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用信息：按键读取已存储的值
 */
public class AppInfo {
    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getSharedPreferences("app_info", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        if (prefs == null) {
            init(context);
        }
        return prefs.getString(key, "");
    }
}
