/*
 * Shows ULWebActivity's URL history as a single text block, one URL per line, added through
 * PageBase's addText.
 */
package cn.norrovia.module.modulecheck.pages;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.LinearLayout;

import cn.norrovia.base.ULWebActivity;

/**
 * 链接加载记录: the pages opened in ULWebActivity.
 */
public class LinkLoadPage extends PageBase {

    @Override
    protected void addRows(Activity activity, LinearLayout page) {
        // An empty history joins to an empty string.
        addText(activity, page, TextUtils.join("\n", ULWebActivity.getUrlHistory()));
    }
}
