/*
 * Opens and closes a full-screen module test overlay, using static state only. Each onBackPressed
 * call appends a key code to clickSequence and counts the press. On the eighth press, if it comes
 * within 2500 ms of the first and the sequence equals unlockCode, createLayout adds the overlay to
 * the activity. createLayout builds a close button, creates one test module per configured name by
 * reflection, and places each view in moduleViews inside a scroll view. A tap on the close button
 * runs removeLayout, which broadcasts a remove event, clears every container, detaches the
 * overlay, and resets the counters so the sequence can be entered again.
 */
package cn.norrovia.module.modulecheck;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cn.norrovia.base.ULConfig;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.Logger;
import cn.norrovia.utils.ULTool;
import cn.norrovia.utils.timer.scheduler.TaskCallback;
import cn.norrovia.utils.timer.scheduler.TaskScheduler;
import cn.norrovia.utils.timer.task.DelayedTask;
import cn.norrovia.utils.timer.task.Task;
import framework.event.bus.EventBus;

import java.util.ArrayList;
import java.util.Date;

public class MCULManager {
    private static final String TAG = "MCULManager";
    /**
     * Compared with the concatenation of every key code passed to onBackPressed since the last
     * reset.
     */
    private static final String unlockCode = "2425242524242525";
    private static int clickCount = 0;
    /**
     * Only indexes 1 and 8 are read, holding the times of the first and eighth press.
     */
    private static long[] clickTimes = new long[9];
    private static FrameLayout rootFrame;
    private static LinearLayout contentLayout;
    public static ScrollView scrollView;
    /**
     * Set true by a long press on the close button and back to false when a tap closes the
     * overlay.
     */
    public static boolean closeRequested = false;
    private static LinearLayout moduleContainer;
    private static Button closeButton;
    private static boolean layoutCreated = false;
    /**
     * Recreated on each createLayout; buildModuleList adds every view in it to moduleContainer.
     */
    public static ArrayList<View> moduleViews;
    private static StringBuilder clickSequence;
    public static Activity activity;

    static void closeLayout() {
        removeLayout();
    }

    private static void buildModuleList() {
        // 默认添加关闭按钮
        closeButton = ModuleLayoutCreator.createButton(activity, "关闭");
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        closeButton.setLayoutParams(params);
        closeButton.setAllCaps(false);
        contentLayout.addView(closeButton);
        // 创建默认布局模块
        new MCULDefaultLayout();
        // 通过反射创建模块
        for (String moduleName : ULConfig.getModuleNames()) {
            // A configured name such as "ULAdvToutiao" maps to the class MCULAdvToutiao in this
            // package; a name with no matching class is logged and skipped so the remaining
            // modules still load.
            String fullClassName = "cn.norrovia.module.modulecheck.MC" + moduleName;
            try {
                Class<?> moduleClass = Class.forName(fullClassName);
                moduleClass.getConstructor().newInstance();
            } catch (Exception e) {
                Logger.error(TAG, "未获取到测试模块中对应的:" + fullClassName + "模块!");
            }
        }
        for (int i = 0; i < moduleViews.size(); i++) {
            moduleContainer.addView(moduleViews.get(i));
        }
        bindCloseButton();
    }

    // 统计按键次数，第 8 次时序列正确且在时限内则打开测试界面
    private static void countClick() {
        // 第一次重置时间
        clickTimes[0] = 0;
        // Example: the first press records its time; if the eighth comes 2300 ms later with a
        // matching sequence, the overlay opens, but at 2600 ms, or with a wrong sequence, the
        // count and sequence reset.
        clickCount++;
        if (clickCount == 1) {
            clickTimes[1] = System.currentTimeMillis();
            Logger.info(TAG, "clickListener1: 测试界面开始触发");
        }
        if (clickCount == 8) {
            clickTimes[8] = System.currentTimeMillis();
            Logger.info(TAG, "clickListener10: 测试界面触发时长:" + (clickTimes[8] - clickTimes[1]));
            // 2500 毫秒的时间差
            if ((clickTimes[8] - clickTimes[1] <= 2500) && unlockCode.equals(clickSequence.toString())) {
                if (!layoutCreated) {
                    createLayout();
                }
            } else {
                Logger.info(TAG, "handleMessage10: 测试界面触发无效");
                clickCount = 0;
                clickSequence = null;
            }
        }
        // Once the overlay exists, extra presses only log; otherwise they start the count over.
        if (clickCount > 8) {
            if (layoutCreated) {
                Logger.info(TAG, "handleMessage默认: 测试界面已存在后续触发无效");
            } else {
                clickCount = 0;
                clickSequence = null;
            }
        }
        // 5 秒内没有新的按键则重置计数
        TaskScheduler.getInstance().cancel("reset");
        DelayedTask resetTask = new DelayedTask("reset",
                new Date(System.currentTimeMillis() + 5000),
                new TaskCallback() {
                    @Override
                    public void onExecute(Task task) {
                        // The timer leaves the count alone while the overlay is open.
                        if (!layoutCreated) {
                            clickCount = 0;
                            clickSequence = null;
                        }
                    }
                });

        TaskScheduler.getInstance().schedule(resetTask);
    }

    public static void createLayout() {
        if (layoutCreated) {
            Logger.warn(TAG, "createModuleCommonLayout: 请勿重复创建布局");
            return;
        }
        // Set before building, so any call made while building returns at the guard above.
        layoutCreated = true;
        // 初始化模块视图
        moduleViews = new ArrayList<>();
        // The activity is fetched again on every open and shared with the modules through the
        // public field.
        activity = NorroViaManager.getActivity();
        Logger.info(TAG, "createModuleCommonLayout: 创建测试模块的父布局.");
        rootFrame = ModuleLayoutCreator.createBlackFrameLayout(activity);
        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        contentLayout = ModuleLayoutCreator.createBlackVerticalLayout(activity);
        scrollView = ModuleLayoutCreator.createBlackScrollView(activity);
        moduleContainer = ModuleLayoutCreator.createBlackLinearLayout(activity);

        // Needs contentLayout, moduleContainer and activity already created, because it adds views
        // into them.
        buildModuleList();

        contentLayout.addView(scrollView);
        scrollView.addView(moduleContainer);
        rootFrame.addView(contentLayout);
        // Overlays the existing content with a full-size frame; removeLayout later detaches it
        // through its parent.
        activity.addContentView(rootFrame, rootParams);
    }

    public static FrameLayout getContainer() {
        return rootFrame;
    }

    private static void bindCloseButton() {
        // A tap closes the overlay; a long press only shows a hint and sets closeRequested.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MCULManager.closeLayout();
                MCULManager.closeRequested = false;
            }
        });
        closeButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ULTool.showToast(NorroViaManager.getActivity(), "单击关闭该页面");
                MCULManager.closeRequested = true;
                return true;
            }
        });
    }

    private static void removeLayout() {
        Logger.info(TAG, "removeView: 清除view");
        // State is reset first, so the key sequence can open the overlay again afterwards.
        layoutCreated = false;
        clickCount = 0;
        clickSequence = null;

        // Modules listening on this event release themselves; its handlers are then dropped so the
        // next open can register new ones.
        EventBus.getInstance().dispatch("eventModuleCheckRemoveView", null);
        EventBus.getInstance().handlers.remove("eventModuleCheckRemoveView");

        if (moduleContainer != null) {
            if (moduleViews.size() > 0) {
                for (int i = 0; i < moduleViews.size(); i++) {
                    moduleContainer.removeView(moduleViews.get(i));
                }
            }
            moduleContainer.removeAllViews();
            moduleContainer.removeAllViewsInLayout();
        }
        if (scrollView != null) {
            scrollView.removeView(moduleContainer);
            scrollView.removeAllViews();
            scrollView.removeAllViewsInLayout();
        }

        if (contentLayout != null) {
            contentLayout.removeView(closeButton);
            contentLayout.removeView(scrollView);
            contentLayout.removeAllViews();
            contentLayout.removeAllViewsInLayout();
        }
        if (rootFrame != null) {
            rootFrame.removeView(scrollView);
            rootFrame.removeAllViews();
            rootFrame.removeAllViewsInLayout();
            // The frame's parent is the view that addContentView put it in; rootFrame is then
            // nulled, so a second removeLayout skips this block.
            ViewGroup parentView = (ViewGroup) rootFrame.getParent();
            parentView.removeView(rootFrame);
            rootFrame = null;
        }
    }

    public static void onBackPressed(String keyCode) {
        try {
            Logger.info(TAG, "onBackPressed: 管理类中的onBackPressed方法被触发。");
            // Resets set the sequence to null, so it is recreated on the next press.
            if (clickSequence == null) {
                clickSequence = new StringBuilder();
            }
            clickSequence.append(keyCode);
            Logger.info(TAG, "onBackPressed: 摩斯密码" + clickSequence);
            countClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
