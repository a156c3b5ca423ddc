/*
 * Carries the fields of a purchase report: description, goods name, result and newUserGuide. The
 * class declares only getters and no constructor that takes values.
 */
package cn.norrovia.statistics.entry;

/**
 * 购买道具上报信息
 */
public class ULStatisticsBuyActionInfo {
    private String description;
    private String goodsName;
    private String result;
    private String newUserGuide;

    public String getDescription() {
        return description;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getResult() {
        return result;
    }

    public String getNewUserGuide() {
        return newUserGuide;
    }
}
