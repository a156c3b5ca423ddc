/*
 * Base type for SDK modules created by NorroViaManager. Each module keeps a ModuleInfo whose two
 * priorities decide where it falls in the init order and in the dispatch order of game messages.
 */
package cn.norrovia.base;

import com.eclipsesource.json.JsonObject;

/**
 * sdk 模块基类：NorroViaManager 按配置创建模块，按初始化优先级初始化，按调用优先级分发游戏消息
 */
public abstract class AdModuleBase {
    /**
     * NorroViaManager sorts by init priority right after construction and by call priority only
     * after init. So initPriority must be set in the constructor, while callPriority may still be
     * set in onInitModule. Both default to 0.
     */
    protected final ModuleInfo moduleInfo = new ModuleInfo();

    public abstract void onInitModule();

    public abstract void onDisposeModule();

    /** 游戏消息 {"cmd":..., "data":{...}} 的文本 */
    public abstract String onJsonCall(String json);

    public abstract String onStringCall(String param);

    public abstract JsonObject onJsonObjectCall(JsonObject param);

    public ModuleInfo getModuleInfo() {
        return moduleInfo;
    }

    /** 优先级高的先初始化、先收到调用 */
    public static class ModuleInfo {
        private int initPriority = 0;
        private int callPriority = 0;

        public int getInitPriority() {
            return initPriority;
        }

        public void setInitPriority(int initPriority) {
            this.initPriority = initPriority;
        }

        public int getCallPriority() {
            return callPriority;
        }

        public void setCallPriority(int callPriority) {
            this.callPriority = callPriority;
        }
    }
}
