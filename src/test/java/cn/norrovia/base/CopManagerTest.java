/*
 * Tests the remote config flow through the game listener: with nothing listening on the config
 * address the game gets the default config, and once a stub server answers, server values win over
 * the extra config, which wins over the default. It also checks that merged values can be read
 * through ULTool while ULConfig itself is left untouched. Both rounds run on one port, so init
 * must be called again after the server starts.
 */
package cn.norrovia.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.norrovia.stub.StubServer;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Remote config: request, merge server > extra > default, apply, tell the game. */
@RunWith(RobolectricTestRunner.class)
public class CopManagerTest {
    /**
     * Copy-on-write so the listener can add results while nextCopInfo reads and removes them.
     */
    private final List<JsonObject> copResults = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() {
        // Stops the stub server so the port and server state do not carry into other tests.
        StubServer.stop();
    }

    private JsonObject nextCopInfo() throws Exception {
        // Waits up to 200 rounds of 20 ms, about 4 s, idling the main looper each round so posted
        // callbacks run; if nothing arrives, remove(0) throws and the test fails.
        for (int i = 0; i < 200 && copResults.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        JsonObject result = copResults.remove(0);
        // copInfo arrives as a JSON string inside the data object, so it is parsed a second time.
        return JsonObject.readFrom(result.get("copInfo").asString());
    }

    @Test
    public void defaultWhenServerIsDownThenServerValuesMergedOverDefault() throws Exception {
        int port;
        // Binding port 0 yields a free port, and closing the socket leaves nothing listening
        // there, so the first init cannot reach a server.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        ULConfig.getConfig().set("cop_addr", "http://127.0.0.1:" + port + "/getdatav8");
        // The marker is placed in the default cop object so the fallback result can be told apart
        // from server data.
        ULConfig.getConfig().get("o_common_default_cop_info").asObject().set("s_default_note", "from the default cop");
        NorroViaManager.setGameListener(message -> {
            JsonObject json = JsonObject.readFrom(message);
            if ("/c/copInfoResult".equals(json.get("cmd").asString())) copResults.add(json.get("data").asObject());
        });

        CopManager.init(RuntimeEnvironment.getApplication());
        JsonObject fallback = nextCopInfo();
        assertEquals("from the default cop", fallback.get("s_default_note").asString());
        assertNull(fallback.get("s_server_note"));

        // Starting the stub on the same port lets the second init reach the address set above.
        StubServer.start(port, StubServer.DEFAULT_DATA);
        // The extra config sets both notes: its s_default_note must beat the default, and its
        // s_server_note must lose to the server's.
        CopManager.setExtraCopInfo(new JsonObject().add("s_default_note", "from the extra cop").add("s_server_note", "extra"));
        CopManager.init(RuntimeEnvironment.getApplication());
        JsonObject merged = nextCopInfo();
        assertEquals("from the stub cop server", merged.get("s_server_note").asString());
        assertEquals("from the extra cop", merged.get("s_default_note").asString());
        assertEquals("true", merged.get("b_sdk_open_account_system").asString());
        assertTrue(ULTool.getConfigBoolean("b_sdk_open_account_system", false)); // the string "true" reads as on
        assertEquals("from the stub cop server", ULTool.getConfigString("s_server_note", ""));
        assertNull(ULConfig.getConfig().get("s_server_note")); // the merge leaves the local config as it was
    }
}
