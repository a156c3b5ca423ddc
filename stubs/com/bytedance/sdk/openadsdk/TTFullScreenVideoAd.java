// Stand-in for the Pangle (CSJ) ad SDK com.bytedance.sdk.openadsdk: no network; answers on the main looper.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTFullScreenVideoAd {
    private FullScreenVideoAdInteractionListener listener;

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();
        void onAdVideoBarClick();
        void onAdClose();
        void onVideoComplete();
        void onSkippedVideo();
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    /** 3: opens a landing page (4 would be an app download). */
    public int getInteractionType() {
        return 3;
    }

    public int getFullVideoAdType() {
        return 0;
    }

    /**
     * The listener is ignored here, whereas the Pangle SDK reports download progress to it for
     * app-download ads.
     */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    /** Plays to the end: show, complete, then the user closes it. */
    public void showFullScreenVideoAd(Activity activity) {
        TTAdSdk.post(() -> {
            listener.onAdShow();
            listener.onVideoComplete();
            listener.onAdClose();
        });
    }
}
