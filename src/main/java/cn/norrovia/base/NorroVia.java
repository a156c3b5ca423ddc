/*
 * Bootstraps an Android SDK: it loads the modules listed in ULConfig by reflection, then passes
 * host lifecycle events on to every loaded ContextListener. initContext must run first, because it
 * fills the static module list that init, onCreateModules, onConfigurationChanged, onTrimMemory
 * and onTerminate iterate; if they are called earlier, those loops do nothing. init stores the
 * Application, starts tracking the current activity and starts the permission-gated user id setup.
 * All state is static and shared process-wide, and post and postDelayed give callers a main-thread
 * handler.
 */
package cn.norrovia.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import cn.norrovia.base.callback.ContextListener;
import cn.norrovia.base.callback.PermissionCallback;
import cn.norrovia.statistics.ULStatisticsManager;
import cn.norrovia.statistics.ULStatisticsOAID;
import cn.norrovia.utils.ConfigStore;
import cn.norrovia.utils.LogHelper;
import cn.norrovia.utils.ULTool;
import cn.norrovia.utils.ULUserId;
import cn.norrovia.utils.UtilsInitializer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 初始化sdk的类，用于初始化sdk和模块
 */
public class NorroVia {
    private static final String TAG = "NorroVia";
    /**
     * Filled only by loadModules, in the order ULConfig.getModules returns names; nothing removes
     * entries, so calling initContext twice adds a second instance of each module.
     */
    private static List<ContextListener> moduleList = new ArrayList<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Activity currentActivity = null;
    private static Application application = null;

    /**
     * On grant it builds a user id only when none is stored, either at once when useRandomUserId
     * is true, or only after the OAID listener reports completion; on denial it finishes the
     * current activity and kills the process.
     */
    private static void initUserId() {
        PermissionManager.getInstance().requestPermissions(new PermissionCallback() {
            @Override
            public void onGranted() {
                // 生成用户id
                if (ULUserId.isUserIdEmpty(getApplication())) {
                    Logger.log(TAG, "userId为空，初始化userId");
                    if (ULUserId.useRandomUserId()) {
                        Logger.log(TAG, "使用随机生成的userId，直接初始化userId和cop");
                        ULUserId.get(getApplication());
                    } else {
                        Logger.log(TAG, "不使用随机生成的userId，直接，初始化OAID,再初始化userId，最后初始化cop");
                        // ULUserId.get is deferred to onFinished so the id is created only after
                        // the OAID lookup ends.
                        ULStatisticsOAID.init(getApplication(), new ULStatisticsOAID.InitListener() {
                            @Override
                            public void onFinished() {
                                Logger.log(TAG, "OAID初始化结束，初始化userId及cop:oaid:" + ULStatisticsOAID.getOAID());
                                ULUserId.get(getApplication());
                            }
                        });
                    }
                } else {
                    Logger.log(TAG, "userId不为空，直接初始化cop");
                }
            }

            @Override
            public void onDenied() {
                getCurrentActivity().finish();
                Process.killProcess(Process.myPid());
            }
        });
    }

    /**
     * 初始化sdk，实现模块的加载
     */

    public static void initContext(Context context) {
        //开启multiDex模式
        installMultiDex(context);

        //初始化Utils库
        UtilsInitializer.init(context);

        //初始化日志
        boolean logcatOpen = ConfigStore.getInstance().getBoolean(context, "ul_mc_config", "isLogcatOpen", false);
        // Logging is switched on from the stored logcat flag before ULConfig.init so that config
        // loading already logs; it is widened below, e.g. logcat false with config debug true
        // turns logging on.
        Logger.setLogEnabled(logcatOpen);

        // 初始化配置
        ULConfig.init(context);
        //log模式取debug模式和logcat模式的或
        boolean openLog = (logcatOpen || ULTool.getJsonBoolean(ULConfig.getConfig(), "debug", false));
        //设置log模式
        Logger.setLogEnabled(openLog);
        //加载模块,并初始化模块
        loadModules();
        //初始化模块context
        for (ContextListener contextListener : moduleList) {
            // Each module gets the same context, in the order it was loaded.
            contextListener.attachContext(context);
        }
    }

    public static void initStatistics() {
        // 初始化基础
        ULStatisticsManager.initBase();

        //初始化日志处理类
        Context context = ULTool.getCurrentApplicationContext();
        // Without an application context only the base statistics are set up and LogHelper stays
        // uninitialised.
        if (context == null) {
            return;
        }
        LogHelper.init(context);
    }

    /**
     * 加载模块
     */
    private static void loadModules() {
        for (String module : ULConfig.getModules()) {
            // A module name "X" loads cn.norrovia.module.application.ApplicationX.
            String className = "cn.norrovia.module.application.Application" + module;
            // Any failure for a name, such as a missing class, no usable no-argument constructor
            // or a class that is not a ContextListener, is swallowed and that module is skipped.
            try {
                Class moduleClass = Class.forName(className);
                if (moduleClass != null) {
                    moduleList.add((ContextListener) moduleClass.newInstance());
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * MultiDex is reached by reflection, so when the androidx class is absent the exception is
     * ignored and startup continues without it.
     */
    private static void installMultiDex(Context context) {
        try {
            //获取MultiDex
            Class multiDexClass = Class.forName("androidx.multidex.MultiDex");
            //获取install方法
            Method installMethod = multiDexClass.getMethod("install", Context.class);
            //开启权限
            installMethod.setAccessible(true);
            //执行
            installMethod.invoke(null, context);
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException |
                 IllegalAccessException ignored) {
        }
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        for (ContextListener contextListener : moduleList) {
            contextListener.applyConfiguration(newConfig);
        }
    }

    /**
     * Null until init has run.
     */
    public static Application getApplication() {
        return application;
    }

    /**
     * Holds the last activity created or resumed; it is null before the first one and is not
     * cleared when an activity pauses or is destroyed.
     */
    public static Activity getCurrentActivity() {
        return currentActivity;
    }


    public static void onCreateModules() {
        for (ContextListener contextListener : moduleList) {
            contextListener.onShow();
        }
    }

    /**
     * 获取当前的activity
     */
    private static void registerActivityCallbacks(Application app) {
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                currentActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }


    public static void init(Application app) {
        // The application must be set before initUserId, whose callbacks read it through
        // getApplication.
        application = app;
        registerActivityCallbacks(app);
        initUserId();
        //初始化所有模块
        for (ContextListener contextListener : moduleList) {
            // Modules get onHide here, right after the permission request is issued.
            contextListener.onHide();
        }
    }

    /**
     * Runnables run on the main looper whatever thread calls this; postDelayed below waits delay
     * milliseconds first.
     */
    public static void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delay) {
        mainHandler.postDelayed(runnable, delay);
    }

    public static void onTerminate() {
        for (ContextListener contextListener : moduleList) {
            contextListener.onDestroyed();
        }
    }

    /**
     * The trim level is passed unchanged to each module's onIndexChanged.
     */
    public static void onTrimMemory(int level) {
        for (ContextListener contextListener : moduleList) {
            contextListener.onIndexChanged(level);
        }
    }
}
