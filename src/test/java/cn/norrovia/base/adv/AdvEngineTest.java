/*
 * Drives the ad flow as the game would: JSON commands go in through callFromGame, replies come
 * back through the game listener, and ad tables come from a cop applied with applyCop. The test
 * checks slot states, weighted template choice, template conditions, the slot cool-down and the
 * stored show counters. The order matters: the ad module must be created and idle before the
 * tables are applied, and each command is followed by a looper idle so its reply is delivered.
 */
package cn.norrovia.base.adv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import cn.norrovia.base.CopManager;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.ULConfig;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Game ad routes -> AdvManager tables from the cop -> slots -> ULAdvToutiaoVideo over the ad SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdvEngineTest {
    /**
     * Slot v1 draws between tA and tB with weights 0 and 100, so tB is always chosen, and it has
     * an rcd of 60000; slot v2 has only tx, whose exp allows it only while atypevideo.sc is below
     * 1.
     */
    private static final String SHOW_LIST = "{\"templates\":{"
            + "\"tA\":{\"moduleName\":\"ULAdvToutiaoVideo\",\"rewardType\":\"show\",\"args\":[\"a1\"]},"
            + "\"tB\":{\"moduleName\":\"ULAdvToutiaoVideo\",\"rewardType\":\"show\",\"args\":[\"a2\"]},"
            + "\"tx\":{\"moduleName\":\"ULAdvToutiaoVideo\",\"rewardType\":\"show\",\"args\":[\"a3\"],\"exp\":\"atypevideo.sc<1\"}},"
            + "\"advSlots\":{\"v1\":{\"rcd\":60000,\"schemes\":[{\"tids\":[\"tA\",\"tB\"],\"tidWeights\":[0,100]}]},"
            + "\"v2\":{\"schemes\":[{\"tids\":[\"tx\"]}]}}}";
    private final List<JsonObject> answers = new CopyOnWriteArrayList<>();

    /**
     * Clearing first means answer() only sees replies to this command.
     */
    private void game(String cmd, String data) {
        answers.clear();
        NorroViaManager.callFromGame("{\"cmd\":\"" + cmd + "\",\"data\":" + data + "}");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the data of the first reply with the given cmd, or fails and lists every reply
     * received.
     */
    private JsonObject answer(String cmd) {
        for (JsonObject a : answers) {
            if (cmd.equals(a.get("cmd").asString())) return a.get("data").asObject();
        }
        throw new AssertionError(cmd + " not in " + answers);
    }

    @After
    public void tearDown() {
        NorroViaManager.onDestroy();
    }

    @Test
    public void openAdvFollowsWeightsConditionsAndCoolDowns() {
        // Only the listed module is loaded when onCreate runs, so this must be set before it.
        ULConfig.getConfig().set("sdk_modules", new JsonArray().add("ULAdvToutiao"));
        NorroViaManager.setGameListener(m -> answers.add(JsonObject.readFrom(m)));
        NorroViaManager.onCreate(Robolectric.buildActivity(Activity.class).setup().get());
        shadowOf(Looper.getMainLooper()).idle(); // the ad network is ready before the tables exist
        CopManager.applyCop(new JsonObject().add("o_sdk_adv_show_list", JsonObject.readFrom(SHOW_LIST)));
        shadowOf(Looper.getMainLooper()).idle();

        game("/c/getAdvState", "{\"advIds\":[\"v1\",\"v2\",\"nope\"]}");
        // Both configured slots report 1 before any show, and the unknown id reports 3.
        assertEquals("{\"v1\":1,\"v2\":1,\"nope\":3}", answer("/c/getAdvStateResult").get("states").toString());

        game("/c/openAdv", "{\"advId\":\"v1\"}");
        assertEquals(1, answer("/c/openAdvResult").getInt("code", -1));
        // With weight 0, tA is never picked: its counter stays at 0 while tB's becomes 1.
        assertEquals(Long.valueOf(0), AdvManager.statCounters.get("tidtA.sc")); // weight 0
        assertEquals(Long.valueOf(1), AdvManager.statCounters.get("tidtB.sc"));

        // tx needs atypevideo.sc<1, which no longer holds after one video show.
        game("/c/getAdvState", "{\"advIds\":[\"v1\",\"v2\"]}");
        // After one video show, atypevideo.sc is 1, so tx's condition fails and v2 drops to 0
        // while v1 stays 1.
        assertEquals("{\"v1\":1,\"v2\":0}", answer("/c/getAdvStateResult").get("states").toString());
        game("/c/openAdv", "{\"advId\":\"v2\"}");
        assertEquals(0, answer("/c/openAdvResult").getInt("code", -1));
        game("/c/openAdv", "{\"advId\":\"v1\"}"); // ready, but inside the slot's rcd
        assertEquals(0, answer("/c/openAdvResult").getInt("code", -1));
        game("/c/openAdv", "{\"advId\":\"nope\"}");
        // An unknown slot gets the shared failure message rather than a code check.
        assertEquals(AdvManager.resultFailedMsg, answer("/c/openAdvResult").getString("msg", ""));

        // A restart loses the in-memory counts; the d/w/m/y counts are read back from storage.
        AdvManager.statCounters.clear();
        // The d and w prefixed counts were each written once by the single show, so both equal 1.
        assertTrue(AdvManager.evalAdvCondition("datypevideo.sc==1&&watypevideo.sc==1"));
        // One show counted in both the m and y totals gives 1 + 1 = 2.
        assertTrue(AdvManager.evalAdvCondition("matypevideo.sc+yatypevideo.sc==2"));
        // The unprefixed count lives only in memory, so after the clear it reads 0.
        assertTrue(AdvManager.evalAdvCondition("atypevideo.sc==0"));
    }
}
