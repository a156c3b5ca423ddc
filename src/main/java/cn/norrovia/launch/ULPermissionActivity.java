/*
 * Runs the first launch step: an optional hook-detection choice dialog, then a permission grant
 * through PermissionManager, then an optional runtime permission request, and finally the start of
 * ULLogoActivity. Each step calls the next, in the order onCreate, showHookDialog,
 * requestPermissions, startLogoActivity. EventBus events report the launch and the jump, and a
 * true result from the jump event means another module handled it, so the default start is
 * skipped. A launch carrying FLAG_ACTIVITY_BROUGHT_TO_FRONT only dispatches the launch event and
 * finishes. Runtime permission results are forwarded to the PermissionRequester held in a field.
 */
package cn.norrovia.launch;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;

import cn.norrovia.base.Logger;
import cn.norrovia.base.PermissionManager;
import cn.norrovia.base.callback.PermissionCallback;
import cn.norrovia.utils.ConfigStore;
import cn.norrovia.utils.DialogManager;
import cn.norrovia.utils.OrientationUtils;
import cn.norrovia.utils.PermissionRequester;
import cn.norrovia.utils.ULTool;

import framework.event.bus.EventBus;

/**
 * 入口模块，引导用户申请权限
 *
 */
public class ULPermissionActivity extends Activity {

    private static final String TAG = "ULPermissionActivity";

    // 权限工具类，负责动态权限申请
    private PermissionRequester permissionHelper;

    /**
     * The dialog appears only when the hook-module event reports handled and the hook_enabled
     * config, default true, is on; otherwise the permission step runs directly.
     */
    private void showHookDialog() {
        // 判断Hook模块是否存在
        if (!EventBus.getInstance().dispatch("eventHasHookModule",null)) {
            requestPermissions();
            return;
        }

        // 配置中未开启 hook 检测
        if(!ConfigStore.getInstance().getBoolean(this, "ul_mc_config","hook_enabled",true)) {
            requestPermissions();
            return;
        }

        // 开启Hook判断是否继续
        DialogManager.getInstance().showDialog(
                this,
                "开启了hook检测是否继续？",
                "否",
                "是",
                new DialogManager.DialogAction() {
                    // Both dialog actions report a hook status through the event bus, the first
                    // false and the second true, and then continue to the permission step.
                    @Override
                    public void onClick(View view) {
                        EventBus.getInstance().dispatch("eventOnHookEnabledStatusChanged",false);
                        requestPermissions();
                    }
                },
                new DialogManager.DialogAction() {
                    @Override
                    public void onClick(View view) {
                        EventBus.getInstance().dispatch("eventOnHookEnabledStatusChanged",true);
                        requestPermissions();
                    }
                }
        );
    }

    private void requestPermissions() {
        PermissionManager.getInstance().request(this, new PermissionCallback() {
            // Only onGranted continues the flow; the runtime request runs only when the config
            // value is 1, default 0, and otherwise the logo screen starts directly.
            @Override
            public void onGranted() {
                // 根据配置决定是否请求权限
                if (ULTool.getConfigInt("i_sdk_common_request_permission", 0) != 1) {
                    // 不显示权限弹窗
                    startLogoActivity();
                    return;
                }

                // 请求动态权限
                permissionHelper = PermissionRequester.create(ULPermissionActivity.this, new PermissionRequester.PermissionResultCallback() {
                    // acceptState is only logged; the logo screen starts whatever result it
                    // carries.
                    @Override
                    public void onFinish(String acceptState) {
                        Logger.debug(TAG, "onFinish:" + acceptState);

                        // 权限申请完成后启动Logo页面
                        startLogoActivity();
                    }
                });
                // The helper is stored in the field before start so onRequestPermissionsResult can
                // hand results to it.
                permissionHelper.start();
            }

            @Override
            public void onDenied() {
            }
        });
    }

    /**
     * 跳转到logo页面
     */
    private void startLogoActivity() {
        Class<?> logoActivityClass;

        try {
            logoActivityClass = Class.forName("cn.norrovia.launch.ULLogoActivity");
        } catch (ClassNotFoundException e) {
            // Without the logo class the launch ends here with no next screen.
            Logger.debug(TAG, "startLogoActivity:未找到logoActivity");
            finish();
            return;
        }

        // 触发事件，若事件未处理则执行默认跳转逻辑
        if (EventBus.getInstance().dispatch("eventOnPermissionActivityJump", new Object[]{this, logoActivityClass})) return;

        // Reached only when no handler claimed the jump event; when one did, this activity neither
        // starts the logo screen nor finishes here.
        Intent intent = new Intent();
        intent.setClass(this, logoActivityClass);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // 检查当前 Activity 是否应该被释放
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // The flag means the launch brought an existing task forward; this instance announces
            // itself and finishes without running the flow again.
            EventBus.getInstance().dispatch("eventOnPermissionActivityLaunch",this);
            finish();  // 如果是被带到前台启动的，则立即结束 Activity，防止创建新的实例
            return;
        }

        // 触发权限页启动事件
        EventBus.getInstance().dispatch("eventOnPermissionActivityLaunch",this);

        Logger.verbose(TAG, "onCreate :" + (savedInstanceState == null ? "null" : savedInstanceState.toString()));

        OrientationUtils.setOrientation(this, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // 隐藏系统栏
        ULTool.hideSystemUi(this);

        showHookDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 权限申请结果回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Logger.verbose(TAG, "requestCode = " + requestCode +
                "; permissions:" + permissions.length +
                "; grantResults:" + grantResults.length);

        // The helper is null until onGranted creates it, so results arriving earlier are only
        // logged.
        if (permissionHelper != null) permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();

        ULTool.hideSystemUi(this);
    }

    /**
     * 窗口焦点变化时再次隐藏系统栏
     * 保证无论是首次展示还是重新获得焦点，都维持沉浸式体验
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) return;

        ULTool.hideSystemUi(this);
    }
}
