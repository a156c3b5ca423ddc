/*
 * Holds one scheme as read-only values; the template ids and their weights are the JSON arrays
 * passed in, kept without copying.
 */
package cn.norrovia.base.adv;

import com.eclipsesource.json.JsonArray;

/**
 * One scheme of a slot: templates with their weights, a condition and the scheme's own weight.
 * Black-list schemes serve only black-list and risk users, the others only everyone else.
 */
public class TidGroup {
    private final JsonArray tids;
    private final JsonArray tidWeights;
    /**
     * The scheme's condition expression, kept as the raw string.
     */
    private final String exp;
    /**
     * The weight of the whole scheme, as opposed to tidWeights, which weigh the templates inside
     * it.
     */
    private final int weight;
    private final boolean isBlackList;

    public TidGroup(JsonArray tids, JsonArray tidWeights, String exp, int weight, boolean isBlackList) {
        this.tids = tids;
        this.tidWeights = tidWeights;
        this.exp = exp;
        this.weight = weight;
        this.isBlackList = isBlackList;
    }

    public JsonArray getTids() {
        return tids;
    }

    public JsonArray getTidWeights() {
        return tidWeights;
    }

    public String getExp() {
        return exp;
    }

    public int getWeight() {
        return weight;
    }

    public boolean isBlackList() {
        return isBlackList;
    }
}
