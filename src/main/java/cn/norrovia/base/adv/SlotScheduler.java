/*
 * Runs a task on the main looper that asks every cached ad object to reload if it called reLoadAdv
 * since the last round. prepare must run before start, which posts on the handler; start posts
 * only once, and the task reposts itself after each round.
 */
package cn.norrovia.base.adv;

import android.os.Handler;
import android.os.Looper;

/**
 * Every AdvManager.reloadTimeMs, loads again the ad objects that asked for it with reLoadAdv.
 */
public class SlotScheduler {
    private static final SlotScheduler instance = new SlotScheduler();
    private Handler handler;
    private boolean started;

    private final Runnable reloadTask = new Runnable() {
        @Override
        public void run() {
            for (Object object : AdvManager.advObjectCache.values()) {
                ((ULAdvObjectBase) object).reloadIfPending();
            }
            // reloadTimeMs is read at each repost, so a change to it takes effect from the next
            // round.
            handler.postDelayed(this, AdvManager.reloadTimeMs);
        }
    };

    public static SlotScheduler getInstance() {
        return instance;
    }

    public void prepare() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.postDelayed(reloadTask, AdvManager.reloadTimeMs);
    }
}
