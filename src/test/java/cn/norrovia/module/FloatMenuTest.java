/*
 * Tests the float menu: with the module enabled by config, onCreate adds a float button to the
 * activity content. Tapping it swaps the button for a menu whose items post events on the event
 * bus; closing the menu brings the button back, and pause removes it. The config must be set
 * before onCreate, and tearDown restores it so later tests start without the module.
 */
package cn.norrovia.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.eclipsesource.json.JsonArray;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.ULConfig;
import cn.norrovia.utils.ResourceUtils;
import framework.event.bus.EventBus;

@RunWith(RobolectricTestRunner.class)
public class FloatMenuTest {
    private Activity activity;
    private ViewGroup content;

    /**
     * Sets the module list and both menu keys before onCreate, which reads them while loading
     * modules.
     */
    private void start(int showFloatMenu, int showMoreGame) {
        ULConfig.getConfig().set("sdk_modules", new JsonArray().add("ULFloatModule"))
                .set("i_sdk_common_show_float_menu", showFloatMenu)
                .set("i_sdk_common_float_menu_show_more_game", showMoreGame);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        content = activity.findViewById(android.R.id.content);
        NorroViaManager.onCreate(activity);
    }

    @After
    public void tearDown() {
        NorroViaManager.onDestroy();
        // Removing the keys and emptying the module list keeps this setup from leaking into other
        // tests.
        ULConfig.getConfig().remove("i_sdk_common_show_float_menu").remove("i_sdk_common_float_menu_show_more_game")
                .set("sdk_modules", new JsonArray());
    }

    private View item(String name) {
        return activity.findViewById(ResourceUtils.getId(activity, name));
    }

    @Test
    public void buttonOpensMenuWhoseItemsPostAndClose() {
        start(1, 1);
        // The float button is the only view the module adds to an empty content view.
        assertEquals(1, content.getChildCount());
        View button = content.getChildAt(0);
        final List<String> events = new ArrayList<>();
        for (String name : new String[]{"eventOpenAdvancedSetting", "eventJumpLeisureSubject"}) {
            // Each listener records the event name, so the list shows which items posted and in
            // what order.
            EventBus.getInstance().addListener(name, 0, e -> events.add(e.name));
        }
        button.performClick();
        // Opening the menu takes the button out of the content view, and a resume while the menu
        // is open does not put it back.
        assertNull(button.getParent());
        NorroViaManager.onResume();
        assertNull(button.getParent());
        item("ul_float_window_setting").performClick();
        item("ul_float_window_moreGame").performClick();
        // The settings item posts eventOpenAdvancedSetting and the more-games item posts
        // eventJumpLeisureSubject, in click order.
        assertEquals(List.of("eventOpenAdvancedSetting", "eventJumpLeisureSubject"), events);
        item("ul_float_window_close").performClick();
        // Closing removes the menu views, so the close item can no longer be found, and the button
        // returns.
        assertNull(item("ul_float_window_close"));
        assertNotNull(button.getParent());
        NorroViaManager.onPause();
        // Pausing takes the button out of the view tree again.
        assertNull(button.getParent());
    }

    @Test
    public void nothingShowsWhenTheKeyIsZero() {
        // A show key of 0 means the module adds nothing to the content view.
        start(0, 1);
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void moreGamesIsHiddenUnlessConfigured() {
        start(1, 0);
        content.getChildAt(0).performClick();
        // With the more-games key at 0 the item is laid out but GONE, while settings stays
        // visible.
        assertEquals(View.GONE, item("ul_float_window_moreGame").getVisibility());
        assertEquals(View.VISIBLE, item("ul_float_window_setting").getVisibility());
    }
}
