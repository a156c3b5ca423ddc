/*
 * Static helpers shared by the statistics code. They cover app signing fingerprints, network and
 * package queries, a persisted user id, typed SharedPreferences wrappers, lenient JSON readers,
 * byte masking of upload payloads, and the hand-off of a new event to the write thread. The user
 * id depends on ULStatisticsOAID: it is the OAID only if that lookup finished before the first id
 * was created, and otherwise a random id is stored and kept. Apart from the cached userId field
 * the helpers hold no state. Most failures return a fallback such as "error!", "", null or the
 * caller's default instead of throwing.
 */
package cn.norrovia.statistics;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ULStatisticsTool {

    /**
     * Fallback returned by getSdkVersion when the reflective lookup is unavailable or fails.
     */
    public static final String SDK_VERSION = "1.1.7";

    /**
     * These are the type keys getSignInfo compares against, and the same string is passed to
     * MessageDigest.getInstance.
     */
    public static final String MD5 = "MD5";
    public static final String SHA1 = "SHA1";
    public static final String SHA256 = "SHA256";

    /**
     * Returns one lowercase hex fingerprint per signing certificate, in the order getSignatures
     * gives them. An unrecognised type yields "error!" for each certificate. Missing signatures
     * give an empty list, and an exception midway leaves the entries gathered so far.
     */
    protected static List<String> getSignInfo(Context context, String type) {
        List<String> signs = new ArrayList<>();
        try {
            Signature[] signatures = getSignatures(context);
            if (signatures == null) return signs;
            for (Signature signature : signatures) {
                String sign = "error!";
                if (MD5.equals(type)) {
                    sign = getSignatureString(signature, MD5);
                } else if (SHA1.equals(type)) {
                    sign = getSignatureString(signature, SHA1);
                } else if (SHA256.equals(type)) {
                    sign = getSignatureString(signature, SHA256);
                }
                signs.add(sign);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return signs;
    }

    private static Signature[] getSignatures(Context context) {
        try {
            @SuppressLint("PackageManagerGetSignatures")
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return packageInfo.signatures;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String getSignatureString(Signature sig, String type) {
        byte[] certBytes = sig.toByteArray();
        String fingerprint = "error!";
        try {
            // An algorithm name the platform does not provide throws NoSuchAlgorithmException, and
            // the method then returns "error!".
            MessageDigest digest = MessageDigest.getInstance(type);
            if (digest != null) {
                byte[] digestBytes = digest.digest(certBytes);
                StringBuilder sb = new StringBuilder();
                for (byte digestByte : digestBytes) {
                    // OR-ing in 0x100 forces three hex digits, so the last two are always a
                    // zero-padded byte. For example, 0x0A gives "10a" and then "0a", while 0xF3
                    // gives "1f3" and then "f3".
                    sb.append(Integer.toHexString((digestByte & 0xFF) | 0x100).substring(1, 3));
                }
                fingerprint = sb.toString();
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return fingerprint;
    }

    protected static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            // The network must report both the connected flag and the CONNECTED state. No active
            // network gives false.
            return info != null && info.isConnected() && info.getState() == NetworkInfo.State.CONNECTED;
        }
        return false;
    }


    protected static String getSdkVersion() {
        final String className = "cn.norrovia.base.ULConfig";
        final String methodName = "getSdkVersion";
        String version = SDK_VERSION;
        try {
            // The class is looked up at run time, so its absence, or the absence of the method,
            // silently leaves SDK_VERSION.
            Class clazz = Class.forName(className);
            Method method = clazz.getMethod(methodName);
            try {
                // For this no-argument static method the receiver argument is ignored. An access
                // or invocation failure also leaves SDK_VERSION.
                version = (String) method.invoke(clazz);
            } catch (IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            }
        } catch (ClassNotFoundException | NoSuchMethodException ignored) {
        }
        return version;
    }

    protected synchronized static String getAppName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // labelRes is 0 when the label is a plain string rather than a resource. In that case
            // getString throws and the method returns null.
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Process-wide cache of the id, filled by getUserId and never cleared here.
     */
    private static String userId;

    private static String getCombinedUserId() {
        String userId = ULStatisticsOAID.getOAID();
        if (TextUtils.isEmpty(userId)) {
            // The fallback id is a random UUID with its dashes stripped, leaving 32 hex
            // characters.
            userId = UUID.randomUUID().toString().replace("-", "");
        }
        return userId;
    }

    /**
     * The id is resolved in order: the memory cache, then the userId key in statistics_shared,
     * then a new OAID or random value that is written back. Once stored, the value is reused even
     * if an OAID becomes available later.
     */
    protected static String getUserId(Context context) {
        if (TextUtils.isEmpty(userId)) {
            userId = ULStatisticsTool.getSharedString(context, "statistics_shared", "userId", null);
        }
        if (TextUtils.isEmpty(userId)) {
            userId = getCombinedUserId();
            ULStatisticsTool.putSharedString(context, "statistics_shared", "userId", userId);
        }
        return userId;
    }

    /**
     * Every put helper here uses apply, which updates the in-memory preferences at once and writes
     * to disk asynchronously.
     */
    protected static void putSharedBoolean(Context context, String name, String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    protected static boolean getSharedBoolean(Context context, String name, String key, boolean def) {
        SharedPreferences preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, def);
    }

    protected static void putSharedInt(Context context, String name, String key, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    protected static int getSharedInt(Context context, String name, String key, int def) {
        SharedPreferences preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return preferences.getInt(key, def);
    }

    protected static void putSharedString(Context context, String name, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }

    protected static String getSharedString(Context context, String name, String key, String def) {
        SharedPreferences preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return preferences.getString(key, def);
    }

    protected static void putSharedLong(Context context, String name, String key, long value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        editor.apply();
    }

    protected static long getSharedLong(Context context, String name, String key, long def) {
        SharedPreferences preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return preferences.getLong(key, def);
    }

    protected static void putSharedFloat(Context context, String name, String key, float value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    protected static float getSharedFloat(Context context, String name, String key, float def) {
        SharedPreferences preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return preferences.getFloat(key, def);
    }

    /**
     * String sets in SharedPreferences need API 11, which the TargetApi marker declares.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected static void putSharedStringSet(Context context, String name, String key, Set<String> value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        editor.putStringSet(key, value);
        editor.apply();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected static Set<String> getSharedStringSet(Context context, String name, String key, Set<String> def) {
        SharedPreferences preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return preferences.getStringSet(key, def);
    }

    protected static void removeSharedPreferences(Context context, String name, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        editor.remove(key);
        editor.apply();
    }

    protected static void clearSharedPreferences(Context context, String name) {
        SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();
    }

    protected static boolean containsSharedPreferences(Context context, String name, String key) {
        SharedPreferences preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return preferences.contains(key);
    }

    protected static Map<String, ?> getAllSharedPreferences(Context context, String name) {
        SharedPreferences preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return preferences.getAll();
    }

    /**
     * Masks the UTF-8 bytes by XOR with a single key taken from the byte length: length % 127, or
     * 127 when that remainder is 0. For example, 200 bytes give key 73, and 254 bytes give
     * remainder 0 and so key 127. XOR-ing the output with the same key restores the input.
     */
    protected static byte[] encryptUpDataStr(String upDataStr) {
        byte[] oldByteArray = upDataStr.getBytes(Charset.forName("utf-8"));
        int length = oldByteArray.length;
        byte key = 0x7F;
        // The remainder is at most 126, so the cast to byte never wraps.
        byte lengthKey = (byte) (length % 0x7F);
        key = lengthKey != 0 ? lengthKey : key;
        byte[] newByteArray = new byte[oldByteArray.length];
        for (int i = 0; i < oldByteArray.length; i++) {
            newByteArray[i] = (byte) (oldByteArray[i] ^ key);
        }
        return newByteArray;
    }

    protected static void saveDataToDB(String[] postDataArray) {
        // The what value 1 and the postDataArray key match what the service's write handler reads
        // to assemble and store one event.
        Message prepareDataMsg = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putStringArray("postDataArray", postDataArray);
        prepareDataMsg.setData(bundle);
        prepareDataMsg.what = 1;
        ULStatisticsManager.getWriteHandler().sendMessage(prepareDataMsg);
    }

    /**
     * Accepts a JSON boolean or a string. A string other than "true" (any case) gives false, and
     * any other JSON type keeps defaultValue.
     */
    public static boolean asBoolean(JsonValue jsonValue, boolean defaultValue) {
        if (jsonValue == null) {
            return defaultValue;
        } else if (jsonValue.isBoolean()) {
            defaultValue = jsonValue.asBoolean();
        } else if (jsonValue.isString()) {
            try {
                defaultValue = Boolean.parseBoolean(jsonValue.asString());
            } catch (Exception ignore) {
            }
        }
        return defaultValue;
    }

    public static boolean GetJsonValBoolean(JsonObject jsonObj, String key, boolean def) {
        if (jsonObj == null) return def;
        return asBoolean(jsonObj.get(key), def);
    }

    /**
     * Any failure returns def. This includes a missing key, where get returns null, and a value
     * that is not a JSON string.
     */
    public static String GetJsonVal(JsonObject jsonObj, String key, String def) {
        try {
            return jsonObj.get(key).asString();
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * Tries the value as a JSON string first, such as "42", then as its JSON text, such as the
     * number 42. A missing key, 4.5 or "abc" all give def.
     */
    public static int GetJsonValInt(JsonObject jsonObj, String key, int def) {
        try {
            return Integer.parseInt(jsonObj.get(key).asString());
        } catch (Exception e) {
            try {
                return Integer.parseInt(jsonObj.get(key).toString());
            } catch (Exception ignored) {
                return def;
            }
        }
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String versionName = packageInfo.versionName;
            // A null or empty versionName becomes "", as does a failed package lookup below.
            return (null != versionName && versionName.length() > 0) ? versionName : "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getDeviceVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Returns the manifest's Application class name, which is null when no custom class is
     * declared. It returns "" when context is null or the package lookup fails.
     */
    public static String getApplicationNameNode(Context context) {
        if (context == null) {
            return "";
        }
        ApplicationInfo applicationInfo;
        try {
            PackageManager packageManager = context.getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            // 获取启动类名
            return applicationInfo.className;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }
}
