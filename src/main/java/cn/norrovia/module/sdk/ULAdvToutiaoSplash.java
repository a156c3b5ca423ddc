/*
 * Shows a full-screen splash ad over the splash activity, with the whole load-and-show cycle
 * inside showAdv. receiveMainClassInitState stores the SDK init flag, and showAdv refuses to run
 * without it or without a live ULSplashActivity.instance. showAdv sizes an AdSlot to the real
 * screen, lays a full-screen container over the activity and asks the SDK to load. The load and
 * render callbacks either report failure and remove the container, or attach show/click/close
 * listeners and render into it. Show, click and close events are forwarded to AdvManager and to
 * the splash activity's start and finish hooks.
 */
package cn.norrovia.module.sdk;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.norrovia.base.Logger;
import cn.norrovia.base.adv.AdvManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.base.adv.AdvTracker;
import cn.norrovia.launch.ULSplashActivity;
import cn.norrovia.utils.ULTool;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/**
 * Loading happens only on demand in showAdv; loadAdv and closeAdv do nothing.
 */
public class ULAdvToutiaoSplash extends ULAdvObjectBase {
    private static final String TAG = ULAdvToutiaoSplash.class.getSimpleName();
    /**
     * Reset at the start of each showAdv call, so AdvManager sees at most one click per shown ad.
     */
    private boolean clicked = false;
    /**
     * Created for each showAdv call and set back to null by the posted task in removeSplashView.
     */
    private FrameLayout mSplashContainer;
    /**
     * Set to true on the first download-progress callback and back to false on idle or pause.
     */
    private boolean mHasShowSplashDownloadActive = false;
    /**
     * Passed as the last argument of loadSplashAd, the load timeout.
     */
    private static final int SPLASH_FETCH_TIME = 3000;


    public ULAdvToutiaoSplash(String arg) {
        // The object key joins the class name and arg, so arg "123" gives
        // "ULAdvToutiaoSplash_123".
        super(arg, AdvManager.AdKind.splash.name(), "" + ULAdvToutiaoSplash.class.getSimpleName() + "_" + arg);

        this.setStatisticsAdvertiser("ULToutiaoAdv");
    }

    @Override
    protected void receiveMainActivityCreate() {

    }

    @Override
    protected void initAdv() {
        // No preload is done here; the value only marks the preload state in the base class.
        preLoadState = 1;
    }

    @Override
    public String getModuleName() {
        // Reports the shared ULAdvToutiao module name rather than this class's own name.
        return ULAdvToutiao.class.getSimpleName();
    }

    @Override
    protected void loadAdv() {

    }

    @Override
    public void showAdv(final JsonObject data) {
        // A missing activity returns without any AdvManager callback, while a missing SDK init
        // below reports a show failure.
        if (ULSplashActivity.instance == null) {
            Logger.error(TAG, "开屏activity载体已被释放，无法展示开屏广告");
            return;
        }

        if (!initState) {
            Logger.error(TAG, "sdk未初始化，或初始化失败");
            AdvManager.onAdvShowFailed(getObjectKey(), "sdk未初始化，或初始化失败", data);
            return;
        }
        final ULSplashActivity act = ULSplashActivity.instance;
        // Stored so the asynchronous callbacks can read the same request data back through
        // getShowData.
        setShowData(data);
        // Marked opened before loading, so every failure path below must call setShowState(false) or
        // the object stays flagged as showing.
        setShowState(true);
        AdvManager.onLoadAdvRequest(getObjectKey());

        AdSlot.Builder builder = new AdSlot.Builder();

        builder.setCodeId(getArg())
                .setAdLoadType(TTAdLoadType.LOAD)
                .setSupportDeepLink(true);

        // Both sizes are in pixels: the express size is converted to dp, while the image size is
        // passed as is.
        int width = ULTool.getRealScreenWidth(act);
        int height = ULTool.getRealScreenHeight(act);

        builder.setExpressViewAcceptedSize(ULTool.px2dip(act, width), ULTool.px2dip(act, height));
        builder.setImageAcceptedSize(width, height);

        AdSlot slot = builder.build();
        // Added on top of the activity's existing content with MATCH_PARENT on both axes; the
        // rendered ad is placed into it by showSplashView.
        mSplashContainer = new FrameLayout(ULSplashActivity.instance);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);


        ULSplashActivity.instance.addContentView(mSplashContainer, lp);
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(ULSplashActivity.instance);
        // Reset before the request so a click from a previous show cannot suppress this one.
        clicked = false;
        adNative.loadSplashAd(slot, new TTAdNative.CSJSplashAdListener() {

            @Override
            public void onSplashLoadSuccess() {
                Logger.info(TAG, "onSplashLoadSuccess");
                AdvTracker.getInstance().record(
                        AdvTracker.getInstance().buildMessage(TAG, "showAdv", "onSplashLoadSuccess", getArg())
                );


                // Only reports that the load succeeded; nothing is displayed until
                // onSplashRenderSuccess delivers the ad.
                AdvManager.onLoadAdvSuccess(getObjectKey());
            }

            @Override
            public void onSplashLoadFail(CSJAdError error) {

                String message = ULAdvToutiao.getAdError(error);
                Logger.error(TAG, "onSplashLoadFail:" + message);
                AdvTracker.getInstance().record(
                        AdvTracker.getInstance().buildMessage(TAG, "showAdv", "onSplashLoadFail", message, getArg())
                );


                // Load failure clears the container and show state before reporting, then hands
                // the request on through advSkip.
                removeSplashView();

                setShowState(false);
                AdvManager.onLoadAdvFailed(getObjectKey(), message);
                advSkip(getShowData(), message);
            }

            @Override
            public void onSplashRenderSuccess(CSJSplashAd ad) {
                // A null ad reports both a load failure and a show failure, and skips the advSkip
                // call used by the other failure paths.
                if (ad == null) {
                    AdvTracker.getInstance().record(
                            AdvTracker.getInstance().buildMessage(TAG, "showAdv", "onSplashRenderSuccess", "ad is null", getArg())
                    );

                    removeSplashView();
                    setShowState(false);
                    AdvManager.onLoadAdvFailed(getObjectKey(), "ad is null");
                    AdvManager.onAdvShowFailed(getObjectKey(), "ad is null", getShowData());
                    return;
                }
                AdvTracker.getInstance().record(
                        AdvTracker.getInstance().buildMessage(TAG, "showAdv", "onSplashRenderSuccess", getArg())
                );

                // The type is logged here; the download-listener branch below reads it again from
                // the ad.
                final int interactionType = ad.getInteractionType();
                Logger.error(TAG, "onSplashAdLoad: interactionType:" + interactionType);

                ad.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                    @Override
                    public void onSplashAdShow(CSJSplashAd csjSplashAd) {
                        Logger.info(TAG, "onSplashAdShow: ");
                        AdvTracker.getInstance().record(
                                AdvTracker.getInstance().buildMessage(TAG, "showAdv", "onSplashAdShow", getArg())
                        );


                        // Showing also counts as a reward, and it lets the splash activity proceed
                        // to start.
                        setShowState(true);
                        AdvManager.onAdvShow(getObjectKey(), "展示广告成功", getShowData());
                        AdvManager.onAdvReward(getObjectKey(), "展示广告成功", null, getShowData());
                        ULSplashActivity.setAllowStart(true);
                    }

                    @Override
                    public void onSplashAdClick(CSJSplashAd csjSplashAd) {
                        Logger.info(TAG, "onSplashAdClick: ");
                        AdvTracker.getInstance().record(
                                AdvTracker.getInstance().buildMessage(TAG, "showAdv", "onSplashAdClick", getArg())
                        );


                        // The SDK may report several clicks during one show; only the first
                        // reaches AdvManager.
                        if (!clicked) {
                            clicked = true;
                            AdvManager.onAdvClick(getObjectKey(), "点击广告", null, getShowData());
                        }
                    }

                    @Override
                    public void onSplashAdClose(CSJSplashAd csjSplashAd, int closeType) {
                        Logger.info(TAG, "onSplashAdClose: ");
                        AdvTracker.getInstance().record(
                                AdvTracker.getInstance().buildMessage(TAG, "showAdv", "onSplashAdClose", getArg())
                        );

                        // Closing does not remove the container; it clears the show state and asks
                        // the splash activity to finish.
                        setShowState(false);
                        AdvManager.onAdvClose(getObjectKey(), getShowData());
                        ULSplashActivity.finishIfReady(true);
                    }
                });
                // interaction type 4: app download ad
                if (ad.getInteractionType() == 4) {
                    ad.setDownloadListener(new TTAppDownloadListener() {

                        @Override
                        public void onIdle() {
                            Logger.info(TAG, "onIdle:点击开始下载");
                            // Idle and paused both mean no download is in progress, so the flag is
                            // cleared.
                            mHasShowSplashDownloadActive = false;
                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            Logger.info(TAG, "onDownloadActive:下载中");
                            // Only the first progress callback changes the flag; later ones leave
                            // it set.
                            if (!mHasShowSplashDownloadActive) {
                                mHasShowSplashDownloadActive = true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                            Logger.info(TAG, "onDownloadPaused:下载暂停");
                            mHasShowSplashDownloadActive = false;
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                            Logger.info(TAG, "onDownloadFailed:下载失败");

                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                            Logger.info(TAG, "onDownloadFinished:下载完成");
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                            Logger.info(TAG, "onInstalled:安装完成");
                        }
                    });
                }

                // Renders into the container added in showAdv, which is still attached because no
                // failure path ran.
                ad.showSplashView(mSplashContainer);


            }

            @Override
            public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError error) {

                String message = ULAdvToutiao.getAdError(error);
                Logger.error(TAG, "onSplashRenderFail:" + message);
                AdvTracker.getInstance().record(
                        AdvTracker.getInstance().buildMessage(TAG, "showAdv", "onSplashRenderFail", message, getArg())
                );

                removeSplashView();

                setShowState(false);
                AdvManager.onLoadAdvFailed(getObjectKey(), message);
                advSkip(getShowData(), message);
            }
        }, SPLASH_FETCH_TIME);


    }

    private void removeSplashView() {
        // The removal is posted to the main looper, so the view is detached on the UI thread
        // whichever thread called this.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                // Nulling the field makes a later call a no-op, so repeated failure callbacks
                // remove the container only once.
                if (mSplashContainer != null) {
                    ((ViewGroup) mSplashContainer.getParent()).removeView(mSplashContainer);
                    mSplashContainer = null;
                }
            }
        });
    }


    @Override
    public void closeAdv(JsonValue data) {

    }

    @Override
    protected void receiveSetVersion() {

    }

    @Override
    public void onInitModule() {

    }

    @Override
    public void onDisposeModule() {

    }

    @Override
    public String onJsonCall(String json) {
        return null;
    }

    @Override
    public String onStringCall(String param) {
        return null;
    }

    @Override
    public JsonObject onJsonObjectCall(JsonObject param) {
        return null;
    }

    @Override
    public void receiveMainClassInitState(boolean state) {
        // showAdv reads this flag, and only a successful init runs initAdv.
        initState = state;
        if(state)initAdv();
    }
}
