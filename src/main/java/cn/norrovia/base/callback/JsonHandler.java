/*
 * Contract for key resolution, value reading, JSON transformation, and init and start hooks.
 */
package cn.norrovia.base.callback;

import com.eclipsesource.json.JsonObject;

public interface JsonHandler {

    String resolveKey(String jsonIndex);

    void onInit();

    void onStart();

    JsonObject processJson(JsonObject json);

    String readValue(String key);
}
