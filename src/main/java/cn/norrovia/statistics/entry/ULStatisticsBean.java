/*
 * Immutable pair of a stored row id and its pending upload payload string, read back through two
 * getters.
 */
package cn.norrovia.statistics.entry;

/**
 * 数据库中的一条待上报数据
 */
public class ULStatisticsBean {
    private int id;
    private String upData;

    public ULStatisticsBean(int id, String upData) {
        this.id = id;
        this.upData = upData;
    }

    public int getId() {
        return id;
    }

    public String getUpData() {
        return upData;
    }
}
