/*
 * Computes a hex MD5 digest of the app's first signing certificate through ULTool.digestHex. init
 * stores a Context that getSignatureMd5 falls back to when it is passed null.
 */
package cn.norrovia.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 日志处理类：应用签名的 MD5（用于 cop 请求和签名校验）
 */
public class LogHelper {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx;
    }

    /**
     * 应用第一个签名的 MD5（小写十六进制）；取不到时为空串。key 原样保留，不在此解析。
     */
    public static String getSignatureMd5(Context ctx, String key) {
        try {
            // If both ctx and the stored context are null, the resulting NullPointerException is
            // caught and the result is an empty string.
            Context c = ctx != null ? ctx : context;
            PackageInfo info = c.getPackageManager().getPackageInfo(c.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) return "";
            // Only the first signature is used, so an app signed with several certificates is
            // identified by that first one alone.
            return ULTool.digestHex(info.signatures[0].toByteArray(), "MD5");
        } catch (Exception e) {
            return "";
        }
    }
}
