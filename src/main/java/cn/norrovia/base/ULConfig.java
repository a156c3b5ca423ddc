/*
 * Holds the SDK's local configuration, read from assets/ul_config.json by init, and answers
 * lookups of module-name lists and id strings. Before init, or after a failed read, the
 * configuration is an empty object. Name lists then come back empty and the id lookups fall back
 * to their empty-string default.
 */
package cn.norrovia.base;

import android.content.Context;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.io.InputStream;
import java.io.InputStreamReader;

import cn.norrovia.utils.ULTool;

/**
 * 本地配置：assets/ul_config.json
 */
public class ULConfig {
    private static final String TAG = "ULConfig";
    private static final String CONFIG_FILE = "ul_config.json";
    /**
     * getConfig and getConfigJsonObject hand out this very instance, so a caller's changes are
     * seen by every later lookup. getConfigJson wraps it in a new JsonObject instead.
     */
    private static JsonObject config = new JsonObject();

    public static void init(Context context) {
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            config = JsonObject.readFrom(new InputStreamReader(in, "UTF-8"));
            Logger.log(TAG, "config loaded:" + config.size());
        } catch (Exception e) {
            Logger.error(TAG, "config load failed:" + e);
            // Reset on any failure, whether the asset is missing or the JSON is bad, so a failed
            // reload also drops what was loaded before.
            config = new JsonObject();
        }
    }

    public static JsonObject getConfig() {
        return config;
    }

    /** 本地配置的副本：合并cop参数时不改动本地配置 */
    public static JsonObject getConfigJson() {
        return new JsonObject(config);
    }

    public static JsonObject getConfigJsonObject() {
        return config;
    }

    /** Application 模块名 */
    public static String[] getModules() {
        return names("application_modules");
    }

    /** sdk 模块名（cn.norrovia.module.sdk 下的类名） */
    public static String[] getModuleNames() {
        return names("sdk_modules");
    }

    private static String[] names(String key) {
        JsonArray array = ULTool.getJsonArray(config, key, new JsonArray());
        String[] result = new String[array.size()];
        for (int i = 0; i < result.length; i++) {
            JsonValue value = array.get(i);
            // Strings are taken without their quotes, and other values keep their JSON text. For
            // example, ["Foo", 3] gives "Foo" and "3".
            result[i] = value.isString() ? value.asString() : value.toString();
        }
        return result;
    }

    public static String getProjectId() {
        return ULTool.getJsonString(config, "s_prj_id", "");
    }

    public static String getGameId() {
        // The game id and the project id are the same s_prj_id value.
        return getProjectId();
    }

    public static String getChannelId() {
        return ULTool.getJsonString(config, "cop_channel_id", "");
    }

    public static String getAppId() {
        return ULTool.getJsonString(config, "s_sdk_common_account_appid", "");
    }

    public static String getCopVersion() {
        return ULTool.getJsonString(config, "s_sdk_cop_version", "");
    }

    public static String getSdkVersion() {
        return ULTool.getJsonString(config, "sdk_version", "");
    }
}
