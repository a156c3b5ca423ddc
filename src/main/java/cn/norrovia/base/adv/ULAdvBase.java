/*
 * Runs onInitModule once per concrete network class, when the first instance of that class is
 * constructed.
 */
package cn.norrovia.base.adv;

import cn.norrovia.base.AdModuleBase;

import java.util.HashSet;

/**
 * 广告渠道模块基类（如 ULAdvToutiao）。AdvManager 建好广告对象后按其模块名创建渠道模块，开屏在游戏主
 * activity 之前就要用渠道 SDK，所以创建时即初始化；每个渠道类只初始化一次。
 */
public abstract class ULAdvBase extends AdModuleBase {
    private static final HashSet<Class<?>> initialized = new HashSet<>();

    public ULAdvBase() {
        // This runs inside the base constructor, before any subclass field is initialized, so
        // onInitModule cannot rely on those fields.
        if (initialized.add(getClass())) {
            onInitModule();
        }
    }

    /** 渠道 SDK 初始化结果，转给该渠道的广告对象 */
    public abstract void notifyInitState(boolean state);

    /** 注册展示事件 */
    public abstract void addListener();
}
