// Stand-in for the Pangle (CSJ) ad SDK com.bytedance.sdk.openadsdk: no network; answers on the main looper.
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType {
    LOAD,
    PRELOAD
}
