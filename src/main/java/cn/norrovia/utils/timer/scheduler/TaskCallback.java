/*
 * Interface that a Task calls with itself when TaskScheduler runs it.
 */
package cn.norrovia.utils.timer.scheduler;

import cn.norrovia.utils.timer.task.Task;

/**
 * Runs when a scheduled task comes due.
 */
public interface TaskCallback {
    void onExecute(Task task);
}
