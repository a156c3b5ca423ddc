/*
 * Static bridge between the game's main activity and the SDK modules. onCreate builds each
 * configured module, initialises them in init-priority order and re-sorts them by call priority.
 * Lifecycle callbacks then fan out to the modules that implement ActivityEventListener. Game
 * messages enter through callFromGame, going first to the EventBus and then to every module. SDK
 * messages leave through sendJsonRpc, which posts them to the main thread and queues them while no
 * GameListener is set. Both directions are appended to one shared message record.
 */
package cn.norrovia.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import cn.norrovia.base.adv.AdvManager;
import cn.norrovia.base.adv.ULAdvBase;
import cn.norrovia.base.callback.ActivityEventListener;
import cn.norrovia.module.modulecheck.MCULManager;
import cn.norrovia.utils.ULTool;
import framework.event.bus.EventBus;

/**
 * 游戏与 sdk 之间的桥：游戏的主 activity 把自己、生命周期、按键交给它；它创建配置中的 sdk 模块，
 * 把游戏消息交给模块，把 sdk 消息发给游戏，并保留通讯记录
 */
public class NorroViaManager {
    private static final String TAG = "NorroViaManager";
    private static final String MODULE_PACKAGE = "cn.norrovia.module.sdk.";

    /** 游戏接收 sdk 消息 {"cmd":route,"data":{...}} */
    public interface GameListener {
        void onMessage(String message);
    }

    private static Activity gameActivity;
    private static GameListener gameListener;
    private static String channelUid = "";
    private static final List<AdModuleBase> modules = new ArrayList<>();
    /**
     * Holds SDK messages posted while no GameListener was set, oldest first; setGameListener
     * drains it.
     */
    private static final List<String> undelivered = new ArrayList<>();
    /**
     * Guarded by its own monitor because record runs on whichever thread sends or receives a
     * message.
     */
    private static final JsonArray messageRecords = new JsonArray();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** 设置后先收到此前未能送达的 sdk 消息（如游戏主 activity 之前的 /c/copInfoResult） */
    public static void setGameListener(GameListener listener) {
        gameListener = listener;
        while (listener != null && !undelivered.isEmpty()) listener.onMessage(undelivered.remove(0));
    }

    /** 游戏主 activity 的 onCreate 调用：创建并初始化模块 */
    public static void onCreate(Activity activity) {
        gameActivity = activity;
        AdvManager.onAdvInit();
        // Clearing first means a second onCreate, for example from a recreated activity, rebuilds
        // the list instead of appending duplicates.
        modules.clear();
        for (String name : ULConfig.getModuleNames()) {
            try {
                // An ad-network module that the ad tables already made (and started) is reused.
                Object made = AdvManager.loadedModuleObjects.get(name);
                // A name is a simple class name under cn.norrovia.module.sdk, built with its
                // public no-arg constructor. A missing class, a failing constructor or a class
                // that is not an AdModuleBase is logged and skipped.
                modules.add((AdModuleBase) (made != null ? made : Class.forName(MODULE_PACKAGE + name).getConstructor().newInstance()));
            } catch (Exception e) {
                Logger.error(TAG, "module not created:" + name + " " + e);
            }
        }
        sortModules(true);
        // Iterates a copy, so a module that changes the shared list during onInitModule cannot
        // break the loop.
        for (AdModuleBase module : new ArrayList<>(modules)) {
            // An ad-network module starts when it is made (ULAdvBase).
            if (!(module instanceof ULAdvBase)) module.onInitModule();
        }
        // Re-sorted by call priority after init, so dispatch and lifecycle calls use call order.
        // For example, A (init 5, call 0) and B (init 1, call 9) initialise as A then B, but B
        // receives calls first. Collections.sort is stable, so equal priorities keep their
        // previous order.
        sortModules(false);
        for (ActivityEventListener listener : listeners()) listener.onCreate();
    }

    private static void sortModules(final boolean byInit) {
        Collections.sort(modules, new Comparator<AdModuleBase>() {
            @Override
            public int compare(AdModuleBase a, AdModuleBase b) {
                AdModuleBase.ModuleInfo x = a.getModuleInfo(), y = b.getModuleInfo();
                // The order is descending. With a at 3 and b at 7, the result 7-3=4 is positive,
                // so the 7 module sorts ahead.
                return byInit ? y.getInitPriority() - x.getInitPriority() : y.getCallPriority() - x.getCallPriority();
            }
        });
    }

    private static List<ActivityEventListener> listeners() {
        // Rebuilt on every call from the current list, so it follows call-priority order and
        // reflects modules added or removed since.
        List<ActivityEventListener> list = new ArrayList<>();
        for (AdModuleBase module : modules) {
            if (module instanceof ActivityEventListener) list.add((ActivityEventListener) module);
        }
        return list;
    }

    public static void onStart() {
        for (ActivityEventListener listener : listeners()) listener.onStart();
    }

    public static void onRestart() {
        for (ActivityEventListener listener : listeners()) listener.onRestart();
    }

    public static void onResume() {
        for (ActivityEventListener listener : listeners()) listener.onResume();
    }

    public static void onPause() {
        for (ActivityEventListener listener : listeners()) listener.onPause();
    }

    public static void onStop() {
        for (ActivityEventListener listener : listeners()) listener.onStop();
    }

    public static void onNewIntent(Intent intent) {
        for (ActivityEventListener listener : listeners()) listener.onNewIntent(intent);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener listener : listeners()) listener.onActivityResult(requestCode, resultCode, data);
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        for (ActivityEventListener listener : listeners()) listener.onConfigurationChanged(newConfig);
    }

    public static void onWindowFocusChanged(boolean hasFocus) {
        for (ActivityEventListener listener : listeners()) listener.onWindowFocusChanged(hasFocus);
    }

    public static void onAttachedToWindow() {
        for (ActivityEventListener listener : listeners()) listener.onAttachedToWindow();
    }

    public static void onBackPressed() {
        for (ActivityEventListener listener : listeners()) listener.onBackPressed();
    }

    /** 游戏的按键：按键码交给调试面板的解锁序列 */
    public static void onKeyDown(int keyCode) {
        // Every key code, not only back, is passed to MCULManager.onBackPressed as a decimal
        // string.
        MCULManager.onBackPressed(String.valueOf(keyCode));
    }

    public static void onDestroy() {
        // All listeners get onDestroy before any module is disposed. The list is then emptied, so
        // later callbacks reach no module until the next onCreate.
        for (ActivityEventListener listener : listeners()) listener.onDestroy();
        for (AdModuleBase module : modules) module.onDisposeModule();
        modules.clear();
    }

    /**
     * 游戏发来的消息 {"cmd":route,"data":{...}}：先作为以 route 命名的事件派发，
     * 没有处理者消费时按调用优先级交给各模块的 onJsonCall；返回第一个非空结果
     */
    public static String callFromGame(String message) {
        JsonObject json;
        try {
            // Text that does not parse is logged and answered with null; it is neither recorded
            // nor dispatched.
            json = JsonObject.readFrom(message);
        } catch (Exception e) {
            Logger.warn(TAG, "bad game message:" + message);
            return null;
        }
        record("game", JsonObject.readFrom(message));
        String cmd = ULTool.getJsonString(json, "cmd", "");
        // A missing cmd becomes the empty route. If an EventBus handler consumes the route, the
        // modules are never asked and the game gets null.
        if (EventBus.getInstance().dispatch(cmd, json.get("data"))) return null;
        String result = null;
        // Every module is called, in call-priority order, even after one has answered. Only the
        // first non-null answer is returned: results null, "a", "b" give "a".
        for (AdModuleBase module : new ArrayList<>(modules)) {
            String moduleResult = module.onJsonCall(message);
            if (result == null) result = moduleResult;
        }
        return result;
    }

    public static void JsonRpcCall(String route, JsonObject data) {
        sendJsonRpc(route, data, true);
    }

    /**
     * 把 sdk 消息发给游戏（在主线程）；record 为 true 时记入通讯记录
     */
    public static void sendJsonRpc(String route, JsonObject data, boolean record) {
        // A null data becomes {}, so the game always gets a data object. For example,
        // sendJsonRpc("/c/x", null, false) delivers {"cmd":"/c/x","data":{}}.
        final JsonObject json = new JsonObject().add("cmd", route).add("data", data == null ? new JsonObject() : data);
        if (record) record("sdk", json);
        Logger.info(TAG, "sdk->game:" + json);
        // Delivery is posted to the main looper even when called from the main thread. So the game
        // never receives a message inside the call that produced it, and messages arrive in the
        // order they were posted.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // On this path, the listener and the undelivered queue are used only on the main
                // thread.
                if (gameListener != null) gameListener.onMessage(json.toString());
                else undelivered.add(json.toString());
            }
        });
    }

    private static void record(String from, JsonValue log) {
        synchronized (messageRecords) {
            messageRecords.add(new JsonObject().add("from", from).add("time", System.currentTimeMillis()).add("log", log));
        }
        // The record viewer's event is always dispatched on the main thread, whatever thread
        // recorded the message.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                EventBus.getInstance().dispatch("eventShowGameSdkCommunications", null);
            }
        });
    }

    /** 通讯记录：{"from":"game"|"sdk","time":ms,"log":{"cmd","data"}} 的数组 */
    public static JsonArray getMessageRecords() {
        synchronized (messageRecords) {
            // Serialising and re-parsing under the lock returns an independent copy, so callers
            // can neither change the shared record nor see it half-written.
            return (JsonArray) JsonValue.readFrom(messageRecords.toString());
        }
    }

    public static Activity getActivity() {
        return gameActivity;
    }

    public static Activity getGameActivity() {
        return gameActivity;
    }

    public static Activity getCurrentActivity() {
        // Prefers the activity NorroVia reports as current. It falls back to the game activity,
        // which is null before onCreate.
        Activity current = NorroVia.getCurrentActivity();
        return current != null ? current : gameActivity;
    }

    public static String getChannelUid() {
        return channelUid;
    }

    public static void setChannelUid(String uid) {
        channelUid = uid;
    }

    public static void exitGame() {
        // finishAffinity closes the game's task first. The process is killed in every case,
        // including when gameActivity is still null.
        if (gameActivity != null) gameActivity.finishAffinity();
        Process.killProcess(Process.myPid());
    }
}
