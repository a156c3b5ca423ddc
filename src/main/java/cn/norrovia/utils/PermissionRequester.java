/*
 * Asks the user for dangerous permissions that the app declares in its manifest but does not yet
 * hold. start() collects these permissions. If none are found it reports at once with an empty
 * JSON object; otherwise it calls requestPermissions. The host Activity must forward its
 * onRequestPermissionsResult to this object, which turns the grant results into JSON and passes
 * them to the callback.
 */
package cn.norrovia.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;

import com.eclipsesource.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态权限申请：向系统申请清单中声明、尚未授予的危险权限
 */
public class PermissionRequester {
    private static final int REQUEST_CODE = 0x5501;

    private final Activity activity;
    private final PermissionResultCallback callback;

    public interface PermissionResultCallback {
        /** acceptState：各权限是否授予，JSON 文本 {权限名: 1/0} */
        void onFinish(String acceptState);
    }

    private PermissionRequester(Activity activity, PermissionResultCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public static PermissionRequester create(Activity activity, PermissionResultCallback callback) {
        return new PermissionRequester(activity, callback);
    }

    public void start() {
        List<String> missing = new ArrayList<>();
        PackageManager pm = activity.getPackageManager();
        try {
            // 6.0 以下安装时即已授予
            String[] requested = Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? null
                    : pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            for (String permission : requested == null ? new String[0] : requested) {
                // checkSelfPermission exists only from API 23. It is reached only when requested
                // is non-null, and the version check above guarantees that.
                if (isDangerous(pm, permission) && activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // When nothing needs asking, onFinish is called synchronously inside start() with "{}".
        if (missing.isEmpty()) {
            callback.onFinish(new JsonObject().toString());
            return;
        }
        activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    private static boolean isDangerous(PackageManager pm, String permission) {
        try {
            // Masks off the flag bits so only the base protection level is compared. A dangerous
            // permission that carries extra flags therefore still matches. A permission name the
            // system does not know counts as not dangerous.
            return (pm.getPermissionInfo(permission, 0).protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Ignores results for other request codes, so the host may forward every permission result
        // here.
        if (requestCode != REQUEST_CODE) return;
        JsonObject state = new JsonObject();
        // Stops at the shorter of the two arrays. An empty result, as returned for a cancelled
        // request, produces "{}".
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            state.add(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED ? 1 : 0);
        }
        callback.onFinish(state.toString());
    }
}
