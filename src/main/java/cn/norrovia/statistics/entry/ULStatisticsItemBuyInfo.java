/*
 * Carries an item-purchase report: description, goods name, an int amount and newUserGuide, read
 * through getters only.
 */
package cn.norrovia.statistics.entry;

/**
 * 道具购买上报信息
 */
public class ULStatisticsItemBuyInfo {
    private String description;
    private String goodsName;
    private int amount;
    private String newUserGuide;

    public String getDescription() {
        return description;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public int getAmount() {
        return amount;
    }

    public String getNewUserGuide() {
        return newUserGuide;
    }
}
