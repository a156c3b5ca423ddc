/*
 * Pairs a name with a TaskCallback. run() only hands this task to the callback, so a null callback
 * fails with NullPointerException only when the task runs.
 */
package cn.norrovia.utils.timer.task;

import cn.norrovia.utils.timer.scheduler.TaskCallback;

/**
 * A named unit of work; the name is what TaskScheduler cancels it by.
 */
public class Task {
    private final String name;
    private final TaskCallback callback;

    public Task(String name, TaskCallback callback) {
        this.name = name;
        this.callback = callback;
    }

    public String getName() {
        return name;
    }

    public void run() {
        callback.onExecute(this);
    }
}
