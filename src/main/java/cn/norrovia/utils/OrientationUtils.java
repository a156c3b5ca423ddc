/*
 * Sets an Activity's requested orientation, and the config string takes priority over the
 * argument. The match is exact and case-sensitive: "landscape" selects sensor landscape,
 * "portrait" selects portrait, and any other value leaves the passed constant unchanged.
 */
package cn.norrovia.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/**
 * 屏幕方向
 */
public class OrientationUtils {

    /** 按配置 screen_orientation（landscape / portrait）设置方向，未配置时用 orientation（ActivityInfo 常量） */
    public static void setOrientation(Activity activity, int orientation) {
        String configured = ULTool.getConfigString("screen_orientation", "");
        if ("landscape".equals(configured)) orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        else if ("portrait".equals(configured)) orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        activity.setRequestedOrientation(orientation);
    }
}
