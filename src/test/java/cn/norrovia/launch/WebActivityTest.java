/*
 * Checks the web activity: the title comes from the name extra, the opened url is added to the url
 * history, back steps through the WebView history before closing, and the quit button closes the
 * page.
 */
package cn.norrovia.launch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import cn.norrovia.base.ULWebActivity;
import cn.norrovia.utils.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    @Test
    public void backWalksHistoryThenCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ULWebActivity.class)
                .putExtra("name", "帮助").putExtra("url", "http://127.0.0.1/a");
        ULWebActivity activity = Robolectric.buildActivity(ULWebActivity.class, intent).setup().get();
        TextView title = activity.findViewById(ResourceUtils.getId(activity, "ul_web_activity_title"));
        assertEquals("帮助", title.getText().toString());
        // The url history is static, so it also keeps urls opened by earlier activities.
        assertTrue(ULWebActivity.getUrlHistory().contains("http://127.0.0.1/a"));

        WebView web = activity.findViewById(ResourceUtils.getId(activity, "ul_web_activity_web_view"));
        // the pages the player went through
        shadowOf(web).pushEntryToHistory("http://127.0.0.1/a");
        shadowOf(web).pushEntryToHistory("http://127.0.0.1/b");
        // With /b current, back returns to /a and keeps the activity open; the next press has
        // nothing to go back to and finishes it.
        activity.onBackPressed();
        assertEquals("http://127.0.0.1/a", web.getOriginalUrl());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void quitButtonCloses() {
        // No name extra is given; the quit button must close the activity either way.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ULWebActivity.class).putExtra("url", "http://127.0.0.1/a");
        ULWebActivity activity = Robolectric.buildActivity(ULWebActivity.class, intent).setup().get();
        activity.findViewById(ResourceUtils.getId(activity, "ul_web_activity_btn_quit")).performClick();
        assertTrue(activity.isFinishing());
    }
}
