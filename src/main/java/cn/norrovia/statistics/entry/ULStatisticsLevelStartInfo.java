/*
 * Carries a level-start report with level name, description and newUserGuide, exposed only through
 * getters.
 */
package cn.norrovia.statistics.entry;

/**
 * 关卡开始上报信息
 */
public class ULStatisticsLevelStartInfo {
    private String levelName;
    private String description;
    private String newUserGuide;

    public String getLevelName() {
        return levelName;
    }

    public String getDescription() {
        return description;
    }

    public String getNewUserGuide() {
        return newUserGuide;
    }
}
