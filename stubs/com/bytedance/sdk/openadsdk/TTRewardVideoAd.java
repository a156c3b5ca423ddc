// Stand-in for the Pangle (CSJ) ad SDK com.bytedance.sdk.openadsdk: no network; answers on the main looper.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;

public class TTRewardVideoAd {
    private RewardAdInteractionListener listener;

    public interface RewardAdInteractionListener {
        void onAdShow();
        void onAdVideoBarClick();
        void onAdClose();
        void onVideoComplete();
        void onVideoError();
        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);
        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);
        void onSkippedVideo();
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /** 3: opens a landing page (4 would be an app download). */
    public int getInteractionType() {
        return 3;
    }

    public int getRewardVideoAdType() {
        return 0;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    /** Plays to the end: show, complete, reward, then the user closes it. */
    public void showRewardVideoAd(Activity activity) {
        TTAdSdk.post(() -> {
            listener.onAdShow();
            listener.onVideoComplete();
            // The reward amount of 0 and the reward name are fixed here, whereas the Pangle SDK
            // passes the values configured for the ad slot.
            listener.onRewardVerify(true, 0, "", 0, "");
            listener.onRewardArrived(true, 0, new Bundle());
            listener.onAdClose();
        });
    }
}
