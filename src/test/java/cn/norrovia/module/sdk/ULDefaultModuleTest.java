/*
 * Tests the bridge between the game and the SDK with ULDefaultModule: commands passed to
 * NorroViaManager.callFromGame come back to the game listener as cmd plus Result. Routes that use
 * HTTP point at StubServer on a free local port, and tearDown stops both the manager and the
 * server so that each test starts fresh. The second test sets a stored debug flag and a list of
 * forbidden areas, then waits for the area dialog.
 */
package cn.norrovia.module.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.ULConfig;
import cn.norrovia.stub.StubServer;
import cn.norrovia.utils.ConfigStore;
import framework.event.bus.EventBus;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowView;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The bridge hands game messages to ULDefaultModule and its answers back to the game. */
@RunWith(RobolectricTestRunner.class)
public class ULDefaultModuleTest {
    private final List<JsonObject> answers = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() {
        NorroViaManager.onDestroy();
        StubServer.stop();
    }

    /**
     * Sends one command, then polls up to 200 times, each time sleeping 20 ms and idling the main
     * looper, which gives about 4 s for answers that arrive later. It checks that the first
     * answer's cmd is the command plus Result and returns that answer's data. If no answer came,
     * answers.get(0) throws.
     */
    private JsonObject call(String cmd, String data) throws Exception {
        answers.clear();
        NorroViaManager.callFromGame("{\"cmd\":\"" + cmd + "\",\"data\":" + data + "}");
        for (int i = 0; i < 200 && answers.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        JsonObject answer = answers.get(0);
        assertEquals(cmd + "Result", answer.get("cmd").asString());
        return answer.get("data").asObject();
    }

    @Test
    public void routesAnswerTheGameAndAreRecorded() throws Exception {
        // Binding port 0 gets a free port, and the socket is closed again so that StubServer can
        // bind that same number.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        StubServer.start(port, StubServer.DEFAULT_DATA);
        String base = "http://127.0.0.1:" + port;
        ULConfig.getConfig().set("sdk_modules", new JsonArray().add("ULDefaultModule"))
                .set("s_sdk_common_check_network_url", base + "/checkNetwork")
                .set("s_sdk_common_server_time_address", base + "/getservertime");
        NorroViaManager.setGameListener(message -> answers.add(JsonObject.readFrom(message)));
        NorroViaManager.onCreate(Robolectric.buildActivity(Activity.class).setup().get());

        // Before any login event the user id query answers code 0. After the login callback
        // carries openId u1, both the game answer and getChannelUid give u1.
        assertEquals(0, call("/c/getChannelUserId", "{}").get("code").asInt());
        EventBus.getInstance().dispatch("eventOnUserLoginCallback", JsonObject.readFrom("{\"code\":1,\"loginData\":{\"openId\":\"u1\"}}"));
        JsonObject uid = call("/c/getChannelUserId", "{}");
        assertEquals("u1", uid.get("userId").asString());
        assertEquals("u1", NorroViaManager.getChannelUid());

        // An empty address answers code 0, while a filled one answers code 1 and echoes userData
        // back.
        assertEquals(0, call("/c/sendEmail", "{\"address\":\"\",\"userData\":\"x\"}").get("code").asInt());
        JsonObject mail = call("/c/sendEmail", "{\"address\":\"a@b.c\",\"userData\":\"x\"}");
        assertEquals(1, mail.get("code").asInt());
        assertEquals("x", mail.get("userData").asString());

        assertEquals(1, call("/c/checkNetwork", "{}").get("code").asInt());
        assertEquals(false, call("/c/checkTimeChange", "{}").get("bChange").asBoolean());
        // Once the server is stopped, the same network check answers code 0.
        StubServer.stop();
        assertEquals(0, call("/c/checkNetwork", "{}").get("code").asInt());

        // The message log keeps both directions: its last entry is the SDK's checkNetwork answer,
        // and some entry is marked as coming from the game.
        JsonArray records = NorroViaManager.getMessageRecords();
        String last = records.get(records.size() - 1).toString();
        assertTrue(last, last.contains("\"from\":\"sdk\"") && last.contains("/c/checkNetworkResult"));
        assertTrue(records.toString().contains("\"from\":\"game\""));
    }

    @Test
    public void debugFlagsShowTheOverlayAndAForbiddenAreaAsksToLeave() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        StubServer.start(port, StubServer.DEFAULT_DATA); // its IP location answers area 7
        ULConfig.getConfig().set("sdk_modules", new JsonArray().add("ULDefaultModule"))
                .set("a_sdk_common_forbidden_ip_area", new JsonArray().add(3).add(7))
                .set("s_sdk_common_ip_location_url", "http://127.0.0.1:" + port + "/iplocation");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ConfigStore.getInstance().putBoolean(game, "ul_mc_config", "isTestCopOpen", true);
        NorroViaManager.onCreate(game);
        assertTrue(ShadowView.innerText(game.getWindow().getDecorView()).contains("测试修改cop地址模式中..."));

        // The area check goes over HTTP, so the loop polls for up to about 4 s for the latest
        // dialog. The server answers area 7, which is in the forbidden list of 3 and 7, so the
        // dialog tells the player the area is barred.
        AlertDialog dialog = null;
        for (int i = 0; i < 200 && dialog == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        }
        assertEquals("您所在区域被限制进入游戏", shadowOf(dialog).getMessage().toString());
        assertTrue(dialog.isShowing());
    }
}
