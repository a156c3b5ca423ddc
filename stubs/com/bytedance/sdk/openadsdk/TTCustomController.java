// Stand-in for the Pangle (CSJ) ad SDK com.bytedance.sdk.openadsdk: no network; answers on the main looper.
package com.bytedance.sdk.openadsdk;

public abstract class TTCustomController {
    public abstract boolean isCanUseLocation();
    public abstract boolean isCanUsePhoneState();
    public abstract boolean isCanUseWifiState();
    public abstract boolean alist();
    public abstract String getDevOaid();
    public abstract boolean isCanUseAndroidId();
    public abstract boolean isCanUseWriteExternal();
}
