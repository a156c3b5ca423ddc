/*
 * Static config helpers shared by the SDK modules, both reading through ULTool with a
 * caller-supplied default.
 */
package cn.norrovia.base;

import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;

/**
 * Config lookups shared by the SDK modules.
 */
public class ULModuleBaseSdk {

    /**
     * The config object a module keeps under its parameter name, or null.
     */
    public static JsonObject getModuleConfig(String paramsName) {
        return ULTool.getConfigObject(paramsName, null);
    }

    /**
     * The "payType" of a pay point in o_sdk_common_base_pay_info, 0 when not given.
     */
    public static int getPayType(String payId) {
        // Two lookups: first the pay-info object from config, then the entry named by payId inside
        // it. For example, payId "p1" reads o_sdk_common_base_pay_info.p1.payType.
        JsonObject payInfo = ULTool.getJsonObject(getModuleConfig("o_sdk_common_base_pay_info"), payId, null);
        return ULTool.getJsonInt(payInfo, "payType", 0);
    }
}
