/*
 * Looks up a string resource by name in the app's own package. Returns defaultText when no such
 * resource exists, which is when the id is 0.
 */
package cn.norrovia.utils;

import android.content.Context;

/**
 * 取本包的字符串资源，没有时用给定的默认文字
 */
public class LocalizedStrings {
    public static String getString(Context context, String name, String defaultText) {
        int id = ResourceUtils.getStringId(context, name);
        return id == 0 ? defaultText : context.getString(id);
    }
}
