package cn.norrovia.module.modulecheck;

import android.view.View;

import cn.norrovia.base.callback.ClickCallback;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import framework.event.bus.Event;
import framework.event.bus.EventBus;

public abstract class ModuleCheckBase implements ClickCallback {
    private static final String TAG = "MCULBase";

    /**
     * Runs the subclass hooks from this constructor, so onPress, onLongPress and createView execute
     * before any subclass field initializers; they must not depend on such fields. The view joins
     * MCULManager.moduleViews before the listener exists.
     */
    public ModuleCheckBase() {
        onPress();
        onLongPress();
        MCULManager.moduleViews.add(createView());
        registerRemoveViewListener();
    }

    private void registerRemoveViewListener() {
        // Every instance adds its own listener and none is removed here, so each created check
        // reacts to every remove-view event.
        EventBus.getInstance().addListener("eventModuleCheckRemoveView", -1, new Event.EventHandler() {
            @Override
            public void onEvent(Event e) {
                ModuleCheckBase.this.onRelease();
            }
        });
    }

    abstract public View createView();

    /**
     * @return 字段是否存在
     */
    protected boolean hasField(String key, JsonObject jsonObject) {
        // A null object yields false instead of throwing.
        if (jsonObject == null) return false;
        return ULTool.getJsonObject(jsonObject, key, null) != null;
    }

    /**
     * 构建广告请求参数
     */
    protected JsonObject buildAdvRequest(String advId) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.add("advId", advId);
        jsonObject.add("isModuleCheck", true);        //添加已经开启modulecheck标记
        jsonObject.add("userData", "{\"modulecheck\":\"this is test data\"}");
        return jsonObject;
    }

    /**
     * 构建支付请求参数
     */
    protected JsonValue buildPayRequest(String payId) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.add("payId", payId);
        jsonObject.add("userData", "{}");
        jsonObject.add("isStopDispatch", true);        //添加不分发标记

        return jsonObject;
    }

}
