/*
 * Displays a series of logo images from the assets logos folder, each fading in, then opens the
 * ULHealthActivity class and finishes. onCreate first initializes CopManager and resolves that
 * class by name, then either starts it at once when the skip config is 1 or runs showLogo. The
 * static logoIndex is shared by loadNextLogo and the animation listener: each finished animation
 * advances it and loads the next file, and the first failed load ends the sequence by setting
 * delayPassed and calling jumpToTarget. That jump only proceeds while the window has focus;
 * otherwise onWindowFocusChanged repeats it on the next focus gain.
 */
package cn.norrovia.launch;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import cn.norrovia.base.CopManager;
import cn.norrovia.base.Logger;
import cn.norrovia.base.ULConfig;
import cn.norrovia.utils.OrientationUtils;
import cn.norrovia.utils.ResourceUtils;
import cn.norrovia.utils.ULTool;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

/**
 * Logo 显示 Activity
 *
 */
public class ULLogoActivity extends Activity {
    // Logo 资源前缀
    private static String logoPrefix = "";
    // 用于显示 Logo 的 ImageView
    private ImageView logoView;
    // 当前显示的 Logo 索引
    private static int logoIndex;
    // 透明度动画，用于实现 Logo 渐显效果
    private AlphaAnimation fadeAnimation;
    // 目标 Activity 类（用于最终跳转）
    private static Class<?> targetClass;
    // 目标 Activity 的类名
    private static String targetClassName = "";
    // 资源管理器，用于加载 Asset 资源（例如 logo 图片）
    private AssetManager assets;
    // 标志位：表示动画已完成，等待跳转到目标 Activity
    private boolean delayPassed = false;

    /** 检查配置是否要求跳过 Logo 页面 */
    private boolean shouldSkipLogo() {
        // 读取配置项 i_sdk_skip_logo_activity（1 表示跳过, 默认 0, 不跳过）
        return ULTool.getConfigInt("i_sdk_skip_logo_activity", 0) == 1;
    }

    /**
     * 跳转并启动目标 Activity，通常在 Logo 动画结束或被跳过后调用
     */
    private void startGameActivity() {
        Intent intent = new Intent();
        // targetClass is static and only set by resolveTargetActivity, so that call must come
        // first.
        intent.setClass(this, targetClass);
        startActivity(intent);
        // 结束当前 Logo Activity
        finish();
    }

    /**
     * 通过反射加载下一步跳转的目标类（健康提示页）
     */
    public void resolveTargetActivity() {
        try {
            targetClassName = "cn.norrovia.launch.ULHealthActivity";
            // On failure the exception is only printed and targetClass keeps whatever value it had
            // before.
            targetClass = Class.forName(targetClassName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logo 浏览结束后统一跳转入口，仅在 Activity 获得焦点时执行
     */
    public void jumpToTarget() {
        // Returning here is not final: delayPassed is already true, so onWindowFocusChanged calls
        // this again once focus returns.
        if(!hasWindowFocus()) return;

        // Posting to the main looper runs the start after the current callback returns; any
        // exception from it is printed, not thrown.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.info("ULLogoActivity", "LogoActivity start game activity.");
                    startGameActivity();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 展示 Logo 全屏动画流程。
     * 依次加载 logo 图片并以渐显动画展示。
     */
    void showLogo(final Bundle savedInstanceState) {

        // With this prefix, logoIndex 1 gives the asset path logos/ul_logo1.png.
        logoPrefix = "ul_logo";

        // 设置全屏显示
        OrientationUtils.setOrientation(this, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ULTool.hideSystemUi(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // 设置布局
        setContentView(ResourceUtils.getLayoutId(this, "ul_logo_layout"));

        // 初始化 ImageView
        logoView = findViewById(ResourceUtils.getId(this, "ul_logo_image_view"));

        // 初始化资源管理器
        assets = getAssets();

        // 初始化第一张 Logo 索引
        logoIndex = 1;
        boolean isLoadSuccess = loadNextLogo();

        // 如果读取不到图片，直接进入下一页
        if (!isLoadSuccess) {
            // No first image at all skips every animation and goes straight to the jump.
            delayPassed = true;
            jumpToTarget();
            return;
        }

        // 创建渐显动画
        fadeAnimation = new AlphaAnimation(0.1f, 1.0f);
        // 设置动画时长
        fadeAnimation.setDuration(3300);
        // 启动动画
        logoView.startAnimation(fadeAnimation);

        // 动画监听器
        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
            // Each finished fade advances the index and reuses the same animation at 2000 ms, so
            // with logo1 and logo2 present and logo3 missing the screen lasts 3.3 s plus 2.0 s
            // before the jump.
            @Override
            public void onAnimationEnd(Animation animation) {
                // 更新索引
                logoIndex = logoIndex + 1;
                // 读取下一张图片
                boolean isLoadSuccess = loadNextLogo();
                if (!isLoadSuccess) {
                    delayPassed = true;
                    jumpToTarget();
                    return;
                }
                // 设置动画时长
                fadeAnimation.setDuration(2000);
                // 启动动画
                logoView.startAnimation(fadeAnimation);
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * 加载资产目录中的下一张 Logo 图片并展示
     * @return true 表示仍然存在可展示的图片，false 表示图片读取完毕或失败
     */
    public boolean loadNextLogo() {

        // 读取被排除的 logo 序号（以 "|" 分隔）
        String excludeStr = ULTool.getJsonString(ULConfig.getConfig(), "s_sdk_common_excluded_ul_logo_sequence", "0");
        // The config is split on a literal pipe; for example "2|4" excludes logos 2 and 4, and the
        // default "0" excludes none because indices start at 1.
        List<String> excludeLogoIndex = Arrays.asList(excludeStr.split("\\|"));

        // 循环跳过被排除的序号
        while (logoIndex <= 5 && excludeLogoIndex.contains(String.valueOf(logoIndex))) {
            // The bound of 5 only limits this skip loop; a file name is still built and tried for
            // whatever index it stops at, such as 6.
            logoIndex++;
        }

        String fileName = logoPrefix + String.valueOf(logoIndex) + ".png";

        // 加载图片并生成 Bitmap
        try {
            // A missing file throws here and the catch returns false, which is how the sequence
            // normally ends.
            InputStream logoStream = assets.open("logos/" + fileName);
            // decodeStream returns null for data it cannot decode, and the getWidth call below
            // then throws into the same catch.
            Bitmap bitmap = BitmapFactory.decodeStream(logoStream);
            logoStream.close();

            // 根据屏幕尺寸计算缩放比例
            float scale;
            int screenWidth, screenHeight, bitmapWidth, bitmapHeight;
            Matrix scaleMatrix = new Matrix();

            // 获取屏幕宽高
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            screenHeight = dm.heightPixels;
            screenWidth = dm.widthPixels;

            // 原图的宽高
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();

            // 计算缩放比例（取较大的比例，等比缩放铺满屏幕）
            float widthScale = (float) screenWidth / bitmapWidth;
            float heightScale = (float) screenHeight / bitmapHeight;
            // The larger ratio makes the image cover the screen in both directions: a 540x1280
            // bitmap on a 1080x1920 screen gives 2.0 and 1.5, so it is scaled by 2.0 to 1080x2560.
            scale = widthScale > heightScale ? widthScale : heightScale;

            scaleMatrix.postScale(scale, scale);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, scaleMatrix, true);

            // 将新 Bitmap 设置为 ImageView 的内容
            logoView.setImageBitmap(bitmap);

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Activity 创建回调
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 移除标题栏
        super.onCreate(savedInstanceState);

        // SDK初始化
        CopManager.init(this);

        // 获取目标 Activity
        resolveTargetActivity();
        // CopManager is initialized even on the skip path, and the target is resolved before this
        // check because startGameActivity needs targetClass.
        if (shouldSkipLogo()) { startGameActivity(); return; }

        showLogo(savedInstanceState);
    }

    /**
     * Activity 恢复回调
     */
    @Override
    protected void onResume() {
        super.onResume();
        ULTool.hideSystemUi(this);
    }

    /**
     * Activity 窗口焦点变化回调
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) return;

        ULTool.hideSystemUi(this);

        // 如果动画已经完成，尝试跳转到目标 Activity
        if (this.delayPassed) jumpToTarget();
    }
}
