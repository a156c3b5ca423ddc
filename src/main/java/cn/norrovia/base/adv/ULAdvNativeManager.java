package cn.norrovia.base.adv;

/**
 * 原生广告管理器：渠道模块在 onInitModule 时创建，渠道的原生广告对象通过渠道模块的 getNativeManager() 共用它。
 */
public class ULAdvNativeManager {
}
