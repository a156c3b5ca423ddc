/*
 * Receives the outcome of statistics SDK initialisation: fail with an error text, or success with
 * no arguments.
 */
package cn.norrovia.statistics;

/**
 * 统计sdk初始化结果回调
 */
public interface ULIStatisticsInitListener {
    void fail(String error);

    void success();
}
