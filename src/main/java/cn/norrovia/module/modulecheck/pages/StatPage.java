/*
 * Lays out the test statistics switch with inputs for its address, account id and user id, then
 * the test cop switch with its address, all saved in ul_mc_config under the keys given here.
 */
package cn.norrovia.module.modulecheck.pages;

import android.app.Activity;
import android.widget.LinearLayout;

import cn.norrovia.module.modulecheck.ModuleLayoutCreator;
import cn.norrovia.module.sdk.ULAccountTask;

/**
 * 测试统计: the test statistics and test cop switches and addresses, read at the next start.
 */
public class StatPage extends PageBase {

    @Override
    protected void addRows(Activity activity, LinearLayout page) {
        addSwitchRow(activity, page, ModuleLayoutCreator.TEST_STATISTICS, ModuleLayoutCreator.TEST_STATISTICS_SWITCH, "isTestAccountOpen");
        // The defaults from ULAccountTask are shown until the user edits a field, and they are
        // stored only then.
        addInputRow(activity, page, "统计地址", "testAccountAddr", ULAccountTask.defaultTestAddress);
        addInputRow(activity, page, "统计id", "testAccountId", ULAccountTask.defaultTestAccountId);
        addInputRow(activity, page, "用户id", "testUserId", ULAccountTask.defaultTestUserId);
        addSwitchRow(activity, page, ModuleLayoutCreator.TEST_COP, ModuleLayoutCreator.TEST_COP_SWITCH, "isTestCopOpen");
        addInputRow(activity, page, "cop地址", "testCopAddr", "");
    }
}
