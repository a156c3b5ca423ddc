/*
 * Follows /c/postMegadata messages from the game through ULAccountTask to uploads that StubServer
 * receives, and checks what stays in the statistics database while the server is down. send wraps
 * an event array in the bridge command. waitForRow rebuilds the rows from every recorded upload
 * until one with the wanted typeid appears, and dbKeeps polls StatisticsDb for stored data that
 * holds a given text. The upload timer is set to 100 ms so that rows go up quickly.
 */
package cn.norrovia.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import cn.norrovia.base.Logger;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.ULConfig;
import cn.norrovia.utils.ConfigStore;
import cn.norrovia.statistics.entry.ULStatisticsBean;
import cn.norrovia.stub.StubServer;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import sdk.support.core.StatisticsDb;

/** /c/postMegadata from the game -> rows built by buildJson -> SQLite -> HTTP POST to a local server. */
@RunWith(RobolectricTestRunner.class)
public class ULStatisticsJobTest {
    /**
     * waitForRow rebuilds rows on each poll, so once it returns, rows holds every uploaded row in
     * order of arrival; answers holds the game messages as they came.
     */
    private final List<JsonObject> rows = new CopyOnWriteArrayList<>();
    private final List<String> answers = new CopyOnWriteArrayList<>();

    private static void send(String data) {
        NorroViaManager.callFromGame("{\"cmd\":\"/c/postMegadata\",\"data\":" + data + "}");
    }

    /**
     * Polls up to 200 times, sleeping 50 ms each time, which gives about 10 s, and idles the main
     * looper before each look. Each upload body is a JSON array of rows with typeid and updata.
     * The first row with the wanted typeid gives its updata array; if none comes, it throws an
     * AssertionError that lists the rows seen.
     */
    private JsonArray waitForRow(String typeid) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            rows.clear();
            for (String upload : StubServer.uploads.toArray(new String[0])) {
                for (JsonValue row : JsonArray.readFrom(upload)) rows.add(row.asObject());
            }
            for (JsonObject row : rows) {
                if (typeid.equals(row.get("typeid").asString())) return row.get("updata").asArray();
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no row " + typeid + " in " + rows);
    }

    /**
     * Polls up to 100 times, sleeping 20 ms each time (about 2 s), for any stored bean whose up
     * data contains the text. It gives false if none appears.
     */
    private static boolean dbKeeps(Activity game, String text) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (ULStatisticsBean bean : StatisticsDb.getInstance(game).queryAll()) {
                if (bean.getUpData().contains(text)) return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    @After
    public void tearDown() {
        NorroViaManager.onDestroy();
        StubServer.stop();
    }

    @Test
    public void gameMessagesAreStoredAndUploaded() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        StubServer.start(port, StubServer.DEFAULT_DATA);
        StubServer.uploads.clear();
        ULConfig.getConfig().set("sdk_modules", new JsonArray().add("ULAccountTask"))
                .set("s_sdk_common_account_appid", "42").set("cop_channel_id", "ch1")
                .set("s_sdk_common_account_addr", "http://127.0.0.1:" + port + "/statistics")
                .set("i_sdk_common_statistics_timer_loop_time", 100);
        NorroViaManager.setGameListener(answers::add);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        NorroViaManager.onCreate(game);
        NorroViaManager.onResume();
        assertTrue(Logger.isDebug()); // the statistics log switch leaves the SDK log as the config set it

        send("[\"levelStart\",\"L1\",\"desc\"]");
        // The 1.1 s wait between the level start and its completion makes the completion report 1
        // whole second.
        Thread.sleep(1100);
        send("[\"levelComplete\",\"L1\",\"1\",\"desc\"]");
        send("[\"coinChange\",\"gold\",\"add\",\"20\",\"desc\",\"0\"]");
        // The empty array is sent among the valid events: the checks below expect exactly three
        // code 1 answers, one per valid event, and one code 0 answer.
        send("[]");
        // The pause and resume report an online-time row with typeid 6, which the 1.1 s wait keeps
        // at 1 or more.
        NorroViaManager.onPause();
        NorroViaManager.onResume();

        JsonArray start = waitForRow("8");
        assertEquals("L1", start.get(3).asString());
        assertTrue(start.get(1).asString().endsWith("_ch1"));
        assertEquals("1", waitForRow("9").get(7).asString()); // elapsed seconds
        assertEquals("gold", waitForRow("5").get(3).asString());
        assertTrue(Integer.parseInt(waitForRow("6").get(4).asString()) >= 1); // online time
        // Since rows keeps the order of arrival, a first row with typeid 1 shows that the game
        // start went up before everything else.
        assertEquals("1", rows.get(0).get("typeid").asString()); // gameStart first
        int levelStarts = 0;
        for (JsonObject row : rows) if ("8".equals(row.get("typeid").asString())) levelStarts++;
        assertEquals(1, levelStarts); // handled once
        String all = answers.toString();
        assertTrue(all, all.contains("/c/postMegadataResult") && all.contains("\"code\":0"));
        assertEquals(3, all.split("\"code\":1").length - 1);

        // Server down: the row stays in the database, then goes up once the server is back.
        StubServer.stop();
        send("[\"commonEvent\",\"E1\",\"p1\",\"p2\",\"0\"]");
        // Ten rounds of idling and 50 ms sleeps give the timer time to try the upload and fail
        // while the server is stopped.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(dbKeeps(game, "E1"));
        // Restarting on the same port lets the kept E1 row go up as typeid 7.
        StubServer.start(port, StubServer.DEFAULT_DATA);
        assertEquals("E1", waitForRow("7").get(3).asString());
    }

    @Test
    public void destroyAfterPauseSavesNothingAndFastUploadRunAfterItKeepsFailedRows() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        StubServer.uploads.clear();
        ULConfig.getConfig().set("sdk_modules", new JsonArray().add("ULAccountTask"))
                .set("s_sdk_common_account_appid", "42")
                .set("i_sdk_common_statistics_timer_loop_time", 100);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        NorroViaManager.onCreate(game);
        NorroViaManager.onResume();
        Thread.sleep(1100);
        NorroViaManager.onPause(); // reports the online span
        NorroViaManager.onDestroy();
        // A destroy right after the pause leaves the saveOnLineTime preference without onLineTime,
        // so no span is carried into the next start.
        assertEquals("", game.getSharedPreferences("saveOnLineTime", 0).getString("onLineTime", ""));

        // The same process starts again, now with the test statistics switch (fast upload) and
        // the server down: the failed row is stored and goes up once the server is back.
        ConfigStore.getInstance().putBoolean(game, "ul_mc_config", "isTestAccountOpen", true);
        ConfigStore.getInstance().putString(game, "ul_mc_config", "testAccountAddr", "http://127.0.0.1:" + port + "/statistics");
        // onCreate runs again on the same activity after onDestroy, and this time reads the test
        // account switch and address from ConfigStore.
        NorroViaManager.onCreate(game);
        NorroViaManager.onResume();
        send("[\"commonEvent\",\"E2\",\"p1\",\"p2\",\"0\"]");
        assertTrue(dbKeeps(game, "E2"));
        StubServer.start(port, StubServer.DEFAULT_DATA);
        assertEquals("E2", waitForRow("7").get(3).asString());
    }
}
