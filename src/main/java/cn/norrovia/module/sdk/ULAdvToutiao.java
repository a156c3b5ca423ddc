/*
 * Sets up the ad SDK for this channel and routes show requests to per-slot ad objects.
 * onInitModule registers one show-event listener per ad type, creates a shared native-ad manager,
 * then starts SDK init with app settings and privacy switches read from config. When init
 * succeeds, notifyInitState stores the state in AdvManager and pushes it to every ad object
 * registered under this class's simple name. Each show event is turned into a lookup key from the
 * type and the event's "param" value, and the matching ad object's showAdv receives the event
 * data.
 */
package cn.norrovia.module.sdk;

import cn.norrovia.base.NorroVia;
import cn.norrovia.base.ULConfig;
import cn.norrovia.base.Logger;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvBase;
import cn.norrovia.base.adv.AdvManager;
import cn.norrovia.base.adv.ULAdvNativeManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import framework.event.bus.Event;
import framework.event.bus.EventBus;
import cn.norrovia.statistics.ULStatisticsOAID;
import cn.norrovia.statistics.ULStatisticsTool;
import cn.norrovia.utils.ULTool;

import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.eclipsesource.json.JsonObject;

import java.util.ArrayList;

/**
 * 穿山甲 广告
 */
public class ULAdvToutiao extends ULAdvBase {
    /**
     * Advertiser labels that ad objects pass to setStatisticsAdvertiser; the full-screen video
     * class in this package uses NORMAL_ADVERTISER.
     */
    public static final String NORMAL_ADVERTISER = "ULToutiaoAdv";
    public static final String NATIVE_ADVERTISER = "ULToutiaoNativeAdv";
    public static final String NATIVE_FAKE_ADVERTISER = "ULToutiaoNativeFakeAdv";
    private static final String TAG = "ULAdvToutiao";

    /**
     * Static, so one manager is shared by every caller of getNativeManager; each onInitModule call
     * replaces it.
     */
    private static ULAdvNativeManager nativeManager;

    @Override
    public void onInitModule() {
        Logger.info(TAG, "onInitModule!");
        // Listeners and the native manager are set up before SDK init starts, so they exist by the
        // time the init callback reports success.
        addListener();
        bindNativeManager();
        initSdk();
        Logger.info(TAG, "initModuleAdv----当前sdk版本号为：" + TTAdSdk.getAdManager().getSDKVersion());
    }

    @Override
    public void notifyInitState(boolean state) {
        // Ad objects are grouped under the simple class name of this main class, and each object's
        // getModuleName() returns that same name. If the class is renamed, the lookup key
        // changes with it.
        AdvManager.initStateByChannel.put(ULAdvToutiao.class.getSimpleName(), state);
        // A channel with no registered ad objects still has its state stored above before this
        // early return.
        ArrayList<ULAdvObjectBase> list = AdvManager.advObjectsByChannel.get(ULAdvToutiao.class.getSimpleName());
        if (list == null) {
            return;
        }
        for (ULAdvObjectBase object : list) {
            object.receiveMainClassInitState(state);
        }
    }

    @Override
    public JsonObject onJsonObjectCall(JsonObject param) {
        return null;
    }

    @Override
    public String onStringCall(String param) {
        return null;
    }

    @Override
    public String onJsonCall(String param) {
        return null;
    }

    @Override
    public void onDisposeModule() {

    }

    private void initSdk() {
        String appId = ULStatisticsTool.GetJsonVal(ULConfig.getConfigJsonObject(), "s_sdk_adv_toutiao_appid", "");
        String appName = ULStatisticsTool.GetJsonVal(ULConfig.getConfigJsonObject(), "app_name", "");
        //在配置中开启是否允许多进程功能
        String multiProcessFlag = ULStatisticsTool.GetJsonVal(ULConfig.getConfigJsonObject(), "s_sdk_adv_toutiao_support_multi_process", "0");
        // Only the exact string "1" enables multi-process; "0", "true" or an empty value leave it
        // off.
        boolean supportMultiProcess = multiProcessFlag.equals("1");

        /**
         * "o_sdk_adv_toutiao_forbid_user_info": {
         *         "useLocation":0,
         *         "usePhoneState":0,
         *         "useWifeState":0,
         *         "useAppList":0,
         *         "useAndroidId":1,
         *         "useWriteExternal":1
         *       }
         */
        JsonObject forbidUserInfoObject = ULTool.getConfigObject("o_sdk_adv_toutiao_forbid_user_info",null);
        // Stays null when the config object is absent, and null is then passed to
        // customController.
        TTCustomController customController = null;
        if (forbidUserInfoObject != null){
            // A flag allows its data only when it equals 1. A key missing from the object falls
            // back to the default here: location, phone state, wifi state and app list default to
            // 0 (not allowed), while Android ID and write-external default to 1 (allowed).
            int useLocation = ULStatisticsTool.GetJsonValInt(forbidUserInfoObject,"useLocation",0);
            int usePhoneState = ULStatisticsTool.GetJsonValInt(forbidUserInfoObject,"usePhoneState",0);
            int useWifeState = ULStatisticsTool.GetJsonValInt(forbidUserInfoObject,"useWifeState",0);
            int useAppList = ULStatisticsTool.GetJsonValInt(forbidUserInfoObject,"useAppList",0);
            int useAndroidId = ULStatisticsTool.GetJsonValInt(forbidUserInfoObject,"useAndroidId",1);
            int useWriteExternal = ULStatisticsTool.GetJsonValInt(forbidUserInfoObject,"useWriteExternal",1);

            customController = new TTCustomController() {

                @Override
                public boolean isCanUseLocation() {
                    return useLocation == 1;
                }

                @Override
                public boolean isCanUsePhoneState() {
                    return usePhoneState == 1;
                }

                @Override
                public boolean isCanUseWifiState() {
                    return useWifeState == 1;
                }

                @Override
                public boolean alist() {
                    return useAppList == 1;
                }

                @Override
                public String getDevOaid() {
                    return ULStatisticsOAID.getOAID();
                }

                @Override
                public boolean isCanUseAndroidId() {
                    return useAndroidId == 1;
                }

                @Override
                public boolean isCanUseWriteExternal() {
                    return useWriteExternal == 1;
                }

            };
        }

        // Init is asynchronous; ad objects are told the SDK is ready only through the success
        // callback below.
        TTAdSdk.init(NorroVia.getApplication(), new TTAdConfig.Builder()
                .appId(appId)
                .useTextureView(true) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                .appName(appName)
                .titleBarTheme(1)
                .allowShowNotify(true)  //是否允许sdk展示通知栏提示
                .debug(false)  //测试阶段打开，可以通过日志排查问题，上线时去除该调用
                .directDownloadNetworkType(4, 5)  //允许直接下载的网络状态集合
                .supportMultiProcess(supportMultiProcess)//是否支持多进程，true支持
                .customController(customController)//非必要自定义配置
                .build(),new TTAdSdk.InitCallback() {
            @Override
            public void success() {
                Logger.info(TAG, "init sdk:success");
                // Broadcasting true makes each ad object of this channel run its own initAdv.
                notifyInitState(true);
            }

            @Override
            public void fail(int code, String msg) {
                // A failure is only logged here.
                Logger.error(TAG, String.format("init sdk:fail:code=%d;errorMsg=%s", code, msg));
            }
        });


    }

    /**
     * 创建原生广告管理器
     */
    private void bindNativeManager() {
        nativeManager = new ULAdvNativeManager();
    }

    public static ULAdvNativeManager getNativeManager() {
        // Returns null until onInitModule has run.
        return nativeManager;
    }

    @Override
    public void addListener() {
        // Each entry becomes part of both the event name and the ad object lookup key, so it must
        // match the type segment used when ad objects build their keys.
        String[] types = {"Inter", "Video", "Banner", "InterVideo", "NativeInter", "NativeBanner", "NativeEmbed",
                "NativeFakeInter", "NativeFakeBanner", "NativeFakeEmbed"};
        for (String type : types) {
            // For type "Video" the event name is "eventShowToutiaoVideoAdv".
            EventBus.getInstance().addListener(
                    "eventShowToutiao" + type + "Adv"
                    , -1, new Event.EventHandler() {
                        @Override
                        public void onEvent(Event event) {
                            // The event is consumed before the lookup, so it is consumed even when
                            // no ad object matches.
                            event.consume();
                            JsonObject data = (JsonObject)event.data;
                            String posId = ULStatisticsTool.GetJsonVal(data, "param", "");
                            // With type "InterVideo" and param "123" the key is
                            // "ULAdvToutiaoInterVideo_123"; a missing param gives an empty posId
                            // and a key ending in "_".
                            ULAdvObjectBase advObject = AdvManager.getAdvObject(ULAdvToutiao.class.getSimpleName()+ type + "_" + posId);
                            if (advObject == null){
                                // When nothing is registered under the key, the only result is a
                                // toast; no callback goes back to the caller.
                                ULTool.showToast(NorroViaManager.getGameActivity(), "该参数无对应的广告对象，请检查是否与cop配置的参数一致或相应模板是否有正常使用");
                                return;
                            }
                            advObject.showAdv(data);
                        }
                    }
            );

        }
    }

    public static String getAdError(CSJAdError error){
        // For a null error this returns the fixed unknown-error text; otherwise, for example, code
        // 20001 with msg "x" gives "code=20001,msg=x".
        return error != null ? String.format("code=%s,msg=%s",error.getCode(),error.getMsg()) : "未知错误";
    }

}
