/*
 * Tries to load a fixed list of hooking-framework class names in this process. The first one that
 * resolves makes isTampered return true; any Throwable counts as the class being absent.
 */
package cn.norrovia.utils;

/**
 * 运行环境检查
 */
public class SystemHelper {
    private static final String[] HOOK_CLASSES = {
            "de.robv.android.xposed.XposedBridge",
            "com.saurik.substrate.MS$2",
    };

    /**
     * 进程里加载了 hook 框架时为 true
     */
    public static boolean isTampered() {
        for (String name : HOOK_CLASSES) {
            try {
                Class.forName(name);
                return true;
            } catch (Throwable ignored) {
            }
        }
        return false;
    }
}
