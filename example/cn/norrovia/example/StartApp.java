/*
 * Drives the whole start-up under Robolectric against a local stub server. It builds the launcher
 * activity and accepts the consent dialog if one appears. It then follows each activity the app
 * starts until the example game activity is reached or 40 steps run out. Once in the game, it
 * sends a set of game messages, lets the looper and background threads run, and prints only the
 * SDK log lines produced after the game started, filtered by tag.
 */
package cn.norrovia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

import cn.norrovia.launch.ULPermissionActivity;
import cn.norrovia.stub.StubServer;

/**
 * The start: under Robolectric, ULApplication (from the manifest) and the launcher, through each
 * screen to the example game, printing each screen reached and each SDK-to-game message; then the
 * game sends a few messages, and the SDK's log lines since the game started are printed. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * Runs after the test even when start returns early or throws, so the server on port 18080 is
     * always stopped.
     */
    @After
    public void stopServer() {
        StubServer.stop();
    }

    @Test
    public void start() throws Exception {
        StubServer.start(18080, StubServer.DEFAULT_DATA);
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        Activity activity = show(Robolectric.buildActivity(ULPermissionActivity.class));
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        if (consent != null) {
            System.out.println("consent dialog: agree");
            consent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        // Each step idles about 500 ms and then takes the next activity the app asked to start.
        // Forty steps give the launcher chain about 20 seconds of looper time before the loop
        // gives up.
        for (int step = 0; step < 40 && !(activity instanceof GameActivity); step++) {
            idle(500);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                // The class comes from the intent's component, and the intent is passed on so the
                // new screen can read its extras.
                activity = show(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next));
            }
        }
        if (!(activity instanceof GameActivity)) {
            System.out.println("stopped at " + activity.getClass().getSimpleName());
            return;
        }
        GameActivity game = (GameActivity) activity;
        // The log size is taken here so that the final loop prints only lines written from this
        // point on.
        int logsBefore = ShadowLog.getLogs().size();
        idle(1000);
        game.send("/c/setVersion", "{\"patchChannel\":\"example\",\"patchPid\":\"1\",\"patchHash\":\"0\"}");
        game.send("/c/getChannelUserId", "{}");
        game.send("/c/checkNetwork", "{}");
        game.send("/c/checkTimeChange", "{}");
        game.send("/c/postMegadata", "[\"levelStart\",\"L1\",\"first level\"]");
        idle(1000);
        game.send("/c/getAdvState", "{\"advIds\":[\"sdk_video\",\"sdk_full\"],\"userData\":\"\"}");
        game.send("/c/openAdv", "{\"advId\":\"sdk_video\"}");
        idle(3000);
        // With "debug": true the SDK log stays on after the statistics module set its own log switch.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (ShadowLog.LogItem item : logs.subList(logsBefore, logs.size())) {
            // String.matches must match the whole tag against one of the three names, so a tag
            // that merely contains one of them is not printed.
            if (item.tag.matches("NorroViaManager|ULDefaultModule|CopManager")) System.out.println("[log] " + item.tag + ": " + item.msg);
        }
    }

    private static Activity show(ActivityController<? extends Activity> controller) {
        // Robolectric's setup runs create, start, postCreate, resume and visible. Focus is then
        // given so onWindowFocusChanged reaches the SDK, as it would on a device.
        Activity activity = controller.setup().windowFocusChanged(true).get();
        System.out.println("screen: " + activity.getClass().getSimpleName());
        return activity;
    }

    /** Lets the main looper and the SDK's background HTTP threads run for about ms milliseconds. */
    private static void idle(long ms) throws InterruptedException {
        // Each 100 ms of looper time costs 20 ms of real sleep. So idle(1000) advances the main
        // looper by one second in ten steps and gives background threads about 200 ms of real time
        // to post their results.
        for (long t = 0; t < ms; t += 100) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
