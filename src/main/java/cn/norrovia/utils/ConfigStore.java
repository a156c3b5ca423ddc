/*
 * Reads and writes typed values in SharedPreferences files whose names are chosen on each call,
 * all in private mode. Every call looks the file up again through prefs, so one singleton can
 * serve any number of files. Writes use apply(), which updates the in-memory copy at once and
 * saves to disk in the background. A read straight after a put therefore already sees the new
 * value.
 */
package cn.norrovia.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按文件名分开存取的本地配置（SharedPreferences）
 */
public class ConfigStore {
    private static final ConfigStore instance = new ConfigStore();

    public static ConfigStore getInstance() {
        return instance;
    }

    /**
     * MODE_PRIVATE limits the file to this app. The same file name always resolves to the same
     * preferences object within the process.
     */
    private SharedPreferences prefs(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(Context context, String file, String key, boolean def) {
        return prefs(context, file).getBoolean(key, def);
    }

    public void putBoolean(Context context, String file, String key, boolean value) {
        // apply() does not report failure. A write that fails to reach disk is lost silently when
        // the process ends.
        prefs(context, file).edit().putBoolean(key, value).apply();
    }

    public String getString(Context context, String file, String key, String def) {
        return prefs(context, file).getString(key, def);
    }

    public void putString(Context context, String file, String key, String value) {
        prefs(context, file).edit().putString(key, value).apply();
    }

    public int getInt(Context context, String file, String key, int def) {
        return prefs(context, file).getInt(key, def);
    }

    public void putInt(Context context, String file, String key, int value) {
        prefs(context, file).edit().putInt(key, value).apply();
    }

    public long getLong(Context context, String file, String key, long def) {
        return prefs(context, file).getLong(key, def);
    }

    public void putLong(Context context, String file, String key, long value) {
        prefs(context, file).edit().putLong(key, value).apply();
    }
}
