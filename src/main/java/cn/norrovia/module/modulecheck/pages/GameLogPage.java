/*
 * Lists every recorded game–SDK message, separated by blank lines; the list is rebuilt from
 * NorroViaManager each time refresh is called.
 */
package cn.norrovia.module.modulecheck.pages;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norrovia.base.NorroViaManager;

import com.eclipsesource.json.JsonValue;

/**
 * 通讯记录: the messages between the game and the SDK.
 */
public class GameLogPage extends PageBase {
    private Activity activity;
    private TextView textView;

    @Override
    protected void addRows(Activity activity, LinearLayout page) {
        this.activity = activity;
        textView = addText(activity, page, "");
        refresh();
    }

    public void refresh() {
        // Before addRows there is no view, so a refresh then does nothing.
        if (textView == null) {
            return;
        }
        final StringBuilder text = new StringBuilder();
        for (JsonValue record : NorroViaManager.getMessageRecords()) {
            text.append(record).append("\n\n");
        }
        // The text is built on the caller's thread; only the view update is posted to the UI
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textView.setText(text);
            }
        });
    }
}
