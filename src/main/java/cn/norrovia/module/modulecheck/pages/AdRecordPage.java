/*
 * Collects ad record lines and shows them in a text view once the page is built; lines added
 * before that are kept and shown when the page opens.
 */
package cn.norrovia.module.modulecheck.pages;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 广告记录: the ad records posted since the page was first opened.
 */
public class AdRecordPage extends PageBase {
    private final StringBuilder records = new StringBuilder();
    private Activity activity;
    private TextView textView;

    @Override
    protected void addRows(Activity activity, LinearLayout page) {
        this.activity = activity;
        textView = addText(activity, page, records.toString());
    }

    public void addRecord(String record) {
        records.append(record).append("\n");
        if (textView != null) {
            // The text is copied on the calling thread and only the view update runs on the UI
            // thread.
            final String text = records.toString();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    textView.setText(text);
                }
            });
        }
    }
}
