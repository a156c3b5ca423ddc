/*
 * Holds one ad template as read-only values: the module name, the reward type, the condition
 * expression, and the args with their weights.
 */
package cn.norrovia.base.adv;

import com.eclipsesource.json.JsonArray;

/**
 * A template: one ad module with its args, their weights and a condition.
 */
public class AdvTemplate {
    private final String moduleName;
    private final String rewardType;
    private final String exp;
    private final JsonArray args;
    private final JsonArray weights;

    public AdvTemplate(String name, String moduleName, String rewardType, String exp, JsonArray args, JsonArray weights) {
        this.moduleName = moduleName;
        this.rewardType = rewardType;
        this.exp = exp;
        // The JSON arrays are kept as given, not copied, so a caller's later changes to them show
        // through the getters.
        this.args = args;
        this.weights = weights;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getRewardType() {
        return rewardType;
    }

    public String getExp() {
        return exp;
    }

    public JsonArray getArgs() {
        return args;
    }

    public JsonArray getWeights() {
        return weights;
    }
}
