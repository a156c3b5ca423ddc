package cn.norrovia.module.modulecheck.pages;

import android.app.Activity;
import android.widget.LinearLayout;

import cn.norrovia.statistics.ULStatisticsManager;
import cn.norrovia.statistics.entry.ULStatisticsBean;

import java.util.List;

/**
 * v7打点记录: the statistics rows of the last upload.
 */
public class V7LogPage extends PageBase {

    @Override
    protected void addRows(Activity activity, LinearLayout page) {
        StringBuilder text = new StringBuilder();
        List<ULStatisticsBean> beans = ULStatisticsManager.getCachedBeans();
        if (beans != null) {
            for (ULStatisticsBean bean : beans) {
                text.append(bean.getUpData()).append("\n\n");
            }
        }
        addText(activity, page, text.toString());
    }
}
