/*
 * Resolves resource ids by name and type in the app's own package using Resources.getIdentifier,
 * which returns 0 when nothing matches. Each public method fixes the resource type, and getLayout
 * is just another name for getLayoutId.
 */
package cn.norrovia.utils;

import android.content.Context;

/**
 * 按名字查找本包的资源 id，找不到为 0
 */
public class ResourceUtils {
    private static int find(Context context, String name, String type) {
        // getIdentifier searches by name on every call, so code that needs the same id often
        // should keep the result.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return find(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return find(context, name, "layout");
    }

    public static int getLayout(Context context, String name) {
        return getLayoutId(context, name);
    }

    public static int getDrawableId(Context context, String name) {
        return find(context, name, "drawable");
    }

    public static int getStringId(Context context, String name) {
        return find(context, name, "string");
    }

    public static int getArrayId(Context context, String name) {
        return find(context, name, "array");
    }

    public static int getRawId(Context context, String name) {
        return find(context, name, "raw");
    }
}
