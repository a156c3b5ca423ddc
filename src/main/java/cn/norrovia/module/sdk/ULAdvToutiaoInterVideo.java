package cn.norrovia.module.sdk;

import android.app.Activity;

import cn.norrovia.base.ULLog;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.base.adv.ULAdvRecord;
import cn.norrovia.utils.ULTool;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * 全屏视频广告(插屏 视频)
 */
public class ULAdvToutiaoInterVideo extends ULAdvObjectBase implements TTAdNative.FullScreenVideoAdListener {
    private static final String TAG = ULAdvToutiaoInterVideo.class.getSimpleName();

    private boolean isAdvClicked = false;

    /**
     * Holds at most 4 loaded ads. add() in onFullScreenVideoAdLoad throws IllegalStateException if
     * a fifth ad arrives while the queue is full.
     */
    private Queue<TTFullScreenVideoAd> fullScreenVideoAds = new ArrayBlockingQueue<>(4);

    /**
     * 本次加载请求所用的Ad
     */
    private TTAdNative adNative;
    private AdSlot adSlot;

    private boolean mHasShowFullVideoDownloadActive;

    public ULAdvToutiaoInterVideo(String advKey) {
        // The record name is the class name, then "_", then the ad key; for example key "abc"
        // gives "ULAdvToutiaoInterVideo_abc".
        super(advKey, ULAdvManager.typeExp.interVideo.name(), String.format("%s%s%s", ULAdvToutiaoInterVideo.class.getSimpleName(), "_", advKey));
        setStatisticsAdvertiser(ULAdvToutiao.NORMAL_ADVERTISER);
        setStatisticsType(ULAdvManager.oldTypeExp.fullscreen.name());
    }

    @Override
    public String getMainClassName() {
        return ULAdvToutiao.class.getSimpleName();
    }

    @Override
    protected void loadAdv() {

        // A cached ad counts as ready, so no new request is made. This keeps the queue from
        // filling up.
        if (!fullScreenVideoAds.isEmpty()) {
            ULLog.i(TAG, "有广告缓存，不加载新的");
            setPreLoadState(1);
            return;
        }

        // adNative and adSlot are only assigned in initAdv, so this assumes initAdv has already
        // completed.
        adNative.loadFullScreenVideoAd(adSlot, this);
    }

    @Override
    protected void initAdv() {
        Activity activity = NorroViaManager.getGameActivity();
        if (activity == null) {
            return;
        }
        // Setup waits until both a game activity exists and the main SDK has reported success. The
        // isInit guard keeps it to a single run.
        if (!initState) {
            return;
        }
        if (isInit) {
            return;
        }
        isInit = true;
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", getArg()));

        // 竖屏为1，横屏为2
        String screenOrientation = ULTool.getMergeJsonConfigString("screen_orientation", "");
        // Any value other than "portrait", including a missing one, selects landscape (2).
        int orientation = screenOrientation.equals("portrait") ? 1 : 2;
        String expressAd = ULTool.getMergeJsonConfigString("s_sdk_adv_toutiao_express_intervideo", "1");

        AdSlot.Builder build = new AdSlot.Builder();
        build.setCodeId(getArg());//设置广告代码位ID
        build.setSupportDeepLink(true);
        build.setOrientation(orientation);//设置广告横竖版
        if ("1".equals(expressAd)) {
            // The express size is applied only when the config value is exactly "1", which is also
            // the default.
            build.setExpressViewAcceptedSize(500, 500);
        }
        build.setAdLoadType(TTAdLoadType.PRELOAD);

        AdSlot adSlot = build.build();
        this.adSlot = adSlot;
        this.adNative = TTAdSdk.getAdManager().createAdNative(activity);
        preLoadAdv();
    }

    @Override
    public void closeAdv(JsonValue param) {

    }

    @Override
    protected void receiveSetVersion() {
        initAdv();
    }

    @Override
    protected void receiveMainActivityCreate() {

    }

    @Override
    public void showAdv(JsonObject callBackData) {
        if (!isInit) {
            ULLog.e(TAG, "广告对象还未创建，初始化还未完成,无法展示广告");

            dispatchFailMsgToMc("eventShowToutiaoAdvCallBack", "广告对象还未创建，初始化还未完成,无法展示广告");
            advSkip(callBackData, "adv not init");
            return;
        }
        // State 2 means a load is still in progress and state 3 means the last load failed. In
        // both cases the show request is skipped and the failure is reported to the caller.
        if (preLoadState == 2) {
            ULLog.e(TAG, "广告未加载就绪,直接跳过当前广告展示");
            dispatchFailMsgToMc("eventShowToutiaoAdvCallBack", "adv is loading");
            advSkip(callBackData, "adv is loading");
            return;
        }
        if (preLoadState == 3) {
            ULLog.e(TAG, "广告未加载就绪,直接跳过当前广告展示");
            /**
             * 展示失败 通知mc
             */
            dispatchFailMsgToMc("eventShowToutiaoAdvCallBack", onLoadFailMsg);
            advSkip(callBackData, onLoadFailMsg);
            return;
        }
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", getArg()));
        // Resets the click flag so that only the first click of this showing is reported.
        isAdvClicked = false;
        setShowData(callBackData);
        setOpened(true);
        // Taking the ad out of the queue means it is shown once only; it is never returned to the
        // queue.
        TTFullScreenVideoAd ad = fullScreenVideoAds.poll();
        if (ad != null) {
            ad.showFullScreenVideoAd(NorroViaManager.getGameActivity());
        } else {
            String msg = "adv not ready";
            ULLog.e(TAG, msg);
            dispatchFailMsgToMc("eventShowToutiaoAdvCallBack", "adv not ready");
            advSkip(this.getShowData(), "adv not ready");
            // Nothing was shown, so the object is marked closed again and a new load starts right
            // away.
            setOpened(false);
            preLoadAdv();
        }

    }

    @Override
    public void receiveInitState(boolean state) {
        initState = state;
        // A false state is stored but does not undo a setup that has already happened.
        if (state) {
            initAdv();
        }
    }

    @Override
    public void onInitModule() {

    }

    @Override
    public void onDisposeModule() {
        if (adNative != null) {
            adNative = null;
        }
    }

    @Override
    public String onJsonAPI(String param) {
        return null;
    }

    @Override
    public String onJsonRpcCall(String param) {
        return null;
    }

    @Override
    public JsonObject onResultChannelInfo(JsonObject param) {
        return null;
    }

    @Override
    public void onError(int code, String msg) {
        String message = "errCode=" + code + ";errMsg=" + msg;
        String tag = TAG;
        ULLog.e(tag, "onError:" + message);
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(tag, "onError", getArg(), message));
        onLoadFailMsg = message;
        // After a failure, showAdv reports this message until a later load succeeds.
        setPreLoadState(3);
        ULAdvManager.addAdvFailCount(getAdvKey());
        ULAdvManager.onAdvObjectLifeCycleRequestFailed(getAdvKey(), message);
        reLoadAdv();
    }

    @Override
    public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
        String tag = TAG;
        ULLog.i(tag, "onFullScreenVideoAdLoad:");
        // A null ad is handled the same way as a load error.
        if (ad == null) {
            ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(tag, "onError", getArg(), "no ad"));
            onLoadFailMsg = "no ad";
            setPreLoadState(3);
            ULAdvManager.addAdvFailCount(getAdvKey());
            ULAdvManager.onAdvObjectLifeCycleRequestFailed(getAdvKey(), onLoadFailMsg);
            reLoadAdv();
            return;
        }
        ULAdvManager.onAdvObjectLifeCycleRequestSuccess(getAdvKey());
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(tag, "onFullScreenVideoAdLoad", getArg()));
        // The ad is queued before its listeners are attached. This is safe only because showing
        // happens later, after polling the queue.
        fullScreenVideoAds.add(ad);


        ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            @Override
            public void onAdShow() {
                ULLog.i(TAG, "onAdShow: ");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "onAdShow", getArg()));
                ULAdvManager.pauseSound();
                /**
                 * 1.展示
                 */
                ULAdvManager.onAdvObjectLifeCycleShow(getAdvKey(), "展示广告成功", getShowData());
                ULAdvManager.onAdvObjectLifeCycleSuccess(getAdvKey(), "展示广告成功", null, getShowData());
            }

            @Override
            public void onAdVideoBarClick() {
                ULLog.i(TAG, "onAdVideoBarClick: ");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "onAdClick", getArg()));
                /**
                 * 1.点击
                 */
                if (!isAdvClicked) {
                    isAdvClicked = true;
                    ULAdvManager.onAdvObjectLifeCycleClick(getAdvKey(), "点击广告", null, getShowData());
                }
            }

            @Override
            public void onAdClose() {
                ULLog.i(TAG, "onAdClose: ");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "onAdClose", getArg()));
                ULAdvManager.resumeSound();
                setOpened(false);
                // Preloading starts as soon as the ad closes, so the next show request usually
                // finds an ad waiting in the queue.
                preLoadAdv();
                ULAdvManager.onAdvObjectLifeCycleClose(getAdvKey(), getShowData());

            }

            @Override
            public void onVideoComplete() {
                ULLog.i(TAG, "onVideoComplete: ");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "onVideoComplete", getArg()));
            }

            @Override
            public void onSkippedVideo() {
                ULLog.i(TAG, "onSkippedVideo: ");
            }
        });


        // 下载类广告，开始下载回调监听
        if (ad.getInteractionType() == 4) {
            ad.setDownloadListener(new TTAppDownloadListener() {
                @Override
                public void onIdle() {
                    ULLog.i(TAG, "showFullVideoAdv----onIdle: 点击下载");
                    mHasShowFullVideoDownloadActive = false;
                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    ULLog.i(TAG, "showFullVideoAdv----onDownloadActive: 下载中，点击下载区域暂停");
                    if (!mHasShowFullVideoDownloadActive) {
                        mHasShowFullVideoDownloadActive = true;
                    }
                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                    ULLog.i(TAG, "showFullVideoAdv----onDownloadPaused: 下载暂停，点击下载区域继续");
                    ULTool.showToast(NorroViaManager.getGameActivity(), "下载暂停，点击下载区域继续");
                    mHasShowFullVideoDownloadActive = false;
                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    ULLog.e(TAG, "showFullVideoAdv----onDownloadFailed: 下载失败，点击下载区域重新下载");
                    ULTool.showToast(NorroViaManager.getGameActivity(), "下载失败，点击下载区域重新下载");
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    ULLog.i(TAG, "showFullVideoAdv----onDownloadFinished: 下载完成");

                }

                @Override
                public void onInstalled(String fileName, String appName) {
                    ULLog.i(TAG, "showFullVideoAdv----onInstalled: 安装完成，点击下载区域打开");

                }
            });
        }
    }

    @Override
    public void onFullScreenVideoCached() {
        String tag = TAG;
        ULLog.i(tag, "onFullScreenVideoCached");
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(tag, "onFullScreenVideoCached", getArg()));
        // The ad becomes ready to show only once its video is cached, not at the load callback.
        setPreLoadState(1);
    }


    @Override
    public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
        ULLog.i(TAG, "onFullScreenVideoCached:" + ad.getFullVideoAdType());
    }

}
