/*
 * Mutable holder for a generic event report: an event id, two free-form string parameters and
 * newUserGuide. Unlike the other entry classes it has setters, so callers fill it one field at a
 * time. No setter validates its input, so null values are stored as given.
 */
package cn.norrovia.statistics.entry;

/**
 * 通用事件上报信息
 */
public class ULStatisticsCommonEventInfo {
    private String eventId;
    private String param1;
    private String param2;
    private String newUserGuide;

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getParam1() {
        return param1;
    }

    public void setParam1(String param1) {
        this.param1 = param1;
    }

    public String getParam2() {
        return param2;
    }

    public void setParam2(String param2) {
        this.param2 = param2;
    }

    public String getNewUserGuide() {
        return newUserGuide;
    }

    public void setNewUserGuide(String newUserGuide) {
        this.newUserGuide = newUserGuide;
    }
}
