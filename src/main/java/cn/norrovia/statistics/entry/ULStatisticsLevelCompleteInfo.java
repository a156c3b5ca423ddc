/*
 * Carries a level-completion report: level name, result, description, newUserGuide and a map of
 * extra parameters keyed by integer. getExtendParams returns the stored map itself, not a copy, so
 * changes made through it affect this object.
 */
package cn.norrovia.statistics.entry;

import java.util.Map;

/**
 * 关卡完毕上报信息
 */
public class ULStatisticsLevelCompleteInfo {
    private String levelName;
    private String result;
    private String description;
    private Map<Integer, String> extendParams;
    private String newUserGuide;

    public String getLevelName() {
        return levelName;
    }

    public String getResult() {
        return result;
    }

    public String getDescription() {
        return description;
    }

    public Map<Integer, String> getExtendParams() {
        return extendParams;
    }

    public String getNewUserGuide() {
        return newUserGuide;
    }
}
