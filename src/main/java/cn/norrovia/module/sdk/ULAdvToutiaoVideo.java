package cn.norrovia.module.sdk;

import android.app.Activity;
import android.os.Bundle;

import cn.norrovia.base.ULLog;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.base.adv.ULAdvRecord;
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
    private static final String TAG = ULAdvToutiaoVideo.class.getSimpleName();
    private AdSlot adSlot;
    private TTAdNative adNative;
    private Queue<TTRewardVideoAd> rewardVideoAds;
    private boolean clicked = false;
    private boolean completed = false;
    private boolean closed = false;
    private boolean mHasShowVideoDownloadActive; //视频下载是否显示过

    public ULAdvToutiaoVideo(String advKey) {
        super(advKey, ULAdvManager.typeExp.video.name(), String.format("%s%s%s", ULAdvToutiaoVideo.class.getSimpleName(), "_", advKey));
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
        // successful init, and setup runs at most once. receiveInitState and receiveSetVersion can
        // both call this, and isInit makes the second call a no-op.
        if (!initState)
            return;
        if (isInit)
            return;
        isInit = true;
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", getArg()));
        String screenValue = ULTool.getMergeJsonConfigString("screen_orientation", "");
        int orientation;
        // Any value other than "portrait", including the empty default, falls back to landscape
        // (2).
        if (screenValue.equals("portrait")) {
            //竖屏
            orientation = 1;
        } else {
            //横屏
            orientation = 2;
        }
        String isTemplate = ULTool.getMergeJsonConfigString("s_sdk_adv_toutiao_express_video", "1");
        AdSlot.Builder builder = new AdSlot.Builder()
                .setCodeId(getArg())
                .setSupportDeepLink(true)
                .setUserID(ULUserId.get(activity))// 用户id
                .setOrientation(orientation);//期望视频的播放方向：1 竖屏，2 横屏
        // The express view size is requested only when the template setting is "1", which is the
        // default when the key is absent.
        if ("1".equals(isTemplate)) {
            builder.setExpressViewAcceptedSize(500, 500);
        }
        builder.setAdLoadType(TTAdLoadType.PRELOAD);
        adSlot = builder.build();
        adNative = TTAdSdk.getAdManager().createAdNative(activity);
        preLoadAdv();
    }

    @Override
    protected void loadAdv() {
        // A cached ad is reused instead of requesting another. This also keeps loads from filling
        // the fixed-capacity queue.
        if (!rewardVideoAds.isEmpty()) {
            //有广告缓存，不加载新的
            ULLog.i(TAG, "有广告缓存，不加载新的");
            // The state is marked ready directly because the cached ad has already been loaded.
            setPreLoadState(1);
            return;
        }
        adNative.loadRewardVideoAd(adSlot, this);
    }

    @Override
    public void onDisposeModule() {
        if (adNative != null)
            adNative = null;
    }

    @Override
    public String onJsonAPI(String msg) {
        return null;
    }

    @Override
    public void closeAdv(JsonValue showData) {

    }

    @Override
    public void showAdv(JsonObject dialogData) {
        //显示广告
        if (!isInit) {
            ULLog.e(TAG, "广告对象还未创建，初始化还未完成,无法展示广告");
            dispatchFailMsgToMc("eventShowToutiaoAdvCallBack", "广告对象还未创建，初始化还未完成,无法展示广告");
            advSkip(dialogData, "adv not init");
            return;
        }
        // A preload state of 2 means a load is still in progress and 3 means the last load failed.
        // In both cases the show is skipped instead of waiting.
        if (preLoadState == 2) {
            ULLog.e(TAG, "广告未加载就绪,直接跳过当前广告展示");
            dispatchFailMsgToMc("eventShowToutiaoAdvCallBack", "adv is loading");
            advSkip(dialogData, "adv is loading");
            return;
        }
        if (preLoadState == 3) {
            ULLog.e(TAG, "广告未加载就绪,直接跳过当前广告展示");
            // This reuses the message stored by onError or by the null-ad branch, so the game sees
            // the real load failure.
            dispatchFailMsgToMc("eventShowToutiaoAdvCallBack", onLoadFailMsg);
            advSkip(dialogData, onLoadFailMsg);
            return;
        }
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", getArg()));
        setOpened(true);
        setShowData(dialogData);
        // The three flags are reset before every show. They are shared by the interaction listener
        // of every queued ad, so values left over from the previous ad would leak into this one.
        clicked = false;
        completed = false;
        closed = false;
        // Each ad object is shown at most once, because poll removes it from the queue. A null
        // here means the queue is empty even though the preload state did not block the show.
        TTRewardVideoAd rewardVideoAd = rewardVideoAds.poll();
        if (rewardVideoAd != null) {
            rewardVideoAd.showRewardVideoAd(NorroViaManager.getGameActivity());
        } else {
            ULLog.e(TAG, "adv not ready");
            dispatchFailMsgToMc("eventShowToutiaoAdvCallBack", "adv not ready");
            advSkip(getShowData(), "adv not ready");
            // The ad never opened, so the opened state is cleared again and a new preload is
            // started for the next call.
            setOpened(false);
            preLoadAdv();
        }
    }

    @Override
    public JsonObject onResultChannelInfo(JsonObject result) {
        return null;
    }

    @Override
    public String onJsonRpcCall(String functionName) {
        return null;
    }

    @Override
    public String getMainClassName() {
        return ULAdvToutiao.class.getSimpleName();
    }

    @Override
    public void receiveInitState(boolean state) {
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
        initAdv();
    }

    @Override
    public void onError(int code, String message) {
        String remarks = "code:" + code + ";msg:" + message;
        ULLog.e(TAG, "onError: " + remarks);
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "onError", getArg(), remarks));
        onLoadFailMsg = remarks;
        setPreLoadState(3);
        ULAdvManager.addAdvFailCount(getAdvKey());
        ULAdvManager.onAdvObjectLifeCycleRequestFailed(getAdvKey(), onLoadFailMsg);
        reLoadAdv();
    }

    @Override
    public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
        ULLog.i(TAG, "onRewardVideoAdLoad");
        // A null ad is treated the same as onError: the failure is recorded, counted and reported,
        // and then a reload is triggered.
        if (ad == null) {
            ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "onError", getArg(), "no ad"));
            onLoadFailMsg = "no ad";
            setPreLoadState(3);
            ULAdvManager.addAdvFailCount(getAdvKey());
            ULAdvManager.onAdvObjectLifeCycleRequestFailed(getAdvKey(), onLoadFailMsg);
            reLoadAdv();
            return;
        }
        ULAdvManager.onAdvObjectLifeCycleRequestSuccess(getAdvKey());
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "onRewardVideoAdLoad", getArg()));
        // The queue holds at most 4 ads and add throws IllegalStateException when full. loadAdv
        // only requests a load when the queue is empty, so a load normally lands in an empty
        // queue.
        rewardVideoAds.add(ad);
        ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
                ULLog.i(TAG, "onAdShow: ");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "onAdShow", getArg()));
                ULAdvManager.pauseSound();
                ULAdvManager.onAdvObjectLifeCycleShow(getAdvKey(), "展示广告成功", getShowData());
                //记录视频展示事件
                statisticVideoPlayStart();
            }

            @Override
            public void onAdVideoBarClick() {
                ULLog.i(TAG, "onAdVideoBarClick: ");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "onAdClick", getArg()));
                // The click is reported only once per show, even when the bar is tapped
                // repeatedly.
                if (!clicked) {
                    clicked = true;
                    ULAdvManager.onAdvObjectLifeCycleClick(getAdvKey(), "点击广告", null, getShowData());
                }
            }

            @Override
            public void onAdClose() {
                ULLog.i(TAG, "onAdClose: ");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "onAdClose", getArg()));
                // The closed flag makes the close handling run once per show. That keeps success
                // or failure, sound resume and the next preload from being reported twice if the
                // close callback repeats.
                if (!closed) {
                    closed = true;
                    if (!completed) {
                        ULAdvManager.onAdvObjectLifeCycleFail(getAdvKey(), ULAdvManager.ADV_VIDEO_PLAY_FAIL_MSG, getShowData());
                    } else {
                        ULAdvManager.onAdvObjectLifeCycleSuccess(getAdvKey(), "展示广告成功", null, getShowData());
                        //记录视频播完事件
                        statisticVideoPlayComplete();
                    }
                    ULAdvManager.resumeSound();
                    setOpened(false);
                    ULAdvManager.onAdvObjectLifeCycleClose(getAdvKey(), getShowData());
                    preLoadAdv();
                }
            }

            @Override
            public void onVideoComplete() {
                ULLog.i(TAG, "onVideoComplete: ");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "onVideoComplete", getArg()));
                completed = true;
            }

            @Override
            public void onVideoError() {
                ULLog.e(TAG, "onVideoError");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "onVideoError", getArg()));
                ULAdvManager.resumeSound();
                setOpened(false);
                dispatchFailMsgToMc("eventShowToutiaoAdvCallBack", "play error");
                advSkip(getShowData(), "play error");
                // A playback error marks the preload as failed so a later show is skipped until
                // the reload finishes.
                setPreLoadState(3);
                reLoadAdv();
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                ULLog.i(TAG, "onRewardVerify: ");
                // The reward result overwrites the flag set by onVideoComplete. A false
                // verification after a full play still makes onAdClose report failure.
                completed = rewardVerify;
            }

            @Override
            public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                ULLog.i(TAG, "onRewardArrived: isRewardValid:" + isRewardValid + ";rewardType:" + rewardType + ";extraInfo:" + extraInfo.toString());
                // This runs on the same flag as onRewardVerify; whichever callback fires last
                // decides whether the close reports success or failure.
                completed = isRewardValid;
            }

            @Override
            public void onSkippedVideo() {
                ULLog.i(TAG, "onSkippedVideo");
            }


        });
        // Only ads whose interaction type is 4 get a download listener; every other ad has its
        // interaction listener attached before this point, so returning here leaves it fully
        // wired.
        if (ad.getInteractionType() != 4) {
            return;
        }

        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                ULLog.i(TAG, "onIdle: 点击下载");
                mHasShowVideoDownloadActive = false;
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                ULLog.i(TAG, "onDownloadActive: 下载中，点击下载区域暂停");
                // This flag remembers that an active download was seen. onIdle and
                // onDownloadPaused reset it so a later active state is noticed again.
                if (!mHasShowVideoDownloadActive) {
                    mHasShowVideoDownloadActive = true;
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                ULLog.i(TAG, "onDownloadPaused: 下载暂停，点击下载区域继续");
                ULTool.showToast(NorroViaManager.getGameActivity(), "下载暂停，点击下载区域继续");
                mHasShowVideoDownloadActive = false;
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                ULLog.e(TAG, "onDownloadFailed: 下载失败，点击下载区域重新下载");
                ULTool.showToast(NorroViaManager.getGameActivity(), "下载失败，点击下载区域重新下载");
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                ULLog.i(TAG, "onDownloadFinished: 下载完成");
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                ULLog.i(TAG, "onInstalled: 安装完成，点击下载区域打开");
            }
        });
    }

    @Override
    public void onRewardVideoCached() {
        ULLog.i(TAG, "onRewardVideoCached");
    }

    @Override
    public void onRewardVideoCached(final TTRewardVideoAd ad) {
        ULLog.i(TAG, "onRewardVideoCached:" + ad.getRewardVideoAdType());
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "onRewardVideoCached", getArg()));
        // The preload is flagged ready only after the video is cached, not when
        // onRewardVideoAdLoad reports the load.
        setPreLoadState(1);
    }
}
