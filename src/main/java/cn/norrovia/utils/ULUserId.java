/*
 * Returns a user id that persists in SharedPreferences through ConfigStore. The first call uses
 * the OAID unless configuration asks for a random id. If that result is empty, it falls back to a
 * UUID without dashes. The choice is saved, so later calls return it unchanged.
 */
package cn.norrovia.utils;

import android.content.Context;
import android.text.TextUtils;

import cn.norrovia.statistics.ULStatisticsOAID;

import java.util.UUID;

/**
 * 用户id：随机生成或取OAID，生成一次后保存
 */
public class ULUserId {
    private static final String FILE = "ul_user_id";
    private static final String KEY = "user_id";

    public static String get(Context context) {
        String userId = ConfigStore.getInstance().getString(context, FILE, KEY, "");
        if (TextUtils.isEmpty(userId)) {
            userId = useRandomUserId() ? "" : ULStatisticsOAID.getOAID();
            // The 36-character UUID text minus its four dashes leaves 32 hex characters.
            if (TextUtils.isEmpty(userId)) userId = UUID.randomUUID().toString().replace("-", "");
            ConfigStore.getInstance().putString(context, FILE, KEY, userId);
        }
        return userId;
    }

    public static boolean isUserIdEmpty(Context context) {
        return TextUtils.isEmpty(ConfigStore.getInstance().getString(context, FILE, KEY, ""));
    }

    /** 配置 b_sdk_common_random_user_id 为 true 时不取OAID */
    public static boolean useRandomUserId() {
        return ULTool.getConfigBoolean("b_sdk_common_random_user_id", false);
    }
}
