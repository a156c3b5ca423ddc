/*
 * Application that sets up NorroVia. The base context is handed over in attachBaseContext, the
 * earliest point available, and onCreate runs init before initStatistics. Configuration,
 * memory-trim and terminate callbacks are forwarded after the framework's own handling.
 */
package cn.norrovia.base;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * 游戏应用使用的 Application：初始化 sdk 并转发配置变化、内存回收和结束
 */
public class ULApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        NorroVia.initContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NorroVia.init(this);
        NorroVia.initStatistics();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        NorroVia.onConfigurationChanged(newConfig);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        NorroVia.onTrimMemory(level);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        NorroVia.onTerminate();
    }
}
