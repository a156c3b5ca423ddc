/*
 * Tests the hidden debug panel opened by a key sequence sent through NorroViaManager.onKeyDown: a
 * wrong order or a long pause does not open it, and closing removes it and its event handlers.
 * Each page button opens a page that its back button removes; the logcat switch is stored and
 * reloaded; the ad panel shows an ad and its callback record; the white list check reaches a stub
 * server and the result reaches the game messages. setUp creates NorroViaManager with no modules,
 * and tearDown closes any open panel so the next test starts without one.
 */
package cn.norrovia.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import cn.norrovia.base.CopManager;
import cn.norrovia.base.Logger;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.ULConfig;
import cn.norrovia.module.modulecheck.MCULManager;
import cn.norrovia.stub.StubServer;
import cn.norrovia.utils.ConfigStore;
import framework.event.bus.EventBus;

@RunWith(RobolectricTestRunner.class)
public class ModuleCheckTest {
    /**
     * Sixteen digits, read by press as eight two-digit key codes.
     */
    private static final String UNLOCK = "2425242524242525";

    @Before
    public void setUp() {
        ULConfig.getConfig().set("sdk_modules", new JsonArray());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NorroViaManager.onCreate(activity);
    }

    @After
    public void tearDown() {
        if (MCULManager.getContainer() != null) {
            find(MCULManager.getContainer(), "关闭").performClick();
        }
        // Idling 6 s lets any partial sequence time out before the next test presses keys.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
    }

    /**
     * Splits the string into two-digit codes and sends each to onKeyDown; an odd length makes the
     * last substring throw.
     */
    private static void press(String codes) {
        for (int i = 0; i < codes.length(); i += 2) {
            NorroViaManager.onKeyDown(Integer.parseInt(codes.substring(i, i + 2)));
        }
    }

    /**
     * Depth-first search for the first Button whose text matches exactly; returns null if none
     * does.
     */
    private static Button find(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void keySequenceOpensPanelAndCloseRemovesIt() {
        // The same codes in another order must not open the panel.
        press("2424242425252525");
        assertNull(MCULManager.getContainer());
        press(UNLOCK);
        ViewGroup container = MCULManager.getContainer();
        assertNotNull(container);
        assertNotNull(container.getParent());
        find(container, "关闭").performClick();
        assertNull(MCULManager.getContainer());
        // Closing both detaches the view and clears the manager's reference.
        assertNull(container.getParent());
        press(UNLOCK);
        assertNotNull(MCULManager.getContainer());
        // the closed panel's ad record handler is gone; only the open one's is left
        assertEquals(1, EventBus.getInstance().handlers.get("eventShowAdvRecord").size());
    }

    @Test
    public void pauseLongerThanFiveSecondsStartsOver() {
        // Four codes, then a 5 s pause, then the other four: the pause resets the sequence, so the
        // panel stays closed.
        press(UNLOCK.substring(0, 8));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        press(UNLOCK.substring(8));
        assertNull(MCULManager.getContainer());
    }

    @Test
    public void eachPageButtonOpensItsPage() {
        press(UNLOCK);
        ViewGroup container = MCULManager.getContainer();
        for (String page : new String[]{"通讯记录", "广告记录", "测试统计", "本地参数配置", "v7打点记录", "应用信息", "链接加载记录"}) {
            // Each page must add exactly one child to the container, and its back button must
            // remove it; the page name labels any failing assertion.
            int before = container.getChildCount();
            find(container, page).performClick();
            assertEquals(page, before + 1, container.getChildCount());
            find(container.getChildAt(before), "返回").performClick();
            assertEquals(page, before, container.getChildCount());
        }
        // The hidden page: long press on close, then five taps on "待扩展" within 2 s.
        find(container, "关闭").performLongClick();
        for (int i = 0; i < 5; i++) {
            find(container, "待扩展").performClick();
        }
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // After the five taps and the 2 s idle, the hidden page is the second child, next to the
        // main panel.
        assertEquals(2, container.getChildCount());
        assertTrue(find(container.getChildAt(1), "返回") != null);
    }

    @Test
    public void logcatSwitchIsRememberedAndAdSimulationAsksForASlot() {
        press(UNLOCK);
        ViewGroup container = MCULManager.getContainer();
        Switch logcat = findSwitch(container);
        // Flipping the switch sets Logger's debug flag and stores isLogcatOpen under ul_mc_config;
        // the default passed is the opposite value, so a missing entry fails the check.
        logcat.setChecked(!logcat.isChecked());
        assertEquals(logcat.isChecked(), Logger.isDebug());
        assertEquals(logcat.isChecked(), ConfigStore.getInstance().getBoolean(MCULManager.activity, "ul_mc_config", "isLogcatOpen", !logcat.isChecked()));
        find(container, "关闭").performClick();
        press(UNLOCK);
        // The reopened panel reads the stored value back into its new switch.
        assertEquals(logcat.isChecked(), findSwitch(MCULManager.getContainer()).isChecked());

        find(MCULManager.getContainer(), "点击展示").performClick();
        // Showing without choosing a slot only raises a toast asking for one.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("请先输入广告位"));
    }

    /** The switch beside the label "日志打印开关". */
    private static Switch findSwitch(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            View last = group.getChildAt(group.getChildCount() - 1);
            if (last instanceof Switch && group.getChildAt(0) instanceof TextView
                    && "日志打印开关".equals(((TextView) group.getChildAt(0)).getText().toString())) {
                return (Switch) last;
            }
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Switch found = findSwitch(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    @Config(instrumentedPackages = "cn.norrovia.module.modulecheck") // a sandbox apart: AdvManager builds its tables once
    public void toutiaoPanelShowsTheAdAndCallbackText() {
        ULConfig.getConfig().set("sdk_modules", new JsonArray().add("ULAdvToutiao"));
        // An empty cop makes the tables come from o_sdk_adv_show_list in the local config.
        CopManager.applyCop(new JsonObject()); // the tables from the config's o_sdk_adv_show_list
        ShadowLooper.idleMainLooper();
        NorroViaManager.onCreate(Robolectric.buildActivity(Activity.class).setup().get());
        press(UNLOCK);
        ViewGroup container = MCULManager.getContainer();
        find(container, "广告记录").performClick();
        // The records text is the second child of the page just added as the container's last
        // child.
        TextView records = (TextView) ((ViewGroup) container.getChildAt(container.getChildCount() - 1)).getChildAt(1);
        // Index 1 of moduleViews is the ad panel; its child 1 is the input row holding the two
        // spinners at positions 1 and 2.
        ViewGroup panel = (ViewGroup) MCULManager.moduleViews.get(1);
        ViewGroup inputRow = (ViewGroup) panel.getChildAt(1);
        for (int i = 1; i <= 2; i++) {
            Spinner spinner = (Spinner) inputRow.getChildAt(i);
            int position = i == 1 ? 3 : 0; // "视频", then its first id
            // The listener is called directly, so the choice is made without a real spinner
            // selection.
            spinner.getOnItemSelectedListener().onItemSelected(spinner, new TextView(MCULManager.activity), position, position);
        }
        find(panel, "点击展示").performClick();
        find(panel, "点击展示").performClick(); // the loaded ad is taken by the first show
        // The second show finds no loaded ad and writes adv not ready to the panel's status text.
        assertEquals("adv not ready", ((TextView) panel.getChildAt(0)).getText().toString());
        ShadowLooper.idleMainLooper();
        // Idling delivers the close callback, which appears in the records as module, callback
        // name and id.
        assertTrue(records.getText().toString().contains("ULAdvToutiaoVideo|onAdClose|946000001"));
    }

    @Test
    public void whiteListCheckAsksTheServerAndTellsTheGame() throws Exception {
        int port;
        // Binds port 0 only to get a free port for the stub server.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        StubServer.start(port, StubServer.DEFAULT_DATA);
        ULConfig.getConfig().set("s_sdk_common_check_white_user_url", "http://127.0.0.1:" + port + "/checkwhiteuser");
        // The channel uid is what the white list check sends for this user.
        NorroViaManager.setChannelUid("white_user_1");
        press(UNLOCK);
        find(MCULManager.getContainer(), "检查白名单").performClick();
        String records = "";
        // Polls up to 100 times at 50 ms, idling the looper each time, until the game message
        // records include the check's result.
        for (int i = 0; i < 100 && !records.contains("/c/checkDebugWhiteUserResult"); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            records = NorroViaManager.getMessageRecords().toString();
        }
        StubServer.stop();
        // Stopping the server and clearing the uid keeps both from affecting other tests.
        NorroViaManager.setChannelUid("");
        assertTrue(records.contains("\"isWhiteUser\":true"));
    }
}
