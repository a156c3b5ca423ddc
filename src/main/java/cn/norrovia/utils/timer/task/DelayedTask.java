/*
 * Task that also carries the absolute Date at which TaskScheduler should run it. The Date is
 * stored as passed, not copied.
 */
package cn.norrovia.utils.timer.task;

import cn.norrovia.utils.timer.scheduler.TaskCallback;

import java.util.Date;

/**
 * A task that runs once at the given time.
 */
public class DelayedTask extends Task {
    private final Date time;

    public DelayedTask(String name, Date time, TaskCallback callback) {
        super(name, callback);
        this.time = time;
    }

    public Date getTime() {
        return time;
    }
}
