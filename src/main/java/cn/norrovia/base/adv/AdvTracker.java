/*
 * Formats ad events into time-stamped lines and sends each one both to the log and, as the
 * EventBus event eventShowAdvRecord, to whoever shows the ad record.
 */
package cn.norrovia.base.adv;

import android.text.TextUtils;

import cn.norrovia.base.Logger;
import cn.norrovia.utils.ULTool;
import framework.event.bus.EventBus;

/**
 * The ad record: each line is logged and shown on the debug panel's ad record page.
 */
public class AdvTracker {
    private static final String TAG = "AdvTracker";
    private static final AdvTracker instance = new AdvTracker();

    public static AdvTracker getInstance() {
        return instance;
    }

    public String buildMessage(String... parts) {
        // E.g. parts "show" and "ok" give the current local time as HH:mm:ss, then " show|ok".
        return ULTool.formatTimestamp(System.currentTimeMillis(), "HH:mm:ss") + " " + TextUtils.join("|", parts);
    }

    public void record(String message) {
        Logger.info(TAG, message);
        EventBus.getInstance().dispatch("eventShowAdvRecord", message);
    }
}
