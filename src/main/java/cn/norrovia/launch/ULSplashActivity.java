/*
 * Either goes straight to the game's main activity or opens a splash ad and waits, chosen by the
 * b_sdk_adv_close_splash config, default true. Leaving the splash is gated by static state shared
 * with callers: finishIfReady starts the main activity when asked or previously allowed and the
 * window is focused, and otherwise stores the permission so onWindowFocusChanged can finish on the
 * next focus gain. startMainActivity reads the main activity class name from merged config, starts
 * it unless the launch is a hot splash, finishes the current instance and reports the dismissal to
 * AdvManager. Lifecycle, touch and result callbacks are forwarded as EventBus events.
 */
package cn.norrovia.launch;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import cn.norrovia.base.Logger;
import cn.norrovia.base.adv.AdvManager;
import cn.norrovia.utils.OrientationUtils;
import cn.norrovia.utils.ResourceUtils;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;

import framework.event.bus.EventBus;

/**
 * Splash 入口，负责维持开屏广告流程并在条件满足时跳转正式 Activity。
 * 
 */
public class ULSplashActivity extends Activity {

    // 日志标签与默认广告位
    private static final String TAG = "ULSplashActivity";
    /**
     * Used as both the ad id and the tag of the request, and as the id passed to onSplashDismiss.
     */
    public static String advId = "sdk_splash";

    // Splash 模式（冷启动 / 热启动）常量与当前值
    public static final String SPLASH_MODE_KEY = "splash_mode";
    public static final String NORMAL_SPLASH = "normal_splash";
    public static final String HOT_SPLASH = "hot_splash";

    /**
     * Set in onCreate and cleared after finishing, so startMainActivity does nothing after its
     * first completed run until onCreate sets it again.
     */
    public static ULSplashActivity instance;

    @Deprecated
    private static boolean paused;
    private static boolean allowStart;
    private static boolean windowFocused;
    /**
     * Taken from the launching intent; null when the extra is absent, which counts as a normal
     * launch.
     */
    private static String splashMode;

    // 等待启动目标 Activity 并重置状态
    public static void finishIfReady(boolean allowStart) {
        // A true argument is kept while the window is unfocused, so the next focus gain starts.
        if (allowStart || ULSplashActivity.allowStart) {
            if (!isWindowFocused()) {
                setAllowStart(true);
                return;
            }
            startMainActivity();
            // Cleared after starting so a later focus gain does not start the main activity again.
            setAllowStart(false);
        }
    }

    // 当前窗口是否获得焦点
    public static boolean isWindowFocused() {
        return windowFocused;
    }

    // 开屏页是否处于暂停状态
    @Deprecated
    public static boolean wasPaused() {
        return paused;
    }

    /**
     * 启动游戏主 Activity 后结束当前开屏页，并通知广告模块
     */
    public static void startMainActivity() {
        // The work is posted to the main looper, so callers on any thread get the activity start
        // on the main thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (instance == null) return;
                String gameActivityName = ULTool.getJsonString(ULTool.getMergedConfig(), "main_activity", "");
                Class<?> gameActivityClass = null;
                try {
                    // An empty or unknown main_activity value throws here, and the splash then
                    // stays open after logging.
                    gameActivityClass = Class.forName(gameActivityName);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                if (gameActivityClass == null) {
                    Logger.debug(TAG, "startActivity is null");
                    return;
                }

                // 热启动时不再启动主 Activity
                if(!TextUtils.equals(splashMode, HOT_SPLASH)) {
                    // In hot splash mode no main activity is started; only the splash is finished.
                    Intent intent = new Intent();
                    intent.setClass(instance, gameActivityClass);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    instance.startActivity(intent);
                }

                instance.finish();
                instance = null;
                // Reported after instance is cleared, with the same advId used when the ad was
                // opened.
                AdvManager.onSplashDismiss(advId);
            }
        });
    }

    // 主入口读取的允许启动标志
    public static void setAllowStart(boolean allowStart) {
        ULSplashActivity.allowStart = allowStart;
    }

    // 兼容旧调用保留
    @Deprecated
    public static void setAllowStartLegacy(boolean allowStart) {
        setAllowStart(allowStart);
    }

    /**
     * 初始化开屏广告，若配置关闭开屏则直接启动主 Activity
     */
    private void initSplash() {
        // With the default true no ad is requested and the main activity start is posted during
        // onCreate.
        if (ULTool.getConfigBoolean("b_sdk_adv_close_splash", true)) {
            // 如果可以关闭启屏，直接进入游戏
            startMainActivity();
        } else {
            // The splash layout is set only when this value is "1", which is also its default.
            if ("1".equals(ULTool.getJsonString(ULTool.getMergedConfig(), "s_sdk_adv_splash_setcontentview", "1"))) {
                // 显示启动页面
                this.setContentView(ResourceUtils.getLayoutId(this, "ul_splash_layout"));
            }

            // 构造广告请求
            JsonObject data = new JsonObject();
            data.set("advId", advId);
            data.set("tag", advId);
            data.set("userData", "{}");
            AdvManager.openAdv(data);
        }

    }

    // 开屏广告处理关键触摸事件
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        EventBus.getInstance().dispatch("eventOnSplashDispatchTouchEvent", ev);
        return super.dispatchTouchEvent(ev);
    }

    // 接收 ActivityResult 供定制模块使用
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Bundle bundle = new Bundle();
        bundle.putInt("requestCode", requestCode);
        bundle.putInt("resultCode", resultCode);
        bundle.putParcelable("intent", data);
        EventBus.getInstance().dispatch("eventOnSplashActivityResult", bundle);
    }

    // 初始化广告
    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Set before initSplash because the posted start reads instance and does nothing while it
        // is null.
        instance = this;

        splashMode = getIntent().getStringExtra(SPLASH_MODE_KEY);

        OrientationUtils.setOrientation(this, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ULTool.hideSystemUi(this);

        // 根据配置决定开屏广告方向
        String appOrientation = ULTool.getJsonString(ULTool.getMergedConfig(), "screen_orientation", "");
        String splashOrientation = ULTool.getJsonString(ULTool.getMergedConfig(), "s_sdk_adv_splash_orientation", appOrientation);
        // The splash orientation defaults to the app's, so this override applies only to a
        // landscape app whose splash config says portrait.
        if ("landscape".equals(appOrientation) && "portrait".equals(splashOrientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        EventBus.getInstance().dispatch("eventOnSplashCreate", savedInstanceState);

        // 开始开屏流程
        initSplash();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getInstance().dispatch("eventOnSplashDestroy", null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home key-down events are reported as handled, so the default Back handling does
        // not run.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;

        EventBus.getInstance().dispatch("eventOnSplashPause", null);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        EventBus.getInstance().dispatch("eventOnSplashRestart", null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ULTool.hideSystemUi(this);

        EventBus.getInstance().dispatch("eventOnSplashResume", null);

        paused = false;
    }

    @Override
    protected void onStart() {
        super.onStart();

        EventBus.getInstance().dispatch("eventOnSplashStart", null);
    }

    @Override
    protected void onStop() {
        super.onStop();

        EventBus.getInstance().dispatch("eventOnSplashStop", null);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Stored before finishIfReady reads it; the false argument there starts only if a start
        // was stored earlier.
        windowFocused = hasFocus;
        if (hasFocus) {
            ULTool.hideSystemUi(this);
            finishIfReady(false);
        }
    }
}
