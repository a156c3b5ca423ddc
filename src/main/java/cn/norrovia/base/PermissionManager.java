/*
 * Stores one agree-or-refuse answer under ul_permission/agreed and reconciles two askers.
 * requestPermissions is called at application start with no activity, and request is called by the
 * launcher screen. A startup request that finds no stored agreement is parked in pending. The
 * launcher's answer, whether from the stored flag or from the dialog, then settles the parked
 * callback first and the launcher's callback second.
 */
package cn.norrovia.base;

import android.app.Activity;
import android.view.View;

import cn.norrovia.base.callback.PermissionCallback;
import cn.norrovia.utils.ConfigStore;
import cn.norrovia.utils.DialogManager;

/**
 * 权限同意：启动页询问一次，同意后保存；应用启动时的请求等启动页的回答
 */
public class PermissionManager {
    private static final String FILE = "ul_permission";
    private static final String KEY = "agreed";
    private static final PermissionManager instance = new PermissionManager();

    // 应用启动时（还没有 Activity）的请求
    private PermissionCallback pending;

    public static PermissionManager getInstance() {
        return instance;
    }

    /** 应用启动时调用：已同意过则直接通过，否则等启动页的回答 */
    public void requestPermissions(PermissionCallback callback) {
        // Only a stored true passes at once. A stored refusal waits just like no answer, so the
        // launcher asks again.
        if (ConfigStore.getInstance().getBoolean(NorroVia.getApplication(), FILE, KEY, false)) {
            callback.onGranted();
        } else {
            pending = callback;
        }
    }

    /** 启动页询问用户 */
    public void request(final Activity activity, final PermissionCallback callback) {
        if (ConfigStore.getInstance().getBoolean(activity, FILE, KEY, false)) {
            // Already agreed: answers without a dialog, which also releases a startup request
            // waiting in pending.
            answer(activity, callback, true);
            return;
        }
        DialogManager.getInstance().showDialog(activity,
                "我们需要您同意《用户协议》和《隐私政策》，以及游戏所需的权限，才能继续游戏。",
                "不同意", "同意",
                new DialogManager.DialogAction() {
                    @Override
                    public void onClick(View view) {
                        answer(activity, callback, false);
                    }
                },
                new DialogManager.DialogAction() {
                    @Override
                    public void onClick(View view) {
                        answer(activity, callback, true);
                    }
                });
    }

    // 先回答应用启动时的请求，再回答启动页
    private void answer(Activity activity, PermissionCallback callback, boolean granted) {
        // Saved before any callback runs, so a callback that checks again already sees it. A
        // refusal is stored as false, which later calls treat like no answer.
        ConfigStore.getInstance().putBoolean(activity, FILE, KEY, granted);
        PermissionCallback startupCallback = pending;
        // Cleared before calling out, so a startup request made from inside a callback stays
        // pending instead of being wiped.
        pending = null;
        for (PermissionCallback cb : new PermissionCallback[]{startupCallback, callback}) {
            if (cb == null) continue;
            if (granted) cb.onGranted();
            else cb.onDenied();
        }
    }
}
