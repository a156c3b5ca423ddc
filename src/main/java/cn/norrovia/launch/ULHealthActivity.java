/*
 * Shows a full-screen notice with author info and an optional filing number from config, then
 * after three seconds opens ULSplashActivity and finishes itself. When the skip config is 1, which
 * is its default, onCreate jumps at once and builds no UI. The jump needs both the elapsed delay
 * and window focus: the timer sets delayElapsed and jumps only if focused, and otherwise
 * onWindowFocusChanged makes the jump when focus comes back.
 */
package cn.norrovia.launch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.norrovia.utils.ResourceUtils;
import cn.norrovia.utils.ULTool;

/**
 * 健康游戏提示页面
 *
 */
public class ULHealthActivity extends Activity {

    // 日志标签
    private static final String TAG = ULHealthActivity.class.getSimpleName();

    // 标记是否已延迟完成
    private boolean delayElapsed = false;

    /**
     * 检查是否启用了跳过机制
     *
     * @return  <code>true</code> 表示跳过此活动；
     *          <code>false</code> 表示执行正常流程
     */
    private boolean isSkipEnabled() {
        // 获取配置项（默认值为 1）
        return ULTool.getConfigInt("i_sdk_skip_health_activity", 1) == 1;
    }

    /**
     * 跳转到闪屏页面
     */
    private void jumpToSplash() {

        // The splash class is looked up by name at runtime; if it is missing the stack trace is
        // printed and this screen stays open without finishing.
        final String splashClassName = "cn.norrovia.launch.ULSplashActivity";
        Class<?> splashClass;

        try {
            splashClass = Class.forName(splashClassName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return;
        }

        Intent intent = new Intent();
        intent.setClass(this, splashClass);

        // With CLEAR_TOP, if a splash instance is already in the task, the activities above it are
        // cleared rather than a new one being stacked on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);
        finish();
    }

    /**
     * 启动定时器，延迟 3 秒后执行跳转
     * 若窗口仍未获得焦点，则等待焦点回来后再跳转
     */
    private void scheduleJump() {

        Handler handler = new Handler();
        Runnable task = new Runnable() {
            public void run() {
                // Set before the focus check so that, if focus is missing now, the next focus gain
                // still performs the jump.
                delayElapsed = true;
                if (!hasWindowFocus()) return;
                jumpToSplash();
            }
        };
        handler.postDelayed(task, 3000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before the content view is set, which Android enforces with an exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // 检查是否启用跳过机制
        if (isSkipEnabled()) {
            // 立即跳转到闪屏页面并结束当前 Activity
            jumpToSplash();
            return;
        }

        setContentView(ResourceUtils.getLayoutId(this, "ul_activity_health_layout"));

        // 隐藏系统栏，并设置全屏标志
        ULTool.hideSystemUi(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // 从配置中获取作者信息并显示
        String authorInfo = ULTool.getConfigString("s_sdk_common_author_info", "");
        TextView authorTextView = findViewById(ResourceUtils.getId(this, "ul_tv_author_info"));
        authorTextView.setText(authorInfo);

        // 读取并显示备案号，同时添加下划线
        String appFilingsId = ULTool.getConfigString("s_sdk_common_app_filings_id", "");
        // Without a filing number the filing view is left as the layout defines it and gets no
        // click handler.
        if (!TextUtils.isEmpty(appFilingsId)) {
            TextView filingsTextView = findViewById(ResourceUtils.getId(this, "ul_tv_app_filings_id"));
            filingsTextView.setText("备案号:" + appFilingsId);
            filingsTextView.setPaintFlags(filingsTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            filingsTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ULTool.openFilingsPage(ULHealthActivity.this);
                }
            });
        }

        // 启动定时器，3 秒后执行跳转
        scheduleJump();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 隐藏系统栏
        ULTool.hideSystemUi(this);
    }

    /**
     * 当窗口获得或失去焦点时调用
     * 获得焦点后隐藏系统栏，并在延迟已完成时执行跳转
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Losing focus does nothing here; delayElapsed is kept, so a later focus gain can still
        // jump.
        if (!hasFocus) return;

        ULTool.hideSystemUi(this);

        // 如果延迟时间已过，则跳转到闪屏页面
        if (delayElapsed) {
            jumpToSplash();
        }
    }
}
