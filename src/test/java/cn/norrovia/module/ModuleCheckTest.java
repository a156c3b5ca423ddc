package cn.norrovia.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.eclipsesource.json.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.ULConfig;
import cn.norrovia.module.modulecheck.MCULManager;

@RunWith(RobolectricTestRunner.class)
public class ModuleCheckTest {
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
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
    }

    private static void press(String codes) {
        for (int i = 0; i < codes.length(); i += 2) {
            MCULManager.onBackPressed(codes.substring(i, i + 2));
        }
    }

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
        press("2424242425252525");
        assertNull(MCULManager.getContainer());
        press(UNLOCK);
        ViewGroup container = MCULManager.getContainer();
        assertNotNull(container);
        assertNotNull(container.getParent());
        find(container, "关闭").performClick();
        assertNull(MCULManager.getContainer());
        assertNull(container.getParent());
        press(UNLOCK);
        assertNotNull(MCULManager.getContainer());
    }

    @Test
    public void pauseLongerThanFiveSecondsStartsOver() {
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
        assertEquals(2, container.getChildCount());
        assertTrue(find(container.getChildAt(1), "返回") != null);
    }
}
