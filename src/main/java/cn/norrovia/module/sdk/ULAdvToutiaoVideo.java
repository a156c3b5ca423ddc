/*
 * Wraps the ByteDance open ad SDK's rewarded video API as an ad object driven by AdvManager.
 * initAdv builds an AdSlot and a TTAdNative once an activity exists and the platform reports a
 * successful init, then starts a preload. loadAdv asks the SDK for a video only when none is
 * queued, and the SDK answers through onRewardVideoAdLoad or onError on this object. Each loaded
 * ad is queued and given an interaction listener that reports show, click, close, reward and error
 * events to AdvManager. showAdv takes one queued ad and plays it, and on close the completed flag
 * decides between reward and failure before another preload starts.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.os.Bundle;

import cn.norrovia.base.Logger;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.AdvManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.base.adv.AdvTracker;
import cn.norrovia.utils.ULTool;
import cn.norrovia.utils.ULUserId;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

@SuppressWarnings({"unused", "FieldCanBeLocal"})
public class ULAdvToutiaoVideo extends ULAdvObjectBase implements TTAdNative.RewardVideoAdListener {
    // Also passed as the source name in every AdvTracker message.
    private static final String TAG = ULAdvToutiaoVideo.class.getSimpleName();
    private AdSlot adSlot;
    private TTAdNative adNative;
    // Loaded ads waiting to be shown, bounded to 4. onRewardVideoAdLoad fills it, and showAdv
    // takes one ad out per show.
    private Queue<TTRewardVideoAd> rewardVideoAds;
    // clicked, completed and closed are per-show flags that showAdv resets. The listener uses them
    // to report a click once, to choose reward or failure on close, and to handle a close only
    // once.
    private boolean clicked = false;
    private boolean completed = false;
    private boolean closed = false;
    // Written only by the download listener, which sets it on the first active event and clears it
    // on idle or pause.
    private boolean mHasShowVideoDownloadActive; //视频下载是否显示过

    public ULAdvToutiaoVideo(String advKey) {
        // The object key is the class simple name, an underscore and the key, so advKey "a1" gives
        // "ULAdvToutiaoVideo_a1".
        super(advKey, AdvManager.AdKind.video.name(), String.format("%s%s%s", ULAdvToutiaoVideo.class.getSimpleName(), "_", advKey));
        rewardVideoAds = new ArrayBlockingQueue<>(4);
        setStatisticsAdvertiser("ULToutiaoAdv");
    }

    @Override
    public void onInitModule() {

    }

    @Override
    protected void initAdv() {
        Activity activity = NorroViaManager.getGameActivity();
        if (activity == null)
            return;
        // Setup is guarded in this order: there must be an activity, the platform must report a
        // successful init, and setup runs at most once. receiveMainClassInitState and
        // receiveSetVersion can both call this, and isInit makes the second call a no-op.
        if (!initState)
            return;
        if (isInit)
            return;
        isInit = true;
        AdvTracker.getInstance().record(AdvTracker.getInstance().buildMessage(TAG, "initAdv", getArg()));
        // Any value other than "portrait", including the empty default when the key is missing,
        // selects orientation 2.
        String screenOrientation = ULTool.getConfigString("screen_orientation", "");
        int orientation;
        if (screenOrientation.equals("portrait")) {
            //竖屏
            orientation = 1;
        } else {
            //横屏
            orientation = 2;
        }
        // The express view size is set only when this config equals "1", which is also the default
        // when the key is unset.
        String expressAd = ULTool.getConfigString("s_sdk_adv_toutiao_express_video", "1");
        AdSlot.Builder builder = new AdSlot.Builder()
                .setCodeId(getArg())
                .setSupportDeepLink(true)
                .setUserID(ULUserId.get(activity))// 用户id
                .setOrientation(orientation);//期望视频的播放方向：1 竖屏，2 横屏
        if ("1".equals(expressAd)) {
            builder.setExpressViewAcceptedSize(500, 500);
        }
        builder.setAdLoadType(TTAdLoadType.PRELOAD);
        adSlot = builder.build();
        // loadAdv calls adNative, so loading depends on this setup having run.
        adNative = TTAdSdk.getAdManager().createAdNative(activity);
        // Starts the first load as soon as setup finishes, so an ad can be ready before the first
        // show.
        preLoadAdv();
    }

    @Override
    protected void loadAdv() {
        // When an ad is already queued, reports ready state 1 instead of requesting another, so
        // the queue is refilled only after showAdv has emptied it.
        if (!rewardVideoAds.isEmpty()) {
            //有广告缓存，不加载新的
            Logger.info(TAG, "有广告缓存，不加载新的");
            setPreLoadState(1);
            return;
        }
        // The result arrives later through onRewardVideoAdLoad or onError, both implemented by
        // this object.
        adNative.loadRewardVideoAd(adSlot, this);
    }

    @Override
    public void onDisposeModule() {
        if (adNative != null)
            adNative = null;
    }

    @Override
    public String onStringCall(String param) {
        return null;
    }

    @Override
    public void closeAdv(JsonValue data) {

    }

    @Override
    public void showAdv(JsonObject data) {
        //显示广告
        if (!isInit) {
            Logger.error(TAG, "广告对象还未创建，初始化还未完成,无法展示广告");
            dispatchFailMsgToMc("eventShowToutiaoAdvCallBack", "广告对象还未创建，初始化还未完成,无法展示广告");
            advSkip(data, "adv not init");
            return;
        }
        if (preLoadState == 2) {
            Logger.error(TAG, "广告未加载就绪,直接跳过当前广告展示");
            dispatchFailMsgToMc("eventShowToutiaoAdvCallBack", "adv is loading");
            advSkip(data, "adv is loading");
            return;
        }
        if (preLoadState == 3) {
            Logger.error(TAG, "广告未加载就绪,直接跳过当前广告展示");
            dispatchFailMsgToMc("eventShowToutiaoAdvCallBack", onLoadFailMsg);
            advSkip(data, onLoadFailMsg);
            return;
        }
        AdvTracker.getInstance().record(AdvTracker.getInstance().buildMessage(TAG, "showAdv", getArg()));
        // Show state and data are set before playing because the listener callbacks read
        // getShowData, and the flags are reset so one show's events do not carry into the next.
        setShowState(true);
        setShowData(data);
        clicked = false;
        completed = false;
        closed = false;
        // poll removes the ad, so a loaded ad is shown at most once.
        TTRewardVideoAd rewardVideoAd = rewardVideoAds.poll();
        if (rewardVideoAd != null) {
            rewardVideoAd.showRewardVideoAd(NorroViaManager.getGameActivity());
        } else {
            // An empty queue undoes the show state and starts a new preload, so a later call can
            // succeed.
            Logger.error(TAG, "adv not ready");
            dispatchFailMsgToMc("eventShowToutiaoAdvCallBack", "adv not ready");
            advSkip(getShowData(), "adv not ready");
            setShowState(false);
            preLoadAdv();
        }
    }

    @Override
    public JsonObject onJsonObjectCall(JsonObject param) {
        return null;
    }

    @Override
    public String onJsonCall(String json) {
        return null;
    }

    @Override
    public String getModuleName() {
        // Returns the simple name of ULAdvToutiao, not of this class.
        return ULAdvToutiao.class.getSimpleName();
    }

    @Override
    public void receiveMainClassInitState(boolean state) {
        // Stored before the check because initAdv reads initState. A false state stops setup here.
        initState = state;
        if (!state) {
            return;
        }
        initAdv();
    }

    @Override
    protected void receiveMainActivityCreate() {

    }

    @Override
    protected void receiveSetVersion() {
        // A second way into initAdv, whose isInit guard makes a repeated call return early.
        initAdv();
    }

    @Override
    public void onError(int code, String message) {
        // For example, code 40 with message "timeout" gives "code:40;msg:timeout".
        String remarks = "code:" + code + ";msg:" + message;
        Logger.error(TAG, "onError: " + remarks);
        AdvTracker.getInstance().record(AdvTracker.getInstance().buildMessage(TAG, "onError", getArg(), remarks));
        // Saved so showAdv can report it while the preload state stays 3.
        onLoadFailMsg = remarks;
        setPreLoadState(3);
        AdvManager.onAdvFail(getObjectKey());
        AdvManager.onLoadAdvFailed(getObjectKey(), onLoadFailMsg);
        reLoadAdv();
    }

    @Override
    public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
        Logger.info(TAG, "onRewardVideoAdLoad");
        // A null ad takes the same failure path as onError, with the message "no ad".
        if (ad == null) {
            AdvTracker.getInstance().record(AdvTracker.getInstance().buildMessage(TAG, "onError", getArg(), "no ad"));
            onLoadFailMsg = "no ad";
            setPreLoadState(3);
            AdvManager.onAdvFail(getObjectKey());
            AdvManager.onLoadAdvFailed(getObjectKey(), onLoadFailMsg);
            reLoadAdv();
            return;
        }
        // Success is reported before queueing. Ready state 1 is set later in onRewardVideoCached,
        // or by loadAdv when it finds this ad queued.
        AdvManager.onLoadAdvSuccess(getObjectKey());
        AdvTracker.getInstance().record(AdvTracker.getInstance().buildMessage(TAG, "onRewardVideoAdLoad", getArg()));
        rewardVideoAds.add(ad);
        // The listener reads and writes this object's shared flags, so events from any ad act on
        // the current show.
        ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
                Logger.info(TAG, "onAdShow: ");
                AdvTracker.getInstance().record(AdvTracker.getInstance().buildMessage(TAG, "onAdShow", getArg()));
                AdvManager.pauseSound();
                AdvManager.onAdvShow(getObjectKey(), "展示广告成功", getShowData());
                //记录视频展示事件
                statisticVideoPlayStart();
            }

            @Override
            public void onAdVideoBarClick() {
                Logger.info(TAG, "onAdVideoBarClick: ");
                AdvTracker.getInstance().record(AdvTracker.getInstance().buildMessage(TAG, "onAdClick", getArg()));
                // Repeated bar clicks during one show reach AdvManager only once.
                if (!clicked) {
                    clicked = true;
                    AdvManager.onAdvClick(getObjectKey(), "点击广告", null, getShowData());
                }
            }

            @Override
            public void onAdClose() {
                Logger.info(TAG, "onAdClose: ");
                AdvTracker.getInstance().record(AdvTracker.getInstance().buildMessage(TAG, "onAdClose", getArg()));
                // The closed guard makes close handling run once per show, even if the SDK calls
                // it again.
                if (!closed) {
                    closed = true;
                    // completed is set by onVideoComplete, onRewardVerify or onRewardArrived, and
                    // the last of these to run decides. For example, onVideoComplete followed by
                    // onRewardArrived(false) leaves it false, so the close reports failure.
                    if (!completed) {
                        AdvManager.onAdvFailed(getObjectKey(), AdvManager.videoNotFinishedMsg, getShowData());
                    } else {
                        AdvManager.onAdvReward(getObjectKey(), "展示广告成功", null, getShowData());
                        //记录视频播完事件
                        statisticVideoPlayComplete();
                    }
                    AdvManager.resumeSound();
                    setShowState(false);
                    AdvManager.onAdvClose(getObjectKey(), getShowData());
                    // Refills the queue after each finished show.
                    preLoadAdv();
                }
            }

            @Override
            public void onVideoComplete() {
                Logger.info(TAG, "onVideoComplete: ");
                AdvTracker.getInstance().record(AdvTracker.getInstance().buildMessage(TAG, "onVideoComplete", getArg()));
                completed = true;
            }

            @Override
            public void onVideoError() {
                Logger.error(TAG, "onVideoError");
                AdvTracker.getInstance().record(AdvTracker.getInstance().buildMessage(TAG, "onVideoError", getArg()));
                // A playback error ends the show here rather than in onAdClose. It restores sound,
                // marks state 3 and reloads.
                AdvManager.resumeSound();
                setShowState(false);
                dispatchFailMsgToMc("eventShowToutiaoAdvCallBack", "play error");
                advSkip(getShowData(), "play error");
                setPreLoadState(3);
                reLoadAdv();
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                Logger.info(TAG, "onRewardVerify: ");
                completed = rewardVerify;
            }

            @Override
            public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                Logger.info(TAG, "onRewardArrived: isRewardValid:" + isRewardValid + ";rewardType:" + rewardType + ";extraInfo:" + extraInfo.toString());
                completed = isRewardValid;
            }

            @Override
            public void onSkippedVideo() {
                Logger.info(TAG, "onSkippedVideo");
            }


        });
        // Only ads whose interaction type is 4 get a download listener, and all other ads return
        // here.
        if (ad.getInteractionType() != 4) {
            return;
        }

        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                Logger.info(TAG, "onIdle: 点击下载");
                mHasShowVideoDownloadActive = false;
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                Logger.info(TAG, "onDownloadActive: 下载中，点击下载区域暂停");
                // The flag changes only on the first active event after an idle or pause.
                if (!mHasShowVideoDownloadActive) {
                    mHasShowVideoDownloadActive = true;
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                Logger.info(TAG, "onDownloadPaused: 下载暂停，点击下载区域继续");
                ULTool.showToast(NorroViaManager.getGameActivity(), "下载暂停，点击下载区域继续");
                mHasShowVideoDownloadActive = false;
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                Logger.error(TAG, "onDownloadFailed: 下载失败，点击下载区域重新下载");
                ULTool.showToast(NorroViaManager.getGameActivity(), "下载失败，点击下载区域重新下载");
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                Logger.info(TAG, "onDownloadFinished: 下载完成");
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                Logger.info(TAG, "onInstalled: 安装完成，点击下载区域打开");
            }
        });
    }

    @Override
    public void onRewardVideoCached() {
        Logger.info(TAG, "onRewardVideoCached");
    }

    @Override
    public void onRewardVideoCached(final TTRewardVideoAd ad) {
        Logger.info(TAG, "onRewardVideoCached:" + ad.getRewardVideoAdType());
        AdvTracker.getInstance().record(AdvTracker.getInstance().buildMessage(TAG, "onRewardVideoCached", getArg()));
        // This is where a loaded ad becomes ready (state 1) for showAdv's state checks.
        setPreLoadState(1);
    }
}
