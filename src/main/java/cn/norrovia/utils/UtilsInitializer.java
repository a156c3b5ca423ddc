/*
 * Keeps one process-wide Context, preferring the application context so that an Activity passed to
 * init is not held. getContext returns null until init has run.
 */
package cn.norrovia.utils;

import android.content.Context;

/**
 * 工具库初始化：保存 Application 的 context，供拿不到 context 的工具方法使用
 */
public class UtilsInitializer {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return appContext;
    }
}
