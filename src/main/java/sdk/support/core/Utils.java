/*
 * Static helpers for statistics: context, user id and upload address come from other classes'
 * configuration, an emulator check reads build properties, and online and start times go to shared
 * preferences.
 */
package sdk.support.core;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import cn.norrovia.statistics.ULStatisticsManager;
import cn.norrovia.utils.UtilsInitializer;

/**
 * 统计用的工具方法（其余的在ULStatisticsTool中）
 */
public class Utils {

    public static Context getContext() {
        return UtilsInitializer.getContext();
    }

    /**
     * 设备id：统计配置中的用户id
     */
    public static String getDeviceId() {
        // The statistics config's user id serves as the device id, so it is empty until that
        // config holds one.
        return ULStatisticsManager.getConfig().getUserId();
    }

    public static boolean isDeviceIdValid(Context context) {
        // Validity means only a non-empty id; the context argument is not read.
        return !TextUtils.isEmpty(getDeviceId());
    }

    /**
     * 上报地址：统计配置中的地址
     */
    public static String getPostAddress() {
        return ULStatisticsManager.getConfig().getAddress();
    }

    public static boolean isEmulator() {
        // Any one fingerprint, model or hardware marker is enough to report an emulator.
        return Build.FINGERPRINT.startsWith("generic") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for") || "goldfish".equals(Build.HARDWARE)
                || "ranchu".equals(Build.HARDWARE);
    }

    public static void saveOnlineTime(Context context, String onlineTime, String gameStartTime) {
        // Both values are written together in one asynchronous apply to the saveOnLineTime file,
        // and each call replaces the previous pair.
        context.getSharedPreferences("saveOnLineTime", Context.MODE_PRIVATE).edit()
                .putString("onLineTime", onlineTime).putString("gameStartTime", gameStartTime).apply();
    }
}
