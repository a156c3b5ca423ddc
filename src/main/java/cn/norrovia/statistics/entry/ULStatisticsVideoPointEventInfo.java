/*
 * Carries a rewarded-video tracking report: an ad id, a status string and newUserGuide, read-only
 * through getters.
 */
package cn.norrovia.statistics.entry;

/**
 * 激励视频打点上报信息
 */
public class ULStatisticsVideoPointEventInfo {
    private String advId;
    private String status;
    private String newUserGuide;

    public String getAdvId() {
        return advId;
    }

    public String getStatus() {
        return status;
    }

    public String getNewUserGuide() {
        return newUserGuide;
    }
}
