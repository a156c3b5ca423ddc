/*
 * Shows only the recorded messages whose log object has cmd /c/postMegadata or /c/megadataServer,
 * separated by blank lines and read once when the page is built.
 */
package cn.norrovia.module.modulecheck.pages;

import android.app.Activity;
import android.widget.LinearLayout;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonValue;

/**
 * v7打点记录: the statistics points the game has sent (/c/postMegadata, /c/megadataServer).
 */
public class V7LogPage extends PageBase {

    @Override
    protected void addRows(Activity activity, LinearLayout page) {
        StringBuilder text = new StringBuilder();
        for (JsonValue record : NorroViaManager.getMessageRecords()) {
            // asObject throws for a record that is not a JSON object.
            String cmd = ULTool.getJsonString(ULTool.getJsonObject(record.asObject(), "log", null), "cmd", "");
            if ("/c/postMegadata".equals(cmd) || "/c/megadataServer".equals(cmd)) {
                text.append(record).append("\n\n");
            }
        }
        addText(activity, page, text.toString());
    }
}
