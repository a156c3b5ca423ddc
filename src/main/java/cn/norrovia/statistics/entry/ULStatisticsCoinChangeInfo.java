/*
 * Carries a currency-change report: coin type, change type, an int amount, description and
 * newUserGuide. Only getters are declared, so the class itself never assigns its fields.
 */
package cn.norrovia.statistics.entry;

/**
 * 货币变化上报信息
 */
public class ULStatisticsCoinChangeInfo {
    private String coinType;
    private String changeType;
    private int amount;
    private String description;
    private String newUserGuide;

    public String getCoinType() {
        return coinType;
    }

    public String getChangeType() {
        return changeType;
    }

    public int getAmount() {
        return amount;
    }

    public String getDescription() {
        return description;
    }

    public String getNewUserGuide() {
        return newUserGuide;
    }
}
