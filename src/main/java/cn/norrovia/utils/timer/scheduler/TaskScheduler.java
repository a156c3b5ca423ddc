/*
 * Lazy singleton that posts each DelayedTask to a main-looper Handler. It records the pending
 * Runnable under the task's name so it can be removed later. Scheduling and cancelling are
 * synchronized on the scheduler.
 */
package cn.norrovia.utils.timer.scheduler;

import android.os.Handler;
import android.os.Looper;

import cn.norrovia.utils.timer.task.DelayedTask;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs delayed tasks on the main thread. A task scheduled under a name already pending replaces it.
 */
public class TaskScheduler {
    private static TaskScheduler instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Runnable> pending = new HashMap<>();

    public static synchronized TaskScheduler getInstance() {
        if (instance == null) {
            instance = new TaskScheduler();
        }
        return instance;
    }

    public synchronized void schedule(final DelayedTask task) {
        cancel(task.getName());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The entry is removed before run(). A task that schedules itself again under the
                // same name therefore keeps its new entry.
                synchronized (TaskScheduler.this) {
                    pending.remove(task.getName());
                }
                task.run();
            }
        };
        pending.put(task.getName(), runnable);
        // The delay is the target time minus now, floored at 0. A time 5000 ms ahead waits 5000
        // ms, and a past date runs as soon as the looper is free.
        handler.postDelayed(runnable, Math.max(0, task.getTime().getTime() - System.currentTimeMillis()));
    }

    public synchronized void cancel(String name) {
        Runnable runnable = pending.remove(name);
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }
}
