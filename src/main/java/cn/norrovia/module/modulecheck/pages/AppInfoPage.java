/*
 * Shows one block of app facts, one per line: the package name, the version name with the code in
 * parentheses, the signature MD5 from LogHelper, the channel, app, game and project ids and the
 * SDK version from ULConfig, and the SDK and channel user ids.
 */
package cn.norrovia.module.modulecheck.pages;

import android.app.Activity;
import android.widget.LinearLayout;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.ULConfig;
import cn.norrovia.utils.LogHelper;
import cn.norrovia.utils.ULTool;
import cn.norrovia.utils.ULUserId;

/**
 * 应用信息: package, version, signature, channel and ids.
 */
public class AppInfoPage extends PageBase {

    @Override
    protected void addRows(Activity activity, LinearLayout page) {
        // All values are read once when the page is built, so a later change shows only after the
        // page is reopened.
        addText(activity, page,
                "包名:" + activity.getPackageName()
                        + "\n版本:" + ULTool.getVersionName(activity) + " (" + ULTool.getVersionCode(activity) + ")"
                        + "\n签名:" + LogHelper.getSignatureMd5(activity, "ad8abd3717a020e9944e1f0234b44d97")
                        + "\n渠道:" + ULConfig.getChannelId()
                        + "\nappId:" + ULConfig.getAppId()
                        + "\ngameId:" + ULConfig.getGameId()
                        + "\nprojectId:" + ULConfig.getProjectId()
                        + "\nsdkVersion:" + ULConfig.getSdkVersion()
                        + "\nSDK UID:" + ULUserId.get(activity)
                        + "\nCHANNEL UID:" + NorroViaManager.getChannelUid());
    }
}
