/*
 * Shows a full-screen "hot splash" ad when the app's main activity comes back to the foreground
 * after being away long enough. onInitModule stores the top activity, registers event bus
 * listeners, loads config, hooks activity lifecycle callbacks and starts the startup cooldown
 * timer. The lifecycle callbacks stamp leaveTime when the top activity goes to the background; on
 * its return, handleMainAwake checks the feature switch, lock, cooldown and elapsed time before
 * launching the splash activity. Lock events from video, interstitial or settings screens block
 * display, and unlocking is applied 3000 ms later. All of this state is static and shared across
 * callbacks on the main thread.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.norrovia.base.AdModuleBase;
import cn.norrovia.base.Logger;
import cn.norrovia.base.NorroVia;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.AdvManager;
import cn.norrovia.base.adv.AdvTracker;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;

import framework.event.bus.Event;
import framework.event.bus.EventBus;

/**
 * 广告相关
 */
public class NorroViaAdModule extends AdModuleBase {
    private static final String TAG = "NorroViaAdModule";
    private Handler lockHandler = null;
    /**
     * Floors for the configured values: anything lower read from config is raised to these.
     */
    private static final int MIN_HOT_SPLASH_START_MS = 3000;
    private static final int MIN_HOT_SPLASH_INTERVAL_MS = 30000;
    /**
     * Becomes true once the startup delay posted in onInitModule has elapsed; until then no hot
     * splash is shown.
     */
    private static boolean cdPassed;
    /**
     * Zero means no background time is recorded; handleMainAwake resets it to zero after a
     * completed check.
     */
    private static long leaveTime;
    private static int hotSplashOpen = 0;
    private static int hotSplashStartTime = MIN_HOT_SPLASH_START_MS;
    private static int hotSplashShowInterval = MIN_HOT_SPLASH_INTERVAL_MS;
    /**
     * Set by the lock event and cleared only by the delayed unlock runnable.
     */
    public static boolean hotSplashLocked;

    //当前顶层activity
    private static Activity topActivity;
    /**
     * The most recently resumed activity, used to tell a return from background apart from a
     * return from another activity of this app.
     */
    private Activity lastActivity;

    /**
     * Timing values are read only when the switch is 1; otherwise the previous values stay.
     * Example: a configured start time of 1000 is raised to 3000.
     */
    private void loadConfig() {
        hotSplashOpen = ULTool.getConfigInt("i_sdk_adv_hot_splash_open",0);
        if (hotSplashOpen == 1){
            try {
                hotSplashStartTime = ULTool.getConfigInt("i_sdk_adv_hot_splash_start_time", hotSplashStartTime);
                if (hotSplashStartTime < MIN_HOT_SPLASH_START_MS) {
                    hotSplashStartTime = MIN_HOT_SPLASH_START_MS;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Logger.info(TAG , "热开屏开启时间点:" + hotSplashStartTime);
            try {
                hotSplashShowInterval = ULTool.getConfigInt("i_sdk_adv_hot_splash_show_interval", hotSplashShowInterval);
                if (hotSplashShowInterval < MIN_HOT_SPLASH_INTERVAL_MS) {
                    hotSplashShowInterval = MIN_HOT_SPLASH_INTERVAL_MS;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Logger.info(TAG , "热开屏展示周期:" + hotSplashShowInterval);
        }
    }

    private void handleMainAwake() {
        Logger.debug(TAG, "onMainAwake");
        // If leaveTime is 0 this yields the raw current time, which is why the show check also
        // tests leaveTime.
        long sleepTime = System.currentTimeMillis() - leaveTime;
        Logger.info(TAG,String.format("onMainAwake:hot splash:interval:%s,duration:%s",hotSplashShowInterval,sleepTime));

        if (hotSplashOpen == 1){
            AdvTracker.getInstance().record(AdvTracker.getInstance().buildMessage(TAG,"onResume","hotSplash","interval:" + hotSplashShowInterval,"duration:" + sleepTime));
            if (hotSplashLocked) {
                Logger.debug(TAG, "热开屏锁住了，现在不能展示");
                AdvTracker.getInstance().record(AdvTracker.getInstance().buildMessage(TAG,"onResume","hotSplash","热开屏锁住了，现在不能展示"));
                return;
            }
            // Both early returns skip the reset below, so the stamp from the last sleep is kept
            // for the next resume.
            if (!cdPassed) {
                Logger.debug(TAG, "前置cd未过不能展示热开屏");
                return;
            }
            // Example: interval 30000, away for 40000 ms, so the splash is shown; away for 20000
            // ms, nothing is shown and the stamp is still cleared.
            if (leaveTime != 0 && sleepTime > hotSplashShowInterval) {//间隔时间也正确，可以开始展示热开屏了
                showHotSplashAdv();
            }
            leaveTime = 0;
        }
    }

    private void handleMainSleep() {
        Logger.debug(TAG, "onMainSleep");
        leaveTime = System.currentTimeMillis();
        Logger.info(TAG, "onMainSleep:leaveTime:" + ULTool.formatTimestamp(leaveTime,"HH:mm:ss.SSS"));
    }

    /**
     * 需要监听整个应用程序的声明周期
     */
    private void registerLifecycleCallbacks(Application app) {
        if (app != null) {
            app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(@NonNull Activity activity) {

                }

                @Override
                public void onActivityResumed(@NonNull Activity activity) {
                    // Only a resume of the top activity right after itself (or as the first
                    // resume) counts as waking. A resume after another activity, such as the
                    // splash closing, does not.
                    if(activity == topActivity && (lastActivity == null || lastActivity == topActivity)){
                        handleMainAwake();
                    }
                    lastActivity = activity;
                }

                @Override
                public void onActivityPaused(@NonNull Activity activity) {

                }

                @Override
                public void onActivityStopped(@NonNull Activity activity) {
                    // If another activity was opened over the top activity, lastActivity is
                    // already that one here, so no leave time is stamped.
                    if(activity == topActivity && lastActivity == topActivity){
                        handleMainSleep();
                    }
                }

                @Override
                public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(@NonNull Activity activity) {

                }
            });
        }
    }

    private void showHotSplashAdv() {
        Logger.info(TAG,"showHotSplashAdv");
        try {
            // The class is looked up by name; a missing class or a null current activity ends in
            // the catch below.
            Class splashClass = Class.forName("cn.norrovia.launch.ULSplashActivity");
            Intent intent = new Intent();
            // Tells the splash activity it runs in hot mode rather than as the cold start.
            intent.putExtra("splash_mode", "hot_splash");
            intent.setClass(NorroViaManager.getActivity(), splashClass);
            NorroViaManager.getActivity().startActivity(intent);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void registerEventListeners() {
        // Config updates reload the values; a running cooldown timer is not rescheduled.
        EventBus.getInstance().addListener("eventOnCopUpdate",-1, new Event.EventHandler() {
            @Override
            public void onEvent(Event event) {
                loadConfig();
            }
        });

        EventBus.getInstance().addListener("eventChangeHotSplashLock",-1, new Event.EventHandler() {
            @Override
            public void onEvent(Event event) {
                // The event is consumed even when the feature is off.
                event.consume();
                if(hotSplashOpen != 1){
                    return;
                }
                try{
                    // A non-object payload throws on the cast and is only printed.
                    JsonObject param = (JsonObject) event.data;
                    String type = ULTool.getJsonString(param,"type","");
                    String videoType = AdvManager.AdKind.video.name();
                    String interType = AdvManager.AdKind.inter.name();
                    String interVideoType = AdvManager.AdKind.interVideo.name();
                    if (videoType.equals(type) || interType.equals(type)
                            || interVideoType.equals(type) || "setting".equals(type)) {
                        boolean locked = ULTool.getJsonBoolean(param, "locked", false);
                        // Locking cancels any pending unlock, so a lock that arrives during the
                        // delay wins.
                        if (locked) {
                            hotSplashLocked = true;
                            if (lockHandler != null) {
                                lockHandler.removeCallbacksAndMessages(null);
                                lockHandler = null;
                            }
                            Logger.debug(TAG, "锁住热开屏:" + hotSplashLocked);
                        } else {
                            // Repeated unlock requests during the delay are ignored; the unlock
                            // happens 3000 ms after the first one.
                            if (lockHandler != null) {
                                return;
                            }
                            // Runs on the main looper, the same thread as the lifecycle callbacks
                            // that read the flag.
                            lockHandler = new Handler(Looper.getMainLooper());
                            lockHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    hotSplashLocked = false;
                                    Logger.debug(TAG, "解锁热开屏:" + hotSplashLocked);
                                    lockHandler = null;
                                }
                            }, MIN_HOT_SPLASH_START_MS);
                        }
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onInitModule() {
        // The activity current at init is taken as the top activity that the lifecycle checks
        // compare against.
        topActivity = NorroViaManager.getActivity();
        registerEventListeners();
        // Config is loaded before the timer is posted, so the configured start time is the
        // cooldown used. Example: 5000 means no splash in the first 5 seconds.
        loadConfig();
        registerLifecycleCallbacks(NorroVia.getApplication());

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                cdPassed = true;
            }
        },hotSplashStartTime);
    }

    /**
     * Nothing is released here; listeners and lifecycle callbacks stay registered.
     */
    @Override
    public void onDisposeModule() {

    }

    /**
     * None of the call entry points handle requests; each returns null.
     */
    @Override
    public String onJsonCall(String json) {
        return null;
    }

    @Override
    public String onStringCall(String param) {
        return null;
    }

    @Override
    public JsonObject onJsonObjectCall(JsonObject param) {
        return null;
    }
}
