/*
 * Loads and shows full-screen video ads for one ad code, keeping loaded ads in a small queue until
 * a show request takes one. Nothing is requested until the main SDK class reports a successful
 * init through receiveMainClassInitState (or receiveSetVersion runs); initAdv then builds the slot
 * and native loader once and starts a preload. Load results arrive through the
 * FullScreenVideoAdListener callbacks, which set preLoadState, record load success or failure with
 * AdvManager, and attach show, click and close listeners to each loaded ad. showAdv checks init
 * and preLoadState, then polls one ad from the queue and shows it, while closing an ad triggers
 * the next preload.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;

import cn.norrovia.base.Logger;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.AdvManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.base.adv.AdvTracker;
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

    /**
     * Reset on each showAdv, so a click is reported to AdvManager at most once per shown ad.
     */
    private boolean isAdvClicked = false;

    /**
     * Filled by onFullScreenVideoAdLoad and drained by showAdv. Because loadAdv only requests when
     * the queue is empty, it normally holds at most one ad.
     */
    private Queue<TTFullScreenVideoAd> fullScreenVideoAds = new ArrayBlockingQueue<>(4);

    /**
     * 本次加载请求所用的Ad
     */
    private TTAdNative adNative;
    /**
     * Built once in initAdv and reused for every loadAdv request.
     */
    private AdSlot adSlot;

    private boolean mHasShowFullVideoDownloadActive;

    public ULAdvToutiaoInterVideo(String advKey) {
        // The third argument takes the form "ULAdvToutiaoInterVideo_" + advKey, the same form as
        // the key the main class builds for show events of type "InterVideo".
        super(advKey, AdvManager.AdKind.interVideo.name(), String.format("%s%s%s", ULAdvToutiaoInterVideo.class.getSimpleName(), "_", advKey));
        setStatisticsAdvertiser(ULAdvToutiao.NORMAL_ADVERTISER);
        setStatisticsType(AdvManager.SlotType.fullscreen.name());
    }

    @Override
    public String getModuleName() {
        // Must equal the main class's simple name, because that name is the key under which init
        // state is broadcast to ad objects.
        return ULAdvToutiao.class.getSimpleName();
    }

    @Override
    protected void loadAdv() {

        // An unused cached ad counts as loaded, so no new request is made while one is waiting.
        if (!fullScreenVideoAds.isEmpty()) {
            Logger.info(TAG, "有广告缓存，不加载新的");
            setPreLoadState(1);
            return;
        }

        adNative.loadFullScreenVideoAd(adSlot, this);
    }

    @Override
    protected void initAdv() {
        Activity activity = NorroViaManager.getGameActivity();
        // Returning here leaves isInit false, so a later call can still finish init once an
        // activity exists.
        if (activity == null) {
            return;
        }
        if (!initState) {
            return;
        }
        // isInit is set before the slot is built, so repeated triggers from receiveSetVersion and
        // receiveMainClassInitState build the slot only once.
        if (isInit) {
            return;
        }
        isInit = true;
        AdvTracker.getInstance().record(AdvTracker.getInstance().buildMessage(TAG, "initAdv", getArg()));

        // 竖屏为1，横屏为2
        String screenOrientation = ULTool.getConfigString("screen_orientation", "");
        // Only "portrait" gives 1; any other value, including an empty or missing setting, gives
        // landscape (2).
        int orientation = screenOrientation.equals("portrait") ? 1 : 2;
        String expressAd = ULTool.getConfigString("s_sdk_adv_toutiao_express_intervideo", "1");

        AdSlot.Builder builder = new AdSlot.Builder();
        builder.setCodeId(getArg());//设置广告代码位ID
        builder.setSupportDeepLink(true);
        builder.setOrientation(orientation);//设置广告横竖版
        // Only the exact value "1" (also the default) sets the express view size.
        if ("1".equals(expressAd)) {
            builder.setExpressViewAcceptedSize(500, 500);
        }
        builder.setAdLoadType(TTAdLoadType.PRELOAD);

        this.adSlot = builder.build();
        // The loader is bound to the activity current at init time and is reused for later loads.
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
            Logger.error(TAG, "广告对象还未创建，初始化还未完成,无法展示广告");

            dispatchFailMsgToMc("eventShowToutiaoAdvCallBack", "广告对象还未创建，初始化还未完成,无法展示广告");
            advSkip(callBackData, "adv not init");
            return;
        }
        // State 2 is treated as still loading and state 3 as failed; the show is skipped and the
        // caller is notified in both cases.
        if (preLoadState == 2) {
            Logger.error(TAG, "广告未加载就绪,直接跳过当前广告展示");
            dispatchFailMsgToMc("eventShowToutiaoAdvCallBack", "adv is loading");
            advSkip(callBackData, "adv is loading");
            return;
        }
        if (preLoadState == 3) {
            Logger.error(TAG, "广告未加载就绪,直接跳过当前广告展示");
            /**
             * 展示失败 通知mc
             */
            dispatchFailMsgToMc("eventShowToutiaoAdvCallBack", onLoadFailMsg);
            // onLoadFailMsg holds the message saved by the last failed load callback.
            advSkip(callBackData, onLoadFailMsg);
            return;
        }
        AdvTracker.getInstance().record(AdvTracker.getInstance().buildMessage(TAG, "showAdv", getArg()));
        isAdvClicked = false;
        // The show data is stored before the ad is shown so the interaction callbacks can report
        // against it.
        setShowData(callBackData);
        setShowState(true);
        // Reaching here with an empty queue is possible, for example between a successful load and
        // a later show that already took the ad; that path fails the show and starts a new
        // preload.
        TTFullScreenVideoAd ad = fullScreenVideoAds.poll();
        if (ad != null) {
            ad.showFullScreenVideoAd(NorroViaManager.getGameActivity());
        } else {
            Logger.error(TAG, "adv not ready");
            dispatchFailMsgToMc("eventShowToutiaoAdvCallBack", "adv not ready");
            advSkip(this.getShowData(), "adv not ready");
            setShowState(false);
            preLoadAdv();
        }

    }

    @Override
    public void receiveMainClassInitState(boolean state) {
        // A false state is stored but does not undo an init that has already completed.
        initState = state;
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
    public String onStringCall(String param) {
        return null;
    }

    @Override
    public String onJsonCall(String param) {
        return null;
    }

    @Override
    public JsonObject onJsonObjectCall(JsonObject param) {
        return null;
    }

    @Override
    public void onError(int code, String msg) {
        String message = "errCode=" + code + ";errMsg=" + msg;
        Logger.error(TAG, "onError:" + message);
        AdvTracker.getInstance().record(AdvTracker.getInstance().buildMessage(TAG, "onError", getArg(), message));
        // Saved so a later showAdv in state 3 can return the real load error to its caller.
        onLoadFailMsg = message;
        setPreLoadState(3);
        AdvManager.onAdvFail(getObjectKey());
        AdvManager.onLoadAdvFailed(getObjectKey(), message);
        reLoadAdv();
    }

    @Override
    public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
        Logger.info(TAG, "onFullScreenVideoAdLoad:");
        // A null ad is handled like a load error, with "no ad" as the message.
        if (ad == null) {
            AdvTracker.getInstance().record(AdvTracker.getInstance().buildMessage(TAG, "onError", getArg(), "no ad"));
            onLoadFailMsg = "no ad";
            setPreLoadState(3);
            AdvManager.onAdvFail(getObjectKey());
            AdvManager.onLoadAdvFailed(getObjectKey(), onLoadFailMsg);
            reLoadAdv();
            return;
        }
        AdvManager.onLoadAdvSuccess(getObjectKey());
        AdvTracker.getInstance().record(AdvTracker.getInstance().buildMessage(TAG, "onFullScreenVideoAdLoad", getArg()));
        // preLoadState is not changed here; it becomes 1 only in onFullScreenVideoCached(), so
        // until then showAdv still sees the earlier state.
        fullScreenVideoAds.add(ad);


        ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            @Override
            public void onAdShow() {
                Logger.info(TAG, "onAdShow: ");
                AdvTracker.getInstance().record(AdvTracker.getInstance().buildMessage(TAG, "onAdShow", getArg()));
                // Game sound is paused while the ad plays and resumed in onAdClose.
                AdvManager.pauseSound();
                /**
                 * 1.展示
                 */
                AdvManager.onAdvShow(getObjectKey(), "展示广告成功", getShowData());
                // Both show and reward are reported as soon as the ad appears, not when the video
                // completes.
                AdvManager.onAdvReward(getObjectKey(), "展示广告成功", null, getShowData());
            }

            @Override
            public void onAdVideoBarClick() {
                Logger.info(TAG, "onAdVideoBarClick: ");
                AdvTracker.getInstance().record(AdvTracker.getInstance().buildMessage(TAG, "onAdClick", getArg()));
                /**
                 * 1.点击
                 */
                if (!isAdvClicked) {
                    isAdvClicked = true;
                    AdvManager.onAdvClick(getObjectKey(), "点击广告", null, getShowData());
                }
            }

            @Override
            public void onAdClose() {
                Logger.info(TAG, "onAdClose: ");
                AdvTracker.getInstance().record(AdvTracker.getInstance().buildMessage(TAG, "onAdClose", getArg()));
                AdvManager.resumeSound();
                // The show state is cleared and a new preload starts before the close is reported,
                // so the next ad can load while the game handles the close.
                setShowState(false);
                preLoadAdv();
                AdvManager.onAdvClose(getObjectKey(), getShowData());

            }

            @Override
            public void onVideoComplete() {
                Logger.info(TAG, "onVideoComplete: ");
                AdvTracker.getInstance().record(AdvTracker.getInstance().buildMessage(TAG, "onVideoComplete", getArg()));
            }

            @Override
            public void onSkippedVideo() {
                Logger.info(TAG, "onSkippedVideo: ");
            }
        });


        // 下载类广告，开始下载回调监听
        if (ad.getInteractionType() == 4) {
            // The download listener only logs progress, shows a toast on pause or failure, and
            // updates mHasShowFullVideoDownloadActive.
            ad.setDownloadListener(new TTAppDownloadListener() {
                @Override
                public void onIdle() {
                    Logger.info(TAG, "showFullVideoAdv----onIdle: 点击下载");
                    mHasShowFullVideoDownloadActive = false;
                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    Logger.info(TAG, "showFullVideoAdv----onDownloadActive: 下载中，点击下载区域暂停");
                    if (!mHasShowFullVideoDownloadActive) {
                        mHasShowFullVideoDownloadActive = true;
                    }
                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                    Logger.info(TAG, "showFullVideoAdv----onDownloadPaused: 下载暂停，点击下载区域继续");
                    ULTool.showToast(NorroViaManager.getGameActivity(), "下载暂停，点击下载区域继续");
                    mHasShowFullVideoDownloadActive = false;
                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    Logger.error(TAG, "showFullVideoAdv----onDownloadFailed: 下载失败，点击下载区域重新下载");
                    ULTool.showToast(NorroViaManager.getGameActivity(), "下载失败，点击下载区域重新下载");
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    Logger.info(TAG, "showFullVideoAdv----onDownloadFinished: 下载完成");

                }

                @Override
                public void onInstalled(String fileName, String appName) {
                    Logger.info(TAG, "showFullVideoAdv----onInstalled: 安装完成，点击下载区域打开");

                }
            });
        }
    }

    @Override
    public void onFullScreenVideoCached() {
        Logger.info(TAG, "onFullScreenVideoCached");
        AdvTracker.getInstance().record(AdvTracker.getInstance().buildMessage(TAG, "onFullScreenVideoCached", getArg()));
        // This no-argument callback marks the slot ready for showAdv; the overload below only
        // logs.
        setPreLoadState(1);
    }


    @Override
    public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
        // Calls ad.getFullVideoAdType() directly, so it relies on the SDK passing a non-null ad.
        Logger.info(TAG, "onFullScreenVideoCached:" + ad.getFullVideoAdType());
    }

}
