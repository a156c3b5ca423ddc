/*
 * Stand-in for the maker's servers that the SDK calls (cop config, statistics upload, white list,
 * server time, IP location, network check): one small local HTTP server on 127.0.0.1. Its answers
 * come from the data file stubs/data/stub-server.json; statistics uploads are kept as received.
 * Run: StubServer.start(port, dataFile).
 */
package cn.norrovia.stub;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StubServer {
    public static final String DEFAULT_DATA = "stubs/data/stub-server.json";
    private static HttpServer server;
    private static JsonObject data;
    /** 收到的统计上报（解码后的 updata 文本），按到达顺序 */
    public static final List<String> uploads = Collections.synchronizedList(new ArrayList<String>());

    public static synchronized void start(int port, String dataFile) throws IOException {
        if (server != null) return;
        data = JsonObject.readFrom(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", StubServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = parse(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        int status = 200;
        String reply;
        if (path.startsWith("/getdata")) {
            JsonObject cop = data.get("cop").asObject();
            JsonValue found = cop.get(query.get("gameid") + "_" + query.get("qudao"));
            if (found == null) found = cop.get(String.valueOf(query.get("gameid")));
            reply = found != null ? found.toString() : new JsonObject().add("code", -1).add("mess", "no cop for game").toString();
        } else if (path.equals("/statistics")) {
            String text = "1".equals(ex.getRequestHeaders().getFirst("isEncrypt"))
                    ? new String(xor(body), StandardCharsets.UTF_8)
                    : parse(new String(body, StandardCharsets.UTF_8)).get("updata");
            uploads.add(text);
            reply = "ok";
        } else if (path.equals("/checkwhiteuser")) {
            boolean white = false;
            for (JsonValue id : data.get("white_users").asArray()) {
                white |= id.asString().equals(query.get("userId")) || id.asString().equals(query.get("openId"));
            }
            reply = new JsonObject().add("code", white ? 1 : 0).add("msg", white ? "white user" : "not a white user").toString();
        } else if (path.equals("/getservertime")) {
            reply = String.valueOf(System.currentTimeMillis());
        } else if (path.equals("/iplocation")) {
            reply = data.get("ip_area").toString();
        } else if (path.equals("/checkNetwork")) {
            reply = "ok";
        } else {
            status = 404;
            reply = "not found";
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** 统计协议的异或编码（与客户端相同，自逆） */
    private static byte[] xor(byte[] in) {
        byte key = (byte) (in.length % 0x7F);
        if (key == 0) key = 0x7F;
        byte[] out = new byte[in.length];
        for (int i = 0; i < in.length; i++) out[i] = (byte) (in[i] ^ key);
        return out;
    }

    private static Map<String, String> parse(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }
}
