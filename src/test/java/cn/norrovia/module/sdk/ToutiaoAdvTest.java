/*
 * Drives Toutiao ads from start to end: first a cold splash in ULSplashActivity, then rewarded and
 * full-screen video that the game opens through NorroViaManager. The cop config names three
 * templates and sends the sdk_splash, video and full slots to them. The com.bytedance ad classes
 * answer by posting to the main looper, so idle runs their callbacks. open sends /c/openAdv and
 * reduces the game's answers to a map from reply cmd to result code.
 */
package cn.norrovia.module.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import cn.norrovia.base.CopManager;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.ULConfig;
import cn.norrovia.base.adv.AdvManager;
import cn.norrovia.launch.ULSplashActivity;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;

import framework.event.bus.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Cold splash, video and full-screen video of the Toutiao network through AdvManager and the ad SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "cn.norrovia.module.sdk") // a sandbox apart: AdvManager builds its tables once
public class ToutiaoAdvTest {
    /**
     * Templates ts, tv and tf name the splash, video and inter-video modules, and the slots
     * sdk_splash, video and full each reach one of them through a single scheme.
     */
    private static final String SHOW_LIST = "{\"templates\":{"
            + "\"ts\":{\"moduleName\":\"ULAdvToutiaoSplash\",\"rewardType\":\"show\",\"args\":[\"s1\"]},"
            + "\"tv\":{\"moduleName\":\"ULAdvToutiaoVideo\",\"rewardType\":\"show\",\"args\":[\"v1\"]},"
            + "\"tf\":{\"moduleName\":\"ULAdvToutiaoInterVideo\",\"rewardType\":\"show\",\"args\":[\"f1\"]}},"
            + "\"advSlots\":{\"sdk_splash\":{\"schemes\":[{\"tids\":[\"ts\"]}]},"
            + "\"video\":{\"schemes\":[{\"tids\":[\"tv\"]}]},\"full\":{\"schemes\":[{\"tids\":[\"tf\"]}]}}}";
    private final List<JsonObject> answers = new CopyOnWriteArrayList<>();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clears earlier answers, sends the open command and idles once, so the load, show and close
     * callbacks posted in between all run. It then keys each answer's code by its cmd. A later
     * answer with the same cmd overwrites an earlier one, and a missing code reads as -1.
     */
    private JsonObject open(String advId) {
        answers.clear();
        NorroViaManager.callFromGame("{\"cmd\":\"/c/openAdv\",\"data\":{\"advId\":\"" + advId + "\"}}");
        idle();
        JsonObject codes = new JsonObject();
        for (JsonObject a : answers) codes.set(a.getString("cmd", ""), a.get("data").asObject().getInt("code", -1));
        return codes;
    }

    @Test
    public void splashThenGameThenVideoAds() {
        ULConfig.getConfig().set("sdk_modules", new JsonArray().add("ULAdvToutiao"));
        CopManager.applyCop(new JsonObject().add("b_sdk_adv_close_splash", false)
                .add("o_sdk_adv_show_list", JsonObject.readFrom(SHOW_LIST)));
        idle(); // tables built, the network module made and its SDK ready

        // After setup and window focus, idling lets the splash show and close at once, so the
        // activity has started the configured main_activity and is finishing.
        ActivityController<ULSplashActivity> splash = Robolectric.buildActivity(ULSplashActivity.class).setup();
        splash.windowFocusChanged(true);
        idle();
        assertEquals(ULConfig.getConfigJson().getString("main_activity", ""),
                shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        assertEquals(Long.valueOf(1), AdvManager.statCounters.get("atypesplash.sc")); // the splash ad was shown

        NorroViaManager.setGameListener(m -> answers.add(JsonObject.readFrom(m)));
        NorroViaManager.onCreate(Robolectric.buildActivity(Activity.class).setup().get());
        NorroViaManager.callFromGame("{\"cmd\":\"/c/setVersion\",\"data\":{}}");
        idle();
        // A single handler for the video show event shows the network module was registered only
        // once, not again when the game activity came.
        assertEquals(1, EventBus.getInstance().handlers.get("eventShowToutiaoVideoAdv").size()); // one network module

        JsonObject video = open("video");
        // All three codes come from one open call: the open, the reward and the SDK close all
        // answer 1 within a single idle.
        assertEquals(1, video.getInt("/c/openAdvResult", -1));
        assertEquals(1, video.getInt("/c/rewardAdvResult", -1));
        assertEquals(1, video.getInt("/c/sdkCloseAdvResult", -1));
        assertEquals(1, open("full").getInt("/c/openAdvResult", -1));
        assertEquals(1, open("video").getInt("/c/openAdvResult", -1)); // loaded again after the close
        NorroViaManager.onDestroy();
    }
}
