/*
 * Checks that the game activity returning after a long enough absence starts ULSplashActivity in
 * hot splash mode, and that a lock dispatched on the event bus stops this. The config turns on
 * NorroViaAdModule with a hot splash interval of 40000, and the activity is handed to
 * NorroViaManager before it resumes. awayFor moves the activity through stop and restart while the
 * main looper clock moves ahead. Each check then looks at the activity that the return started, or
 * at null.
 */
package cn.norrovia.module.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.ULConfig;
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

import java.time.Duration;

/** NorroViaAdModule: the game back after longer than the interval opens the hot splash, unless an ad holds the lock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "cn.norrovia.module.sdk") // its System.currentTimeMillis follows the looper clock
public class HotSplashTest {
    private ActivityController<Activity> game;

    /**
     * Pauses and stops the game, moves the main looper clock ahead by the given seconds, and
     * brings the game back to resumed. It returns the next activity the game started, or null if
     * none. Idling over that span also runs any tasks posted to fire within it.
     */
    private Intent awayFor(int seconds) {
        game.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        game.restart().start().resume();
        return shadowOf(game.get()).getNextStartedActivity();
    }

    @Test
    public void hotSplashAfterIntervalUnlessLocked() {
        ULConfig.getConfig().set("sdk_modules", new JsonArray().add("NorroViaAdModule"))
                .set("i_sdk_adv_hot_splash_open", 1).set("i_sdk_adv_hot_splash_show_interval", 40000);
        game = Robolectric.buildActivity(Activity.class).create();
        NorroViaManager.onCreate(game.get());
        game.start().resume();

        // 35 s is below the 40000 ms interval, so nothing starts; 45 s is above it, so the splash
        // starts.
        assertNull(awayFor(35));
        Intent hot = awayFor(45);
        assertEquals(ULSplashActivity.class.getName(), hot.getComponent().getClassName());
        assertEquals(ULSplashActivity.HOT_SPLASH, hot.getStringExtra(ULSplashActivity.SPLASH_MODE_KEY));

        JsonObject lock = new JsonObject().add("type", "video").add("locked", true);
        EventBus.getInstance().dispatch("eventChangeHotSplashLock", lock);
        // While the video lock is held, even 45 s away starts nothing.
        assertNull(awayFor(45));
        EventBus.getInstance().dispatch("eventChangeHotSplashLock", lock.set("locked", false));
        assertNotNull(awayFor(45)); // released 3 s after the unlock, while the game was away
        NorroViaManager.onDestroy();
    }
}
