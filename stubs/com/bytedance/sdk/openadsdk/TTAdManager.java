// Stand-in for the Pangle (CSJ) ad SDK com.bytedance.sdk.openadsdk: no network; answers on the main looper.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    public String getSDKVersion() {
        // A fixed text here; Pangle returns its SDK version.
        return "stub";
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}
