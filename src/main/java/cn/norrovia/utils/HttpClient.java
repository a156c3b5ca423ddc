/*
 * Runs HTTP requests described by UrlRequest. request() queues work on one background thread and
 * runs execute() there. It then posts either the UTF-8 body or an error message to the main
 * looper, so callbacks arrive on the main thread in the order requests were submitted. execute()
 * can also be called directly, which blocks the current thread. The nested callback classes turn
 * the raw Object result into a String or a parsed JsonValue before subclasses see it.
 */
package cn.norrovia.utils;

import android.os.Handler;
import android.os.Looper;

import com.eclipsesource.json.JsonValue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP 请求：按先后顺序在一个后台线程执行，结果回到主线程
 */
public class HttpClient {
    // One thread, so requests go out in the order they were made.
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static class UrlRequest {
        public final String url;
        /**
         * Defaults to GET. setRequestMethod throws on a method name it does not support, and
         * request() turns that exception into onError.
         */
        public String method = "GET";
        /**
         * LinkedHashMap keeps the headers in insertion order when they are copied onto the
         * connection.
         */
        public final Map<String, String> headers = new LinkedHashMap<>();
        public byte[] body;
        /**
         * Applied separately to connect and to read, so a slow exchange can take longer than this
         * one value in total.
         */
        public int timeoutMs = 10000;

        public UrlRequest(String url) {
            this.url = url;
        }
    }

    public interface ResultCallback {
        void onSuccess(Object result);

        void onError(String msg);

        abstract class StringCallback implements ResultCallback {
            @Override
            public final void onSuccess(Object result) {
                onSuccess(String.valueOf(result));
            }

            public abstract void onSuccess(String data);
        }
    }

    public interface Callbacks {
        /** 响应体按 JSON 解析，解析失败走 onError */
        abstract class JsonCallback implements ResultCallback {
            @Override
            public final void onSuccess(Object result) {
                JsonValue value;
                // A body that is not valid JSON is reported through onError with the parser's
                // message. In that case onSuccess(JsonValue) is never called.
                try {
                    value = JsonValue.readFrom(String.valueOf(result));
                } catch (Exception e) {
                    onError("json parse error:" + e.getMessage());
                    return;
                }
                onSuccess(value);
            }

            public abstract void onSuccess(JsonValue value);
        }
    }

    public static void request(final UrlRequest request, final ResultCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String body = null;
                String error = null;
                try {
                    body = execute(request);
                } catch (Exception e) {
                    // Falls back to the exception's text form when it has no message, so error is
                    // never null after a failure. The success branch is therefore taken only when
                    // execute returned normally.
                    error = String.valueOf(e.getMessage() != null ? e.getMessage() : e);
                }
                final String result = body;
                final String msg = error;
                // The callback runs on the main thread. The background thread moves on to the next
                // queued request without waiting for it.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (msg == null) callback.onSuccess(result);
                        else callback.onError(msg);
                    }
                });
            }
        });
    }

    /**
     * 在当前线程执行请求；非 2xx 的响应抛出异常
     */
    public static String execute(UrlRequest request) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(request.url).openConnection();
        try {
            conn.setRequestMethod(request.method);
            conn.setConnectTimeout(request.timeoutMs);
            conn.setReadTimeout(request.timeoutMs);
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            // Only a non-null body switches the connection to output mode and is written. A
            // request without a body sends none.
            if (request.body != null) {
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(request.body);
                }
            }
            int code = conn.getResponseCode();
            // Any status outside 200 to 299 is thrown. For example, a 404 becomes the message
            // "http status 404", which request() passes to onError.
            if (code < 200 || code >= 300) {
                throw new Exception("http status " + code);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) bytes.write(buffer, 0, n);
                return bytes.toString("UTF-8");
            }
        } finally {
            // Runs whether the request succeeded or threw, so the connection is always released.
            conn.disconnect();
        }
    }
}
