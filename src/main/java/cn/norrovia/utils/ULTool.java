/*
 * Static helpers for an Android SDK, covering config lookups, integrity checks, UI helpers, JSON
 * coercion, weighted random picks, hashing, and device or network queries. Most config readers
 * call getMergedConfig, which lays the CopManager JSON over the ULConfig JSON; the typed getJson*
 * helpers then coerce each value and fall back to a default. passesChecks runs checkSignature,
 * checkPackageName, checkPackageManager and checkApplicationClass in that order. Each of those
 * checks counts as passed unless its numeric id is listed by hasRiskCheckCondition. Statistics
 * reach ULAccountTask once only: addUserDataItem and logCode buffer entries, and flushUserData or
 * sendUserData posts them, guarded by the shared static uploaded flag.
 */
package cn.norrovia.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import cn.norrovia.base.CopManager;
import cn.norrovia.base.Logger;
import cn.norrovia.base.NorroVia;
import cn.norrovia.base.ULConfig;
import cn.norrovia.module.sdk.ULAccountTask;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ULTool {
    private static final String TAG = "ULTool";
    /**
     * Timeouts in milliseconds, applied by sendGet to every URLConnection: 20 s to connect and 30
     * s to read. They are static and not final, so a change affects every later request.
     */
    private static int connectTimeout = 20000;
    private static int readTimeout = 30000;
    /**
     * checkApplicationClass compares ApplicationInfo.name with this value when risk condition 1 is
     * enabled.
     */
    public static final String APPLICATION_CLASS_NAME = "cn.norrovia.base.ULApplication";
    /**
     * checkPackageManager compares the runtime class of the PackageManager's mPM field with this
     * name, and any other class name counts as a failure.
     */
    public static final String PACKAGE_MANAGER_PROXY_CLASS_NAME = "android.content.pm.IPackageManager$Stub$Proxy";

    /**
     * Reads ApplicationInfo.className for this package. It returns an empty string on a null
     * context or when the package lookup throws NameNotFoundException.
     */
    public static String getApplicationClassName(Context context) {
        if (context == null) {
            return "";
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            return applicationInfo.className;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Same lookup as getApplicationClassName but returns the name field of ApplicationInfo.
     * checkApplicationClass compares this value with APPLICATION_CLASS_NAME.
     */
    public static String getApplicationName(Context context) {
        if (context == null) {
            return "";
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            return applicationInfo.name;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Reports the class of the live application context object rather than a manifest field, so it
     * names the Application instance actually running.
     */
    public static String getApplicationClassFullName(Context context) {
        if (context == null) {
            return "";
        }
        Context appContext = context.getApplicationContext();
        return appContext.getClass().getName();
    }

    /**
     * 通过反射ActivityThread创建应用的Context
     */
    public static Context createAppContext() {
        // Walks ActivityThread.currentActivityThread(), then mBoundApplication, then
        // AppBindData.info (a LoadedApk), and passes the thread and the LoadedApk to the hidden
        // static ContextImpl.createAppContext. This gives a Context without going through an
        // Application object. Any reflection failure, including hidden-API restrictions, is caught
        // and yields null, so callers must null-check.
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = activityThreadClass.getMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            Object activityThread = currentActivityThread.invoke(null);
            Field boundApplicationField = activityThreadClass.getDeclaredField("mBoundApplication");
            boundApplicationField.setAccessible(true);
            Object boundApplication = boundApplicationField.get(activityThread);
            Field infoField = Class.forName("android.app.ActivityThread$AppBindData").getDeclaredField("info");
            infoField.setAccessible(true);
            Object loadedApk = infoField.get(boundApplication);
            Method createAppContextMethod = Class.forName("android.app.ContextImpl")
                    .getDeclaredMethod("createAppContext", activityThreadClass, Class.forName("android.app.LoadedApk"));
            createAppContextMethod.setAccessible(true);
            return (Context) createAppContextMethod.invoke(null, activityThread, loadedApk);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 当前应用的 Application context（sdk 初始化后才有）
     */
    public static Context getCurrentApplicationContext() {
        // Returns whatever NorroVia currently holds, which can be null before SDK initialisation.
        return NorroVia.getApplication();
    }

    /**
     * 通过反射ActivityThread获取当前未暂停的Activity
     */
    public static Activity getCurrentValidActivity() {
        // Reads ActivityThread.mActivities, a HashMap before KitKat and an ArrayMap from KitKat
        // on. It returns the activity of the first record whose private paused field is false. If
        // several records are unpaused, the map's iteration order decides which one is returned.
        // Every reflection error is swallowed and gives null.
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map activities;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                activities = (HashMap) activitiesField.get(activityThread);
            } else {
                activities = (ArrayMap) activitiesField.get(activityThread);
            }
            // An empty record map means no activity exists yet, so there is nothing to inspect.
            if (activities.size() < 1) {
                return null;
            }
            for (Object record : activities.values()) {
                Class<?> recordClass = record.getClass();
                Field pausedField = recordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(record)) {
                    Field activityField = recordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    Activity activity = (Activity) activityField.get(record);
                    Logger.i(TAG, "currentValidActivity is :" + activity.getLocalClassName());
                    return activity;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Passes automatically unless risk condition 1 is configured. Otherwise the manifest
     * application name must equal APPLICATION_CLASS_NAME exactly, so an empty name from a failed
     * lookup fails.
     */
    public static boolean checkApplicationClass(Context context) {
        if (!hasRiskCheckCondition(1)) return true;
        String applicationName = getApplicationName(context);
        return TextUtils.equals(APPLICATION_CLASS_NAME, applicationName);
    }

    /**
     * Two gates run first: risk condition 0 must be enabled and the current channel must not be
     * excluded, and failing either gate counts as a pass. Only then is the mPM class name compared
     * with the binder proxy name, so any other object stored there fails, as does an empty name
     * from a failed lookup.
     */
    public static boolean checkPackageManager(Context context) {
        if (!hasRiskCheckCondition(0)) return true;
        if (!isChannelAllowed()) return true;
        String className = getPackageManagerClassName(context);
        return TextUtils.equals(PACKAGE_MANAGER_PROXY_CLASS_NAME, className);
    }

    /**
     * 获取不可用的渠道ID
     * @return 渠道ID列表
     */
    public static List<String> getExcludedChannels() {
        // Always returns a non-null list, which is empty when the key is absent or cannot be read
        // as an array. Non-string elements are added as their JSON text, so a numeric entry 5
        // becomes "5" and still matches a channel id of "5".
        List<String> channelIds = new ArrayList<>();
        String key = "a_sdk_common_invalid_package_manager_exclude_channels";
        JsonObject mergedConfig = getMergedConfig();
        JsonArray jsonArray = getJsonArray(mergedConfig, key, null);
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.size(); i++) {
                JsonValue jsonValue = jsonArray.get(i);
                String channelID = getStringValue(jsonValue, "");
                channelIds.add(channelID);
            }
        }
        return channelIds;
    }

    /**
     * 当前渠道是否可用
     * @return 可用为true, 反之为false
     */
    public static boolean isChannelAllowed() {
        // The channel id defaults to an empty string when it is missing, so a missing id is
        // blocked only if the excluded list contains an empty entry.
        String channelId = ULTool.getConfigString("cop_channel_id", "");
        List<String> excludedChannels = getExcludedChannels();
        if (excludedChannels != null) {
            boolean contains = excludedChannels.contains(channelId);
            boolean channelAllowed = !contains;
            return channelAllowed;
        }
        return true;

    }

    /**
     * Reads the private mPM field of the concrete PackageManager by reflection and returns the
     * class name of the object stored there. A null context, a missing or inaccessible field, or a
     * null field value throws inside the try. That leaves "", which checkPackageManager treats as
     * a mismatch.
     */
    public static String getPackageManagerClassName(Context context) {
        String pmClassName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            // 获取PackageManager中的mPM字段
            Field mPMField = packageManager.getClass().getDeclaredField("mPM");
            // 设置mPM字段可访问
            mPMField.setAccessible(true);
            // 获取mPM字段的值
            Object mPMInstance = mPMField.get(packageManager);
            // 获取mPM实例化的类名
            Class<?> mPMClass = mPMInstance.getClass();
            String mPMClassName = mPMClass.getName();
            pmClassName = mPMClassName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pmClassName;
    }

    /**
     * Posts a single message immediately, skipping the buffer, and then sets uploaded so that
     * later addUserDataItem and flushUserData calls do nothing. The first two array entries, 917
     * and "userData", are the same header that addUserDataItem puts at the front of its buffer.
     */
    public static void sendUserData(String message) {
        if (!uploaded) {
            ULAccountTask.postStatisticsData(new String[] {String.valueOf(917), "userData", message});
            uploaded = true;
        }
    }

    /**
     * Process-wide one-shot flag shared by sendUserData, addUserDataItem and flushUserData. Once
     * it is true, nothing more is buffered or posted for the life of the process.
     */
    public static boolean uploaded = false;
    /**
     * Creates the buffer on first use with the same two-entry header as sendUserData, then appends
     * msg. For example, logCode(3) followed by logCode(7) buffers ["917", "userData", "3", "7"]
     * for the next flush.
     */
    public static void addUserDataItem(String msg) {
        if (uploaded) return;
        if (pendingUserData == null) {
            pendingUserData = new ArrayList<>();
            pendingUserData.add(String.valueOf(917));
            pendingUserData.add("userData");
        }
        pendingUserData.add(msg);
    }

    /**
     * Converts the buffer to an array, posts it once and drops it. With nothing buffered, no
     * request is made and uploaded stays false, so a later flush can still send.
     */
    public static void flushUserData() {
        if (uploaded) return;
        if (pendingUserData == null) return;
        ULAccountTask.postStatisticsData(pendingUserData.toArray(new String[pendingUserData.size()]));
        uploaded = true;
        pendingUserData = null;
    }
    /**
     * Null until the first addUserDataItem call and again after a flush; otherwise it holds the
     * header plus every buffered message in call order.
     */
    static List<String> pendingUserData;

    /**
     * 是否需要做风控
     *
     * @param conditionText
     * @return true 需要做风控，false 不需要做风控
     */
    public static boolean hasRiskCheckCondition(int conditionText) {
        // Looks for conditionText in the merged-config array. Each element goes through
        // getIntValue, so both 2 and "2" match condition 2, and unparsable strings become -1. A
        // missing, empty or unreadable array disables every risk check, which makes each check*
        // method return true.
        String sdkAdvRiskUserCheckConditions = "a_sdk_adv_risk_user_check_conditions";
        JsonObject jConfig = getMergedConfig();
        JsonArray jsonArray = getJsonArray(jConfig, sdkAdvRiskUserCheckConditions, null);
        if (jsonArray == null || jsonArray.isEmpty()) {
            return false;
        }
        for (JsonValue jsonValue : jsonArray) {
            int conditionID = getIntValue(jsonValue, -1);
            if (conditionID == conditionText) {
                return true;
            }
        }
        return false;
    }

    /**
     * app label 指的是android:label的配置，该配置会出现在通知栏里
     *
     * @param context
     * @return
     */
    public synchronized static String getAppLabelName(Context context) {
        // Resolves the manifest label resource id and loads that string. It returns null when
        // anything throws, including a label given as a literal string, because labelRes is then 0
        // and getString(0) throws. The method is synchronized on the class, so concurrent callers
        // run one at a time.
        try {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Posts the toast to the UI thread so callers may use any thread. A null activity or a null or
     * empty message is silently ignored, and the toast is centred and short.
     */
    public static void showToast(final Activity context, final String msg) {
        if (context == null || msg == null || msg.isEmpty()) {
            return;
        }
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    /**
     * 显示带有标签提示信息，标签与提示内容以" : "分隔
     */
    public static void showLabeledToast(final Activity context, final String label, final String msg) {
        // Only msg is validated. A null label is concatenated as the text "null", so label null
        // and msg "ok" shows "null : ok".
        if (context == null || msg == null || msg.isEmpty()) {
            return;
        }
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String separator = " : ";
                String outputMsg = label + separator + msg;
                Toast toast = Toast.makeText(context, outputMsg, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    /**
     * 显示1个按钮的窗口
     *
     * @param activity
     * @param title
     * @param message
     * @param buttonText
     * @param listener
     */
    @Deprecated
    public static void showSingleButtonDialog(final Activity activity, final String title, final String message, final String buttonText, final DialogInterface.OnClickListener listener) {
        // Built on the UI thread with cancelable off and outside-touch cancel off, so the positive
        // button is the only way to close it and listener is the only exit path. A null activity
        // throws before anything is posted.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setCancelable(false);
                builder.setPositiveButton(buttonText, listener);
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });
    }

    /**
     * 显示2个按钮的窗口
     *
     * @param activity
     * @param title
     * @param message
     * @param positiveText
     * @param negativeText
     * @param positiveListener
     * @param negativeListener
     */
    @Deprecated
    public static void showTwoButtonDialog(final Activity activity, final String title, final String message, final String positiveText, final String negativeText, final DialogInterface.OnClickListener positiveListener, final DialogInterface.OnClickListener negativeListener) {
        // Uses the same non-dismissable setup as the single-button dialog, so the user must press
        // one of the two buttons, and each button fires its own listener.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(message);
                builder.setTitle(title);
                builder.setPositiveButton(positiveText, positiveListener);
                builder.setNegativeButton(negativeText, negativeListener);
                builder.setCancelable(false);
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });
    }

    /**
     * 复制内容到手机剪贴板
     */
    @Deprecated
    public static void copyToClipboard(final Context context, String label, String text) {
        // Stores a plain-text clip with the given label. A null context throws to the caller, and
        // openFilingsPage catches that case.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText(label, text);
        clipboard.setPrimaryClip(clipData);
    }

    /**
     * 生成游戏内渠道玩家唯一的KEY
     * 规则：
     * 采用MD5（毫秒时间_渠道ID_ANDROID_ID），取前16个字符，
     * 再与项目ID、渠道名、游戏ID进行拼接
     */
    public static String buildChannelKey(Context context, String channelID, String gameID) {
        // Starts as "default" so that any failure in the steps below leaves this fixed value
        // instead of throwing. Such failures include a null context or md5Utf8Hex returning null.
        String gameChannelPlayerKey = "default";
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            long timestamp = System.currentTimeMillis();
            String projectId = ULConfig.getProjectId();
            JsonObject jConfig = ULConfig.getConfigJson();
            String channelName = getJsonString(jConfig, "channel_name", "cmgc");
            // The hash input joins millisecond time, channel id and ANDROID_ID, such as
            // "t_42_abc". Because the time changes, every call produces a different key.
            String hash = timestamp + "_" + channelID + "_" + androidId;
            hash = md5Utf8Hex(hash);
            // Keeps the first 16 of the 32 lowercase hex characters returned by md5Utf8Hex.
            hash = hash.substring(0, 16);
            // The final shape is projectId_channelName_gameID_hash16, and channelName falls back
            // to its built-in default when channel_name is absent from ULConfig.
            gameChannelPlayerKey = projectId + "_" + channelName + "_" + gameID + "_" + hash;
        } catch (Exception e) {

        }
        return gameChannelPlayerKey;
    }

    /**
     * From API 17, getRealSize includes system decorations such as the navigation bar. Older
     * devices fall back to getSize, which excludes them, so the height can be smaller there.
     */
    public static int getRealScreenHeight(Activity context) {
        int realHeight = 0;
        // 获取屏幕展示实际高度
        Display display = context.getWindowManager().getDefaultDisplay();
        Point point = new Point();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(point);
        } else {
            display.getSize(point);
        }
        realHeight = point.y;
        return realHeight;
    }

    /**
     * Same API split as getRealScreenHeight, returning the x dimension, so older devices report
     * the width without decorations.
     */
    public static int getRealScreenWidth(Activity context) {
        int realWidth = 0;
        // 获取屏幕展示实际宽度
        Display display = context.getWindowManager().getDefaultDisplay();
        Point point = new Point();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(point);
        } else {
            display.getSize(point);
        }
        realWidth = point.x;
        return realWidth;
    }

    /**
     * 是否为横屏
     */
    public static boolean isLandscape(Activity activity) {
        // Reads the current resource configuration, so it reflects the orientation after the
        // latest configuration change delivered to the activity.
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * 获取状态栏的高度
     *
     * @param context
     * @return
     */
    public static int getStatusBarHeight(Context context) {
        // Looks up the framework dimen status_bar_height by name. If the identifier is not found,
        // getIdentifier returns 0 and getDimensionPixelSize throws, so the platform resource must
        // exist.
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel: 10dp at density 2.75 is 27.5,
     * plus 0.5 gives 28.
     */
    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    /**
     * Inverse of dip2px with the same rounding: 28px at density 2.75 is about 10.18, plus 0.5
     * truncates to 10.
     */
    public static int px2dip(Context context, float pxValue) {
        return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5F);
    }

    /**
     * scaledDensity includes the user's font scale, so the sp result changes with the system
     * text-size setting.
     */
    public static int px2sp(Context context, float pxValue) {
        return (int) (pxValue / context.getResources().getDisplayMetrics().scaledDensity + 0.5F);
    }

    /**
     * For example, 14sp with scaledDensity 3.0 is 42, plus 0.5 gives 42.5, which truncates to 42.
     */
    public static int sp2px(Context context, float spValue) {
        return (int) (spValue * context.getResources().getDisplayMetrics().scaledDensity + 0.5F);
    }

    /**
     * 读取raw资源中的图片并缩放到指定宽高
     */
    public static Bitmap createScaledBitmap(Activity activity, int width, int height, String name) {
        // Resolves the raw resource id by name through ResourceUtils and decodes it. It then
        // scales x and y independently to width by height, so the aspect ratio is not kept: a
        // 200x100 image scaled to 100x100 uses factors 0.5 and 1.0.
        InputStream rawStream = activity.getResources().openRawResource(ResourceUtils.getRawId(activity, name));
        Bitmap bitmap = BitmapFactory.decodeStream(rawStream);
        try {
            // The stream is closed right after decoding, and a close error is ignored because the
            // bitmap is already in memory.
            rawStream.close();
        } catch (IOException e) {
        }
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale((float) width / bitmapWidth, (float) height / bitmapHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
    }

    /**
     * 读取assets/logos下的图片，按铺满屏幕的比例缩放后设置到ImageView
     */
    public static void setLogoImage(Activity activity, ImageView view, String fileName) {
        // Loads assets/logos/fileName, scales it uniformly to cover the whole display and sets the
        // result on view. Any failure, such as a missing asset or a decode error, is swallowed and
        // leaves the view unchanged.
        AssetManager assets = activity.getAssets();
        try {
            InputStream logoStream = assets.open("logos/" + fileName);
            Bitmap bitmap = BitmapFactory.decodeStream(logoStream);
            logoStream.close();
            Matrix matrix = new Matrix();
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int heightPixels = metrics.heightPixels;
            int widthPixels = metrics.widthPixels;
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Both ratios are computed so the larger can be used. A 1000x500 logo on a 1080x2340
            // display gives 1.08 for width and 4.68 for height.
            float scale = (float) widthPixels / width;
            float heightScale = (float) heightPixels / height;
            // Keeps the larger ratio so both sides reach at least the display size; in the example
            // 4.68 wins and the width overflows and is cropped by the view.
            if (!(scale > heightScale)) {
                scale = heightScale;
            }
            matrix.postScale(scale, scale);
            view.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true));
        } catch (Exception e) {
        }
    }

    /**
     * ============================== 常用的一些数据转换和操作
     * ============================== 对某个数据对象进行操作，转换
     */
    public static JsonObject mergeJsonObjects(JsonObject master, JsonObject slave, boolean force) {
        // Merges master into slave in place and returns slave itself, not a copy. Keys missing
        // from slave are copied over, and nested objects present on both sides are merged
        // recursively. Other conflicts take master's value only when force is true. If either side
        // is null, the other is returned untouched, and two nulls give a new empty object.
        if (master == null && slave == null) {
            return new JsonObject();
        }
        if (master == null && slave != null) {
            return slave;
        }
        if (master != null && slave == null) {
            return master;
        }
        List<String> names = master.names();
        for (String name : names) {
            JsonValue value = master.get(name);
            JsonValue targetValue = slave.get(name);
            if (targetValue == null) {
                slave.set(name, value);
                continue;
            }
            // Recursion happens only when both values are objects; an object in master against a
            // scalar in slave is an ordinary conflict decided by force. With master {a:1,b:{c:2}},
            // slave {a:9,b:{d:3}} and force false, slave becomes {a:9,b:{d:3,c:2}}.
            if (value instanceof JsonObject && targetValue.isObject()) {
                mergeJsonObjects(value.asObject(), targetValue.asObject(), force);
                continue;
            }
            if (force) {
                slave.set(name, value);
            }
        }
        return slave;
    }

    /**
     * Shallow copy that turns every value into a string. Strings keep their text and other values
     * become their JSON text, so 5 becomes "5" and the object {"x":1} becomes a string holding
     * that text. Null input is returned as null.
     */
    public static JsonObject copyJsonObject(JsonObject jConfig) {
        if (jConfig == null) {
            return jConfig;
        }
        JsonObject copy = new JsonObject();
        for (JsonObject.Member member : jConfig) {
            String name = member.getName();
            JsonValue value = member.getValue();
            String stringValue = getStringValue(value, "");
            copy.set(name, stringValue);
        }
        return copy;
    }

    /**
     * 转型
     * 把一个数组转换成一个字符串列表
     *
     * @param jsonArray
     * @return
     */
    public static List<String> toStringList(JsonArray jsonArray) {
        // Null input stays null, while an empty array gives an empty list. Non-string elements
        // become their JSON text via getStringValue.
        if (jsonArray == null) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (JsonValue value : jsonArray) {
            String string = getStringValue(value, "");
            list.add(string);
        }
        return list;
    }

    public static Integer[] toIntegerArray(int[] array) {
        // Boxes each element in order; null input gives null and an empty array gives an empty
        // array.
        if(array == null) return null;
        final int len= array.length;
        Integer[] output=new Integer[len];
        for(int i=0;i<len;++i)
            output[i]=array[i];
        return output;
    }

    /**
     * Sums all lengths first, then Arrays.copyOf puts first at the head and each rest array is
     * copied in at a running offset. For example, [a] + [b,c] + [] gives [a,b,c]. A null first
     * array or a null element of rest throws NullPointerException.
     */
    public static String[] concatArrays(String[] first, String[]... rest) {
        int totalLength = first.length;
        for (String[] array : rest) {
            totalLength += array.length;
        }
        String[] result = Arrays.copyOf(first, totalLength);
        int offset = first.length;
        for (String[] array : rest) {
            System.arraycopy(array, 0, result, offset, array.length);
            offset += array.length;
        }
        return result;
    }

    /**
     * Replaces null entries with empty strings so every position in the statistics payload stays
     * filled: ("a", null) becomes ["a", ""]. Zero arguments return null rather than an empty
     * array, and a null varargs array is caught and also yields null.
     */
    public static String[] nonNullStrings(String... values) {
        String[] out = null;
        try {
            if (values.length == 0) {
                return null;
            }
            out = new String[values.length];
            for (int i = 0; i < values.length; i++) {
                String value = values[i];
                if(value == null) {
                    Logger.d(TAG, "数组元素中存在null，会导致大数据后台该条数据解析失败");
                    value = "";
                }
                out[i] = value;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out;
    }

    /**
     * Writes a throwable into jArray one line per element in the same layout as printStackTrace.
     * The order is the throwable's toString, then "\tat " frames, then the suppressed exceptions
     * and the cause chain via appendCauseChain. dejaVu is shared across the whole walk, so a
     * throwable reached a second time is printed once as a circular-reference marker instead of
     * recursing forever.
     */
    public static void appendStackTrace(JsonArray jArray, Throwable throwable) {
        if (throwable == null) return;

        // An identity set rather than an equals-based one, so distinct throwables that compare
        // equal are still printed separately and only the very same object is flagged as circular.
        Set<Throwable> dejaVu = Collections.newSetFromMap(new IdentityHashMap<Throwable, Boolean>());
        dejaVu.add(throwable);

        // append exception itself
        jArray.add(throwable.toString());
        // append exception stackTrace
        StackTraceElement[] trace = throwable.getStackTrace();
        for (StackTraceElement traceElement : trace) {
            jArray.add("\tat " + traceElement);
        }

        // append suppress traces
        Throwable[] suppressedExceptions = throwable.getSuppressed();
        for (Throwable suppressed : suppressedExceptions) {
            appendCauseChain(jArray, suppressed, trace, "Suppressed:", "\t", dejaVu);
        }

        // append cause traces
        Throwable ourCause = throwable.getCause();
        if (ourCause != null) {
            appendCauseChain(jArray, ourCause, trace, "Caused By:", "", dejaVu);
        }
    }

    private static void appendCauseChain(JsonArray jArray,
                                         Throwable cause,
                                         StackTraceElement[] causedTrace,
                                         String label,
                                         String indent,
                                         Set<Throwable> dejaVu) {
        if (cause == null) return;
        // A repeat visit adds only the marker line and stops recursing down that branch.
        if (dejaVu.contains(cause)) {
            jArray.add("\t[CIRCULAR REFERENCE:" + cause + "]");
        } else {
            // Marked before its frames and children are written, so a cycle back to it through a
            // suppressed or cause link is caught on the next visit.
            dejaVu.add(cause);

            StackTraceElement[] trace = cause.getStackTrace();
            // m is the last frame index, so the loop below writes every frame, and an empty trace
            // writes none.
            int m = trace.length - 1;
            jArray.add(indent + label + cause);


            // Print our stack trace
            for (int i = 0; i <= m; i++) {
                jArray.add(indent + "\tat " + trace[i]);
            }

            // Print suppressed exceptions, if any
            Throwable[] suppressed = cause.getSuppressed();
            // Suppressed exceptions add one more tab to the indent while causes keep the current
            // indent, so a cause's suppressed entries appear one level deeper than the cause line.
            for (Throwable t : suppressed) {
                appendCauseChain(jArray, t, trace, "Suppressed:", indent + "\t", dejaVu);
            }

            // Print cause, if any
            Throwable ourCause = cause.getCause();
            if (ourCause != null) {
                appendCauseChain(jArray, ourCause, trace, "Caused By:", indent, dejaVu);
            }
        }
    }

    /**
     * 获取内存是否超过最大内存的比例
     *
     * @param rate 比例
     * @return
     */
    public static boolean isMemoryUsageAbove(double rate) {
        // Compares (totalMemory - freeMemory) / maxMemory with rate. 150 MB used of a 256 MB
        // maximum is about 0.59, so rate 0.5 returns true and rate 0.6 returns false.
        double maxMemory = getMaxMemory();
        double usedMemory = getUsedMemory();
        double memoryUsage = usedMemory / maxMemory;
        return memoryUsage > rate;
    }

    /**
     * 获取虚拟机最大内存
     *
     * @return
     */
    public static long getMaxMemory() {
        // This is the heap ceiling the VM may grow to, and it is the denominator in
        // isMemoryUsageAbove.
        long maxM = Runtime.getRuntime().maxMemory();  //获取APP进程最大内存 Max memory
        return maxM;
    }

    public static long getUsedMemory() {
        long free = Runtime.getRuntime().freeMemory();     //获得空闲内存
        long total = Runtime.getRuntime().totalMemory();  //获取APP进程已分配的内存
        // Memory in use within the heap allocated so far. Room the heap could still grow into is
        // not counted.
        long usedMemory = total - free;
        return usedMemory;
    }

    /**
     * 获取手机型号
     *
     * @return
     */
    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    /**
     * 获取系统版本号 5.1 7.0 等
     *
     * @return
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }


    /**
     * First copies any configured filing id to the clipboard and shows it in a toast, then opens
     * the configured filing address with ACTION_VIEW. The address key falls back to a built-in
     * default. The clipboard step never affects the result.
     */
    public static boolean openFilingsPage(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String key = "s_sdk_common_app_filings_id";
        String filingsID = getConfigString(key, "");

        if (!TextUtils.isEmpty(filingsID)) {
            try {
                copyToClipboard(activity, filingsID, filingsID);
                showToast(activity, "备案号已复制:" + filingsID);
            } catch (Exception e) {
                Logger.d(TAG, "复制备案号失败:" + filingsID );
            }
        }
        key = "s_sdk_common_app_filings_address";
        String defaultVal = "https://beian.miit.gov.cn";
        String filingsAddress = getConfigString(key, defaultVal);
        // An explicitly empty address in config disables opening even though a default exists, and
        // the method returns false.
        if (TextUtils.isEmpty(filingsAddress)) {
            return false;
        }
        try {
            intent.setData(Uri.parse(filingsAddress));
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 调起浏览器打开链接
     *
     * @param context
     * @param url
     * @throws Exception
     */
    public static void openUrl(Context context, String url) throws Exception {
        // Nothing is caught here, so a null url or an ActivityNotFoundException, when nothing
        // handles ACTION_VIEW, reaches the caller through the declared throws Exception.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        context.startActivity(intent);
    }

    /**
     * 发送GET请求，返回响应内容，失败时返回已读取的内容或空串
     */
    public static String sendGet(String urlString) {
        // Reads the whole body as UTF-8 and joins lines without separators, so a body "a\nb"
        // returns "ab". A malformed URL or a failed connect returns "". A read failure part-way
        // returns the lines collected so far.
        String result = "";
        URL url;
        try {
            url = new URL(urlString);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            Logger.d(TAG, String.format("sendGet: url [%s] Is Not Exists!", urlString));
            return "";
        }
        URLConnection connection;
        try {
            connection = url.openConnection();
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            // getResponseCode sends the request and waits for the status line, so the connection
            // is already open when connect() runs. An IOException from either call lands in the
            // catch below and returns "".
            Logger.d(TAG, String.format("sendGet: Http Request Status Code is [%d]",
                    Integer.valueOf(((HttpURLConnection) connection).getResponseCode())));
            connection.connect();
        } catch (IOException e) {
            e.printStackTrace();
            Logger.d(TAG, "sendGet: Catch Exception!");
            return "";
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                result = result + line;
            }
        } catch (IOException e) {
            e.printStackTrace();
            Logger.d(TAG, "sendGet: Catch Exception BufferedReader Failed!");
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * getRandomWeightedIndex
     *
     * @param weights  传入权重
     * @param sameRate 非0时，随机范围取权重总和与sameRate中的较小值
     * @return 随机到的下标，没有时为null
     */
    public static Object getRandomWeightedIndex(Object[] weights, int sameRate) {
        // Sums the weights, draws an int in [0, total) and returns the first index whose running
        // sum exceeds the draw. With weights [20, 30, 50] and a draw of 35, the running sums are
        // 20 then 50, so index 1 is returned. Every element must be an Integer or the cast throws.
        int weightsRateSum = 0;
        for (int i = 0; i < weights.length; i++) {
                Integer weight = (Integer)weights[i];
            weightsRateSum += weight.intValue();
        }

        // A non-zero sameRate caps the draw range. With the same weights and sameRate 40, draws
        // fall in [0, 40), so only index 0 (draws 0..19) or index 1 (draws 20..39) can come back.
        if (sameRate != 0) {
            weightsRateSum = Math.min(weightsRateSum, sameRate);
        }

        int probability = (int) (Math.random() * weightsRateSum);

        int sum = 0;

        for (int i = 0; i < weights.length; i++) {
            Integer weight = (Integer)weights[i];
            sum += weight.intValue();
            if (sum > probability) {
                return i;
            }
        }

        // Reached when no running sum exceeds the draw, for example when the array is empty or all
        // weights are 0; the caller then gets null.
        return null;
    }

    /**
     * Uniform pick: Math.random() * size truncated gives an index from 0 to size - 1. Null or
     * empty lists return defaultStr. The chosen element must be a JSON string or asString throws.
     */
    public static String pickRandomString(JsonArray srcList, String defaultStr) {
        if (srcList == null) {
            return defaultStr;
        }
        int size = srcList.size();
        if (size < 1) {
            return defaultStr;
        }
        int idx = (int)(Math.random() * size);
        JsonValue jsonValue = srcList.get(idx);
        return jsonValue.asString();
    }

    /**
     * Weights apply only when rateList has exactly one entry per source and every rate is an
     * integer from 0 to 100, with all rates summing to exactly 100. Any other rateList, including
     * null, falls back to a uniform pick via pickRandomString.
     */
    public static String pickWeightedString(JsonArray srcList, JsonArray rateList, String defaultStr) {
        if(srcList == null) {
            return defaultStr;
        }

        if(rateList == null) {
            return pickRandomString(srcList, defaultStr);
        }

        int size = srcList.size();
        int rateSize = rateList.size();
        if (size < 1) {
            return defaultStr;
        }
        if (size == rateSize) {
            int sum = 0;
            {//check 看看是不是100的总和概率
                // In minimal-json, asInt throws UnsupportedOperationException for non-numbers and
                // NumberFormatException for non-integral numbers such as 12.5. Either case drops
                // back to a uniform pick.
                for (int i = 0; i < rateList.size(); ++i) {
                    int rate = 0;
                    try {
                        rate = rateList.get(i).asInt();
                    } catch (NumberFormatException | UnsupportedOperationException e) {
                        return pickRandomString(srcList, defaultStr);
                    }
                    if (rate < 0 || rate > 100) {
                        return pickRandomString(srcList, defaultStr);
                    }
                    sum += rate;
                }
                if (sum != 100) {
                    return pickRandomString(srcList, defaultStr);
                }
            }
            Random random = new Random();
            // The roll is 1..100 and element k owns the band (start, end]. Rates [30, 70] send
            // rolls 1..30 to the first element and 31..100 to the second. A rate of 0 gives an
            // empty band and is never chosen.
            int roll = random.nextInt(100) + 1; // 1~100
            int start = 0, end = 0;
            for (int k = 0; k < rateList.size(); ++k){
                int rate = rateList.get(k).asInt();
                end += rate;
                if (start < roll && roll <= end) {
                    return srcList.get(k).asString();
                }
                start += rate;
            }

        }
        // With a valid sum of 100 the loop above always returns, because the last end is 100, so
        // this line is reached only when the two list sizes differ.
        return pickRandomString(srcList, defaultStr);
    }

    /**
     * pickRandomSplit
     * 分割传入的字符，然后随机一个数，返回这个字符出来
     *
     * @param str
     * @param split
     * @return
     */
    public static String pickRandomSplit(String str, String split) {
        // split is treated as a regex by String.split, so separators such as "|" or "." need
        // escaping by the caller. With only one part the whole input is returned. Trailing empty
        // parts are dropped, so "a,b," split on "," chooses only between a and b.
        String[] parts = null;
        String ret = null;
        parts = str.split(split);
        int count = parts.length;
        if (count > 1) {
            int k = (int) (Math.random() * count);
            ret = parts[k];
        } else {
            ret = str;
        }
        return ret;
    }

    /**
     * pickWeightedSplit
     * 分割传入的字符，得出权重列和列，然后计算权重随机返回权重列上对应的值
     *
     * @param str
     * @param rateStr
     * @param split
     * @return
     */
    public static String pickWeightedSplit(String str,String rateStr,String split){
        // Applies the same rules as pickWeightedString to two strings split with the same regex.
        // With str "x,y" and rateStr "25,75", rolls 1..25 give x and rolls 26..100 give y.
        // Mismatched counts, non-integers, out-of-range rates or a sum other than 100 fall back to
        // pickRandomSplit.
        String[] parts = null;
        String ret = null;
        String[] rates = null;
        parts = str.split(split);
        rates = rateStr.split(split);
        // A single part is returned as it is, without looking at rateStr at all.
        if (parts.length > 1){ // > 1 代表有多个内容
            if(parts.length == rates.length) { //判断传来的每个内容 和 对应的权值 个数 是否匹配
                int sum = 0;
                {//check 看看是不是100的总和概率
                    for (int i = 0; i < rates.length; ++i) {
                        int rate = 0;
                        try {
                            // Integer.valueOf does not trim, so a rateStr of "25, 75" fails on "
                            // 75" and falls back to a uniform pick.
                            rate = Integer.valueOf(rates[i]);
                        } catch (NumberFormatException e) {
                            return pickRandomSplit(str, split);
                        }
                        if (rate < 0 || rate > 100) {
                            return pickRandomSplit(str, split);
                        }
                        sum += rate;
                    }
                    if (sum != 100) {
                        return pickRandomSplit(str, split);
                    }
                }
                Random random = new Random();
                int roll = random.nextInt(100) + 1; // 1~100
                int start = 0, end = 0;
                for (int k = 0; k < rates.length; ++k){
                    int rate = Integer.valueOf(rates[k]);
                    end += rate;
                    if (start < roll && roll <= end) {
                        ret = parts[k];
                        break;
                    }
                    start += rate;
                }

            } else {
                return pickRandomSplit(str, split); //个数不匹配时按平均概率随机返回
            }


        } else {
            ret = str;
        }
        return ret;
    }

    /**
     * 列表不为空时按权重随机取值，否则对config中key对应的字符串分割后随机取值
     */
    public static String pickWeightedOrSplit(JsonArray srcList, JsonArray rateList, String key, String defaultStr, String split) {
        // The fallback string comes from ULConfig only, not the merged config, and it is read even
        // when srcList is used. When that value is missing, pickRandomSplit receives "" and
        // returns "", not defaultStr.
        String configStr = getJsonString(ULConfig.getConfigJson(), key, "");
        if (srcList != null && srcList.size() != 0) {
            return pickWeightedString(srcList, rateList, defaultStr);
        }
        return pickRandomSplit(configStr, split);
    }

    public static boolean isNumeric(String str) {
        // Accepts an optional sign followed by one or more digits: "-12" and "+7" pass, while
        // "1.5", "" and " 3" fail. It does not check range, so a digit string too long for int
        // still passes.
        return Pattern.compile("^[-\\+]?[\\d]+$").matcher(str).matches();
    }

    /**
     * OR-ing with 0x100 forces three hex digits so substring(1,3) keeps two digits with any
     * leading zero. Byte 0x0A becomes 0x10A, then "10a", then "0a"; byte -1 masks to 0xFF, becomes
     * 0x1FF and gives "ff".
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte byt : bytes) {
            builder.append(Integer.toHexString(0x100 | byt & 0xFF).substring(1, 3));
        }
        return builder.toString();
    }

    /**
     * AES加密，返回去掉开头0的十六进制字符串
     */
    public static String aesEncryptHex(String content, String key) {
        // Cipher.getInstance("AES") uses the provider's default mode and padding. key.getBytes()
        // must be 16, 24 or 32 bytes long, or init throws and null is returned. Content and key
        // are both encoded with the platform default charset.
        byte[] bytes = content.getBytes();
        try {
            SecretKeySpec spec = new SecretKeySpec(key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, spec);
            String hex = bytesToHex(cipher.doFinal(bytes));
            // Leading zero hex digits are stripped, so a 32-character result starting "00" comes
            // back with 30 characters. aesDecryptHex pads it back before decoding.
            while (hex.startsWith("0")) {
                hex = hex.substring(1);
            }
            return hex;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * AES解密十六进制字符串，在前面补0到整块长度(32位)
     */
    public static String aesDecryptHex(String hex, String key) {
        // Left-pads with '0' until the length is a multiple of 32 hex characters (16 bytes, one
        // AES block), reversing the stripping in aesEncryptHex: a 30-character input becomes 32
        // characters.
        int length = hex.length();
        byte[] data;
        while (length % 32 != 0) {
            length++;
            hex = "0" + hex;
        }
        data = new byte[length / 2];
        int index = 0;
        // Each pair of hex digits becomes one byte, so "7f" becomes 127 and "ff" becomes -1 after
        // the byte cast.
        for (int i = 0; i < length; i += 2) {
            data[index] = (byte) Integer.parseInt(hex.substring(i, i + 2), 16);
            index++;
        }
        byte[] decrypted;
        try {
            SecretKeySpec spec = new SecretKeySpec(key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, spec);
            decrypted = cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
            decrypted = null;
        }
        if (decrypted == null) {
            return null;
        }
        // Decoded with the platform default charset, matching the getBytes() call in
        // aesEncryptHex.
        return new String(decrypted);
    }

    /**
     * XORs every UTF-8 byte with one key byte taken from the byte count: length % 127, with 0
     * replaced by 0x7f. "abc" has 3 bytes, so every byte is XOR-ed with 3. Applying the same XOR
     * to data of the same length restores the original bytes.
     */
    public static byte[] xorEncode(String text) {

        byte[] data = text.getBytes(Charset.forName("utf-8"));
        byte xor = (byte) (data.length % 127);
        xor = (xor == 0x00) ? 0x7f : xor;
        byte[] encode = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            encode[i] = (byte) (xor ^ data[i]);
        }
        return encode;
    }


    /**
     * Returns the literal "error!" for null data or an unknown algorithm name. A real digest is
     * always even-length lowercase hex, built with the same 0x100 trick as bytesToHex.
     */
    public static String digestHex(byte[] data, String digestType) {
        String result = "error!";
        if (data != null) {
            try {
                MessageDigest digest = MessageDigest.getInstance(digestType);
                if (digest != null) {
                    data = digest.digest(data);
                    StringBuilder hex = new StringBuilder();
                    for (byte byt : data) {
                        hex.append(Integer.toHexString(0x100 | byt & 0xFF).substring(1, 3));
                    }
                    result = hex.toString();
                }
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Numbers convert directly and numeric strings are parsed, so "2.5" gives 2.5. Booleans, JSON
     * null, objects and unparsable strings keep def.
     */
    public static double getDoubleValue(JsonValue jsonValue, double def) {
        double value = def;
        if (jsonValue == null) {
            return value;
        }
        if (jsonValue.isNumber()) {
            value = jsonValue.asDouble();
        } else if (jsonValue.isString()) {
            String tmp = jsonValue.asString();
            try {
                value = Double.parseDouble(tmp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Same coercion as getDoubleValue at float precision; a string that Float.parseFloat rejects
     * keeps def.
     */
    public static float getFloatValue(JsonValue jsonValue, float def) {
        float value = def;
        if (jsonValue == null) {
            return value;
        }
        if (jsonValue.isNumber()) {
            value = jsonValue.asFloat();
        } else if (jsonValue.isString()) {
            String tmp = jsonValue.asString();
            try {
                value = Float.parseFloat(tmp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * 将json字符串转换为key全部小写的JSONObject
     *
     * @param str
     * @return
     */
    public static JSONObject convertJsonObject(String str) {
        // Rebuilds the object with every key lower-cased, recursing into nested objects and
        // arrays. accumulate is used, so keys that collide after lower-casing are collected into
        // an array instead of overwriting: {"A":1,"a":2} becomes {"a":[1,2]}, in key iteration
        // order. Invalid JSON returns null.
        try {
            JSONObject newJSONObject = new JSONObject();
            JSONObject source = new JSONObject(str);

            for (Iterator iter = source.keys(); iter.hasNext(); ) {
                String key = (String) iter.next();
                Object val = source.get(key);
                // The value type is detected from the suffix of its runtime class name, which
                // matches the org.json JSONObject and JSONArray classes.
                String fieldTypeStr = val.getClass().toString();
                if (fieldTypeStr.endsWith("JSONObject")) {
                    val = convertJsonObject(val.toString());
                    key = key.toLowerCase();
                } else if (fieldTypeStr.endsWith("JSONArray")) {
                    JSONArray array = source.getJSONArray(key);
                    array = convertJsonArray(array);
                    newJSONObject.accumulate(key.toLowerCase(), array);
                    continue;
                }
                key = key.toLowerCase();
                newJSONObject.accumulate(key, val);
            }
            return newJSONObject;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Tries getJSONObject first and falls back to get for non-object elements. Nested objects go
     * through convertJsonObject, nested arrays recurse here, and scalars are copied unchanged. An
     * unexpected error returns the array filled so far.
     */
    private static JSONArray convertJsonArray(JSONArray srcList) {
        JSONArray newJsonArray = null;
        try {
            newJsonArray = new JSONArray();
            for (int i = 0, len = srcList.length(); i < len; i++) {
                Object element = null;
                try {
                    element = srcList.getJSONObject(i);
                } catch (JSONException ignored) {
                    element = srcList.get(i);
                }
                String className = element.getClass().toString();
                if (className.endsWith("JSONObject")) {
                    element = convertJsonObject(element.toString());
                } else if (className.endsWith("JSONArray")) {
                    element = convertJsonArray((JSONArray) element);
                }
                newJsonArray.put(element);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newJsonArray;
    }

    /**
     * Numbers use asInt and strings are parsed, so "12" gives 12, while "12.0", "abc", booleans
     * and objects keep def.
     */
    public static int getIntValue(JsonValue jsonValue, int def) {
        int ret = def;
        if (jsonValue == null) {
            return ret;
        }
        if (jsonValue.isNumber()) {
            ret = jsonValue.asInt();
        } else if (jsonValue.isString()) {
            String tmp = jsonValue.asString();
            try {
                ret = Integer.parseInt(tmp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Buffers the code as text for the next flushUserData. Once uploaded is true the call is
     * ignored.
     */
    public static void logCode(int code) {
        addUserDataItem(String.valueOf(code));
    }

    /**
     * Same coercion as getIntValue at long range, so "9000000000" parses to a long, while
     * unparsable strings and other types keep def.
     */
    public static long getLongValue(JsonValue jsonValue, long def) {
        long ret = def;
        if (jsonValue == null) {
            return ret;
        }
        if (jsonValue.isNumber()) {
            ret = jsonValue.asLong();
        } else if (jsonValue.isString()) {
            String tmp = jsonValue.asString();
            try {
                ret = Long.parseLong(tmp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Strings return their raw text and any other JSON value its serialized form: true gives
     * "true", JSON null gives "null" and an array gives "[1,2]". def is used only when the Java
     * reference is null.
     */
    public static String getStringValue(JsonValue jsonValue, String def) {
        String ret = def;
        if (jsonValue == null) {
            return ret;
        }
        if (jsonValue.isString()) {
            ret = jsonValue.asString();
        } else {
            ret = jsonValue.toString();
        }
        return ret;
    }

    /**
     * Strict: only a JSON boolean is read, so the string "true" keeps defaultValue, unlike
     * getJsonBoolean, which parses strings.
     */
    public static boolean getBooleanValue(JsonValue value, boolean defaultValue) {
        boolean result = defaultValue;
        if (value == null) {
            return defaultValue;
        }
        if (value.isBoolean()) {
            result = value.asBoolean();
        }
        return result;
    }

    /**
     * Accepts a real array or a string holding array JSON such as "[1,2]". A string that fails to
     * parse, and every other type, keeps def.
     */
    public static JsonArray getArrayValue(JsonValue value, JsonArray def) {
        JsonArray array = def;
        if (value == null) {
            return array;
        }

        if (value.isArray()) {
            array = value.asArray();
        } else if (value.isString()) {
            try {
                array = JsonArray.readFrom(value.asString());
            } catch (Exception e) {
            }
        }
        return array;
    }

    /**
     * Unlike getArrayValue and getJsonObject, a string holding object JSON is not parsed and keeps
     * def.
     */
    public static JsonObject getObjectValue(JsonValue value, JsonObject def) {
        JsonObject object = def;
        if (value == null) {
            return object;
        }

        if (value.isObject()) {
            object = value.asObject();
        }
        return object;
    }

    /**
     * Any failure, including a null context, is reported as notifications being disabled.
     */
    public static boolean areNotificationsEnabled(Context context) {
        boolean enabled = false;
        try {
            NotificationManagerCompat compat = NotificationManagerCompat.from(context);
            enabled = compat.areNotificationsEnabled();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enabled;
    }

    public static long getConfigLong(String key, long def) {
        // Each getConfig* call runs getMergedConfig again, so cop values are read fresh on every
        // lookup. A null merged config makes the getJson* helper return def.
        JsonObject configData = getMergedConfig();
        return getJsonLong(configData, key, def);
    }

    public static boolean getConfigBoolean(String key, boolean def) {
        JsonObject configData = getMergedConfig();
        return getJsonBoolean(configData, key, def);
    }

    public static int getConfigInt(String key, int def) {
        JsonObject configData = getMergedConfig();
        return getJsonInt(configData, key, def);
    }

    public static String getConfigString(String key, String def) {
        JsonObject configData = getMergedConfig();
        return getJsonString(configData, key, def);
    }

    public static JsonArray getConfigArray(String key, JsonArray def){
        JsonObject configData = getMergedConfig();
        return getJsonArray(configData, key, def);
    }

    public static JsonObject getConfigObject(String key, JsonObject def){
        JsonObject configData = getMergedConfig();
        return getJsonObject(configData, key, def);
    }

    /**
     * 从cop中获取bool配置，获取不到的情况，才返回config中的值
     *
     * @param idx
     * @param def
     * @return
     */
    public static boolean getBooleanByIdx(int idx, boolean def) {
        // A non-null cop string for idx wins. Only when it is null are the config keys in
        // CopManager.CONFIG_KEYS[idx] tried. The final string goes through Boolean.parseBoolean,
        // so anything other than case-insensitive "true" gives false rather than def.
        String stringValue = CopManager.getCopStringByIdx(idx);
        if (stringValue == null) {
            JsonObject configData = ULConfig.getConfigJson();
            // Out-of-range indices return def before CONFIG_KEYS is indexed, and a null key row
            // does the same.
            if (idx >= CopManager.CONFIG_KEYS.length || idx < 0) {
                return def;
            }
            String[] keys = CopManager.CONFIG_KEYS[idx];
            if (keys == null) {
                return def;
            }
            JsonValue value = null;
            // Stops at the first key present in config even if its value is not a string. That
            // value is then logged and ignored, and later keys are not consulted.
            for (int i = 0; i < keys.length; ++i) {
                String key = keys[i];
                value = configData.get(key);
                if (value != null) {
                    break;
                }
            }
            if (value != null) {
                if (value.isString()) {
                    stringValue = value.asString();
                } else {
                    Log.e("ULTool", "getCopStringByIdx: Cop Value Is Not String, Return null!");
                }
            }
        }
        if (stringValue == null) {
            return def;
        }
        return Boolean.parseBoolean(stringValue);
    }

    /**
     * Non-boolean values are parsed from their text, so "TRUE" gives true, but "1", 1 or "yes"
     * give false rather than def. def survives only when the object, the key or the value is
     * missing.
     */
    public static boolean getJsonBoolean(JsonObject configData, String key, boolean def) {
        boolean re = def;
        if (configData != null && key != null) {
            JsonValue value = configData.get(key);
            if (value != null) {
                if (value.isBoolean()) {
                    re = value.asBoolean();
                } else {
                    try {
                        re = Boolean.parseBoolean(value.isString() ? value.asString() : value.toString());
                    } catch (Exception e) {
                        // nothing
                    }
                }
            }
        }
        return re;
    }

    /**
     * 获取cop中的JsonObject（可为json字符串），cop中没有时取config中的
     *
     * @param key
     * @param def
     * @return
     */
    public static JsonObject getCopOrConfigObject(String key, JsonObject def) {
        // A cop entry is used when present, and a cop string is parsed as object JSON; if that
        // parse fails the result is def, with no fallback to config. A config value is used only
        // when cop has no entry, and it must already be a JSON object, because config strings are
        // not parsed here. Any non-object result is logged and returns def.
        JsonObject copConfig = CopManager.getCopJsonObject();
        JsonValue value = copConfig == null ? null : copConfig.get(key);
        if (value == null) value = ULConfig.getConfigJson().get(key);
        else {
            if (value.isString()) try {
                value = JsonObject.readFrom(value.asString());
            } catch (Exception e) {
                Log.e("ULTool", "getCopOrConfigObject: cop配置多参数格式异常");
                value = null;
            }
        }

        if (value == null) value = null;
        else if (value != null && !value.isObject()) {
            Log.e("ULTool", "getCopOrConfigString: p Value Is Not Object, Return default!");
            value = null;
        } else {
            value = value.asObject();
        }
        if (value == null) {
            return def;
        } else {
            return (JsonObject) value;
        }
    }

    /**
     * 获取cop中的String，cop中没有时取config中的
     *
     * @param key
     * @param def
     * @return
     */
    public static String getCopOrConfigString(String key, String def) {
        // A cop entry shadows config even when it is not a string, so a cop number under the key
        // returns def rather than the config's string value.
        String str;
        JsonObject copConfig = CopManager.getCopJsonObject();
        JsonValue value = copConfig == null ? null : copConfig.get(key);
        if (value == null) value = ULConfig.getConfigJson().get(key);
        if (value == null) str = null;
        else if (value.isString()) str = value.asString();
        else {
            Log.e("ULTool", "getCopOrConfigString: p Value Is Not String, Return default!");
            str = null;
        }
        return str == null ? def : str;
    }

    /**
     * Numbers go through asLong, where a fractional value such as 3.5 throws and keeps def.
     * Strings go through Long.parseLong. Booleans, objects and unparsable strings keep def.
     */
    public static long getJsonLong(JsonObject configData, String key, long def) {
        long re = def;
        if (configData != null && key != null) {
            JsonValue value = configData.get(key);
            if (value != null) {
                if (value.isNumber()) {
                    try {
                        re = value.asLong();
                    } catch (Exception e) {

                    }
                } else if (value.isString()) {
                    try {
                        re = Long.parseLong(value.asString());
                    } catch (Exception e) {
                        // nothing
                    }
                }
            }
        }
        return re;
    }

    /**
     * Numeric strings such as "0.25" are accepted, and an exception from either branch keeps def.
     */
    public static double getJsonDouble(JsonObject configData, String key, double def) {
        double value = def;
        if (configData != null && key != null) {
            JsonValue jsonValue = configData.get(key);
            if (jsonValue != null) {
                try {
                    if (jsonValue.isNumber()) {
                        value = jsonValue.asDouble();
                    } else if (jsonValue.isString()) {
                        String tmp = jsonValue.asString();
                        value = Double.parseDouble(tmp);
                    }
                } catch (Exception e) {

                }
            }
        }
        return value;
    }

    /**
     * Numbers convert with asFloat and numeric strings with Float.parseFloat. Other types and
     * unparsable strings keep def.
     */
    public static float getJsonFloat(JsonObject configData, String key, float def) {
        float value = def;
        if (configData != null && key != null) {
            JsonValue jsonValue = configData.get(key);
            if (jsonValue != null) {
                if (jsonValue.isNumber()) {
                    value = jsonValue.asFloat();
                } else if (jsonValue.isString()) {
                    try {
                        String tmp = jsonValue.asString();
                        value = Float.parseFloat(tmp);
                    } catch (Exception e) {

                    }
                }
            }
        }
        return value;
    }

    /**
     * 5 and "5" both give 5, while 5.5, "5.5" and values beyond int range keep def, because both
     * conversions throw and the exception is caught.
     */
    public static int getJsonInt(JsonObject configData, String key, int def) {
        int re = def;
        if (configData != null && key != null) {
            JsonValue value = configData.get(key);
            if (value != null) {
                if (value.isNumber()) {
                    try {
                        re = value.asInt();
                    } catch (Exception e) {
                        // nothing
                    }
                } else if (value.isString()) {
                    try {
                        re = Integer.parseInt(value.asString());
                    } catch (Exception e) {
                        // nothing
                    }
                }
            }
        }
        return re;
    }

    /**
     * getJsonInt传多少值返回多少值，
     * getJsonIntClamped是传多少值返回在取值范围中的值，
     * 主要用于音量、亮度这类固定值
     *
     * @param configData
     * @param key
     * @param min
     * @param max
     * @param def
     * @return
     */
    public static int getJsonIntClamped(JsonObject configData, String key, int min, int max, int def) {
        // Unlike getJsonInt there is no try/catch, so a string that is not an integer throws
        // NumberFormatException to the caller, and the caller must guarantee well-formed values.
        int re = def;
        if (configData != null && key != null) {
            JsonValue value = configData.get(key);
            if (value != null) {
                if (value.isNumber()) {
                    re = value.asInt();
                } else if (value.isString()) {
                    re = Integer.parseInt(value.asString());
                }
            }
        }

        // Clamps the result to [min, max]: with min 0 and max 100, 150 becomes 100 and -5 becomes
        // 0. def is clamped the same way, so an out-of-range default is also pulled into range.
        if (re < min) re = min;
        else if (re > max) re = max;
        return re;
    }

    /**
     * Accepts a real array or a string holding array JSON such as "[\"a\",\"b\"]", and an
     * unparsable string keeps def. hasRiskCheckCondition and getExcludedChannels read through
     * this, so config may store those arrays either way.
     */
    public static JsonArray getJsonArray(JsonObject configData, String key, JsonArray def) {
        JsonArray re = def;
        if (configData != null && key != null) {
            JsonValue value = configData.get(key);
            if (value != null) {
                if (value.isArray()) {
                    re = value.asArray();
                } else if (value.isString()) {
                    try {
                        re = JsonArray.readFrom(value.asString());
                    } catch (Exception e) {
                    }
                }
            }
        }
        return re;
    }

    /**
     * Accepts a real object or a string holding object JSON. Unparsable strings and other types
     * keep def.
     */
    public static JsonObject getJsonObject(JsonObject configData, String key, JsonObject def) {
        JsonObject re = def;
        if (configData != null && key != null) {
            JsonValue value = configData.get(key);
            if (value != null) {
                if (value.isObject()) {
                    re = value.asObject();
                } else if (value.isString()) {
                    try {
                        re = JsonObject.readFrom(value.asString());
                    } catch (Exception e) {
                    }
                }
            }
        }
        return re;
    }

    /**
     * Non-string values come back as JSON text: 3 becomes "3", true becomes "true", and a JSON
     * null becomes "null" rather than def.
     */
    public static String getJsonString(JsonObject configData, String key, String def) {
        String re = def;
        if (configData != null && key != null) {
            JsonValue jsonValue = configData.get(key);
            if (jsonValue != null) {
                if (jsonValue.isString()) re = jsonValue.asString();
                else re = jsonValue.toString();
            }
        }
        return re;
    }

    @Deprecated
    public static String getJsonStringOrToString(JsonObject configData, String key, String def) {
        // Calls toString on every type, so string values keep their JSON quotes: the string a
        // becomes "\"a\"". A null object or missing key throws NullPointerException inside the try
        // and leaves def.
        String re = def;
        try {
            re = configData.get(key).toString();
        } catch (Exception e) {
        }
        return re;

    }

    public static String getStringByIdx(int idx, String def) {
        // Same cop-then-config lookup as getBooleanByIdx, returning the string itself instead of
        // parsing it, and def when nothing usable is found.
        String stringValue = CopManager.getCopStringByIdx(idx);
        if (stringValue == null) {
            JsonObject configData = ULConfig.getConfigJson();
            if (idx >= CopManager.CONFIG_KEYS.length || idx < 0) {
                return def;
            }
            String[] keys = CopManager.CONFIG_KEYS[idx];
            if (keys == null) {
                return def;
            }
            JsonValue value = null;
            for (int i = 0; i < keys.length; ++i) {
                String key = keys[i];
                value = configData.get(key);
                if (value != null) {
                    break;
                }
            }
            if (value != null) {
                if (value.isString()) {
                    stringValue = value.asString();
                } else {
                    Log.e("ULTool", "getCopStringByIdx: Cop Value Is Not String, Return null!");
                }
            }
        }
        if (stringValue == null) {
            return def;
        }

        return stringValue;
    }

    public static String getExternalFilesPath(Context context) {
        // getExternalFilesDir can return null when external storage is unavailable. The resulting
        // exception is swallowed and the empty path is returned.
        String path = "";
        if (context == null) {
            return path;
        }
        try {
            path = context.getExternalFilesDir("").getAbsolutePath();
        } catch (Exception e) {

        }
        return path;
    }

    public static void hideSystemUi(final Activity activity) {
        if (activity == null) {
            return;
        }
        // View changes must happen on the UI thread, so the whole update is posted there, and
        // callers may use any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // The immersive sticky flags hide the status and navigation bars and let a
                    // swipe show them briefly. The LAYOUT_* flags let content draw beneath the
                    // bars so the layout does not jump when they appear.
                    int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            // Hide Status Bar
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            // Hide Navigation Bar
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            // Immersive sticky
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                    activity.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
                    // On API 30 and above the WindowInsetsController is also asked to hide the
                    // system bars, alongside the legacy visibility flags.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        View decorView = activity.getWindow().getDecorView();
                        if (decorView != null) {
                            final WindowInsetsController controller = decorView.getWindowInsetsController();
                            if (controller != null) {
                                controller.hide(WindowInsets.Type.systemBars());
                            }
                        }
                    }

                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    // API 11 to 18 have no immersive mode, so only the basic fullscreen and
                    // hide-navigation flags are set; below API 11 nothing is changed.
                    View decorView = activity.getWindow().getDecorView();
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                }
            }
        });

    }

    /**
     * 保持屏幕常亮
     */
    public static void keepScreenOn(Activity activity) {
        // Only the value 1, as a number or the string "1", enables the flag. The flag is never
        // cleared here, so once set it stays for the window's lifetime.
        int keepScreenOnFlag = ULTool.getConfigInt("i_sdk_keep_screen_on", 0);
        if (keepScreenOnFlag == 1) {
            Window win = activity.getWindow();
            win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * 合并config与cop配置，cop中的值覆盖config中的值
     *
     * @return
     */
    public static JsonObject getMergedConfig() {
        // Copies every cop member onto the config object with set, so cop values replace config
        // values key by key. The replacement is shallow: a cop object replaces the whole object
        // under the same key. The result is null only when both sources are null, and a null
        // config is replaced by a new object holding just the cop entries. set writes into the
        // object getConfigJson returned; no copy is made here.
        JsonObject copConfig = CopManager.getCopJsonObject();
        JsonObject config = ULConfig.getConfigJson();
        if (copConfig == null && config == null) return null;
        else if (config == null) config = new JsonObject();
        if (copConfig != null) {
            for (JsonObject.Member member : copConfig) {
                String name = member.getName();
                JsonValue value = member.getValue();
                try {
                    config.set(name, value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        return config;
    }

    public static boolean getOppoForceDownloadFlag() {
        // The rate is a percentage. (int)(Math.random() * 100) is 0..99, so rate 0 never gives
        // true, 30 gives true for draws 0..29 (about 30%), and 100 or more always gives true. The
        // configured value must be an integer string, or parseInt throws to the caller.
        String oppoDownloadRateStr = ULTool.getCopOrConfigString("s_sdk_adv_oppo_download_rate", "0");
        int oppoDownloadRate = Integer.parseInt(oppoDownloadRateStr);
        boolean downloadFlag = (int) (Math.random() * 100) < oppoDownloadRate;
        Log.d("packaging", "oppoDownloadRate is " + oppoDownloadRate + " return " + downloadFlag);
        return downloadFlag;
    }

    public static boolean getOppoForceLaunchAppFlag() {
        // Same percentage draw as getOppoForceDownloadFlag, driven by its own rate key.
        String oppoLaunchAppRateStr = ULTool.getCopOrConfigString("s_sdk_adv_oppo_launch_rate", "0");
        int oppoLaunchAppRate = Integer.parseInt(oppoLaunchAppRateStr);
        boolean launchAppFlag = (int) (Math.random() * 100) < oppoLaunchAppRate;
        Log.d("packaging", "oppoLaunchAppRate is " + oppoLaunchAppRate + " return " + launchAppFlag);
        return launchAppFlag;
    }

    public static String getOppoAppId() {
        // Reads only the cop JSON, not config, and returns "" when cop is null or the key is
        // missing.
        return ULTool.getJsonString(CopManager.getCopJsonObject(), "s_sdk_adv_oppo_attaches_appid", "");
    }

    public static String getOppoVideoId() {
        return ULTool.getJsonString(CopManager.getCopJsonObject(), "s_sdk_adv_oppo_attaches_videoid", "");
    }

    public static boolean fileExists(String fileName) {
        // Any exception from building the File or calling exists(), such as a null name, is
        // reported as the file not existing.
        try {
            File file = new File(fileName);
            if (!file.exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * 判断是否为模拟器
     *
     * @return
     */
    public static boolean isEmulator() {

        // 使用vm特有属性辅助检测，只有在引入IS_EMULATOR属性才能使用
        try {
            // First tries a static Build.IS_EMULATOR field by reflection. When that field is
            // missing or not a Boolean, the exception is only logged and the ABI check below
            // decides.
            Class buildCls = Class.forName("android.os.Build");
            Field field = buildCls.getDeclaredField("IS_EMULATOR");
            if ((Boolean) field.get(null)) return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 检测支持的CPU ABI信息，x86架构一般是模拟器的特征
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String[] abis = Build.SUPPORTED_ABIS;
            if (abis != null) {
                for (String abi : abis) {
                    // contains("x86") already matches x86_64, and any x86 or x64 entry anywhere in
                    // the supported list returns true, even if an ARM ABI is listed too.
                    if (abi != null && (abi.contains("x86") || abi.contains("x86_64") || abi.contains("x64"))) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public static String getApplicationLabel(Context context) {
        // Asks PackageManager for the label instead of resolving labelRes, so a literal string
        // label works here, whereas it makes getAppLabelName return null.
        String pkgName = context.getPackageName();
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }

    /**
     * 获取版本号
     *
     * @param context
     * @return
     */
    public static int getVersionCode(Context context) {
        // Returns 0 when the package lookup fails.
        int code = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            code = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * 获取版本名，获取不到时返回空串
     */
    public static String getVersionName(Context context) {
        // A null and an empty versionName both map to "", so callers need only an isEmpty check.
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            if (versionName != null && versionName.length() > 0) {
                return versionName;
            }
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 传入包名是否有默认启动Activity
     * 作为判断是否App存在
     *
     * @param context
     * @param packName
     * @return
     */
    public static boolean hasLaunchIntent(Context context, String packName) {
        // Uses the launch intent as the existence test, so an installed package without a launcher
        // entry still reports false.
        boolean hasIntent = false;
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(packName);
        if (intent != null) {
            hasIntent = true;
        }
        return hasIntent;
    }

    public static String getCountry(Context context) {
        // From API 24 the first locale of the user's list is used, and older versions use the
        // single locale field. An empty string is returned when there is no locale.
        Configuration configuration = context.getResources().getConfiguration();
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = configuration.getLocales().get(0);
        } else {
            locale = configuration.locale;
        }
        return locale != null ? locale.getCountry() : "";
    }

    /**
     * Same locale choice as getCountry but returns the language code, such as "en" or "zh".
     */
    public static String getLanguage(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = configuration.getLocales().get(0);
        } else {
            locale = configuration.locale;
        }
        return locale != null ? locale.getLanguage() : "";
    }

    public static String getGameLanguage(Context context) {
        String ret;
        String key = "s_sdk_common_game_language";
        String def = "zh-cn";
        JsonObject mergedConfig = getMergedConfig();
        // The configured language is used only when the system language is not one of the codes
        // mapped in the switch and is also empty.
        String configLanguage = ULTool.getJsonString(mergedConfig, key, def);
        String systemLanguage = getLanguage(context).toLowerCase();
        Logger.i(TAG, "systemLanguage:" + systemLanguage);
        String country = getCountry(context).toLowerCase();

        Logger.i(TAG, "country:" + country);

        // Maps the system language to a game code: en gives en-us, ja gives ja-jp, pt gives pt-br,
        // vi stays vi, ko gives ko-kr, and the legacy Java code in gives id.
        switch (systemLanguage) {
            case "en":
                ret = "en-us";
                break;

            case "zh":
                ret = "zh-cn";
                // Chinese defaults to zh-cn, and country hk, mo or tw switches it to zh-tw.
                if (country != null) {
                    switch (country) {
                        case "hk":
                        case "mo":
                        case "tw":
                            ret = "zh-tw";
                            break;
                        default:
                            break;

                    }
                }
                break;
            case "ja":
                ret = "ja-jp";
                break;
            case "pt":
                ret = "pt-br";
                break;
            case "vi":
                ret = "vi";
                break;
            case "in":
                ret = "id";
                break;
            case "ko":
                ret = "ko-kr";
                break;
            default:
                ret = configLanguage;
                if (!TextUtils.isEmpty(systemLanguage)) {
                    {
                        // Other languages combine language and lower-cased country: fr with FR
                        // gives fr-fr, and de with no country gives de.
                        if (!TextUtils.isEmpty(country)) {
                            ret = systemLanguage + "-" + country.toLowerCase();
                        } else {
                            ret = systemLanguage;
                        }
                    }
                }
                break;
        }

        return ret;
    }

    /**
     * Returns lowercase 32-character hex of the MD5 of the UTF-8 bytes. A byte below 0x10 gets an
     * explicit leading 0 so every byte contributes two characters. If MD5 or the encoding is
     * unavailable the result is null.
     */
    public static String md5Utf8Hex(String str) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            int i = b & 0xff;
            if (i < 0x10) hex.append("0");
            hex.append(Integer.toHexString(i));
        }
        return hex.toString();
    }

    /**
     * time is in milliseconds since the epoch, and it is formatted in SimpleDateFormat's default
     * locale and time zone.
     */
    public static String formatTimestamp(long time, String pattern) {
        Date date = new Date(time);
        return formatDate(date, pattern);
    }

    public static String formatDate(Date time, String pattern) {
        // A new SimpleDateFormat is created per call, so concurrent callers share no formatter
        // state. An invalid pattern throws IllegalArgumentException.
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        return dateFormat.format(time);
    }

    /**
     * Unlike md5Utf8Hex, this hashes bytes in the platform default charset, so non-ASCII input can
     * give a different digest. Any failure returns "" rather than null.
     */
    public static String md5Hex(String str, boolean upperCase) {
        try {
            // 生成一个MD5加密计算摘要
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(str.getBytes());
            byte[] digest = md.digest();
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                int unsignedVal = digest[i];
                // Adding 256 maps a negative byte into 0..255, so -1 becomes 255 and then "ff";
                // values under 16 get a leading 0.
                if (unsignedVal < 0) unsignedVal += 256;
                if (unsignedVal < 16) stringBuffer.append("0");
                stringBuffer.append(Integer.toHexString(unsignedVal));
            }
            if (upperCase) {
                return stringBuffer.toString().toUpperCase();
            }
            return stringBuffer.toString().toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 生成设备序列号
     *
     * @return 基于android_id的设备号
     */
    @Deprecated
    public static String generateDeviceId(Context context) {
        // Hashes ANDROID_ID followed by the current millisecond time, so each call returns a
        // different value.
        return md5Utf8Hex(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + System.currentTimeMillis());
    }

    /**
     * 获取配置中的有效签名
     *
     * @return 配置的有效签名
     */
    public static String getValidSignConfig() {
        // Empty when not configured, and checkSignature then passes.
        String s = getConfigString("s_sdk_common_valid_sign", "");
        return s;
    }

    public static String getConfiguredPackageName() {
        String key = "package_name";
        String def = "";
        // Read from the merged config. checkPackageName treats the empty default as a failure.
        String ret = getConfigString(key, def);
        return ret;
    }

    public static boolean checkPackageName(Context context) {
        // Unlike checkSignature, a missing package_name does not pass. When condition 4 is
        // enabled, the configured name must be non-empty and equal the package name reported by
        // PackageInfo.
        if (!hasRiskCheckCondition(4)) return true;
        String advPkgName = getPackageName(context);
        String configPkgName = getConfiguredPackageName();

        return !TextUtils.isEmpty(configPkgName) && TextUtils.equals(advPkgName, configPkgName);
    }

    public static String getPackageName(Context context) {
        try {
            // Reads the name back from PackageInfo and returns null when the lookup throws.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean checkSignature(Context context) {
        // Passes when risk condition 2 is off, when no valid signature is configured, or when the
        // configured value equals what LogHelper.getSignatureMd5 returns for this context.
        if (!hasRiskCheckCondition(2)) return true;
        String configSignature = getValidSignConfig();
        String apkSignature = LogHelper.getSignatureMd5(context, "ad8abd3717a020e9944e1f0234b44d97");


        if (TextUtils.isEmpty(configSignature) || TextUtils.equals(configSignature, apkSignature)) {
            return true;
        }

        return false;
    }

    /**
     * 是否未被篡改
     *
     * @param context
     * @return 签名、包名、PackageManager、Application类均校验通过且未被篡改时为true
     */
    public static boolean passesChecks(Context context) {
        // Short-circuits in a fixed order: signature, package name, package manager, then
        // application class. Once one check fails, the later checks and their config reads are
        // skipped. SystemHelper.isTampered is consulted last, and a true result fails the whole
        // check.
        boolean b = true;
        b = checkSignature(context);
        if (!b) return false;
        b = checkPackageName(context);
        if (!b) return false;
        b = checkPackageManager(context);
        if (!b) return false;
        b = checkApplicationClass(context);
        if (!b) return false;
        b = SystemHelper.isTampered();

        if (b) return false;
        return true;
    }

    public static String getCurrentProcessName(Context context) {
        // Matches this process's pid against the running-process list. It returns null when the
        // list is null or when no entry with this pid has a name.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcess = activityManager.getRunningAppProcesses();
        if (runningAppProcess == null) {
            return null;
        }

        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcess) {
            if (processInfo.pid == pid && processInfo.processName != null) {
                return processInfo.processName;
            }
        }
        return null;
    }

    /**
     * 当前活动网络是否已连接
     */
    public static boolean isNetworkConnected(Context context) {
        // Only the active network is checked, and it must report isConnected and also be in state
        // CONNECTED.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()
                    && activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否有已连接的WIFI或移动网络
     */
    public static boolean isNetworkAvailable(Context context) {
        // Scans every network, not just the active one, and counts only Wi-Fi or mobile networks
        // in state CONNECTED, so any other network type never makes it true.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo[] allNetworkInfo = connectivityManager.getAllNetworkInfo();
        if (allNetworkInfo != null) {
            for (int i = 0; i < allNetworkInfo.length; i++) {
                if (allNetworkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                    NetworkInfo info = allNetworkInfo[i];
                    if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                        return true;
                    }
                    if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
