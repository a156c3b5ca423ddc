/*
 * Builds POST requests for statistics uploads and sends them through HttpClient. A Request wraps a
 * UrlRequest that carries either raw bytes or a URL-encoded form body. When the static
 * blockRequest flag is set, send() runs the request on the caller's thread; otherwise it queues it
 * in the background. Both paths report only through onResponse or onError, and onSuccess(String)
 * is never called here.
 */
package sdk.support.core;

import cn.norrovia.utils.HttpClient;

import java.net.URLEncoder;
import java.util.Map;

/**
 * 统计上报的HTTP请求，执行交给HttpClient
 */
public class HttpRequest {
    /** 为true时请求在调用线程上同步执行，否则在后台线程执行、结果回到主线程 */
    public static boolean blockRequest;

    public enum Method {
        POST
    }

    public interface Callbacks {
        interface Callback {
            void onSuccess(String response);

            void onResponse(Object data);

            void onError(String error);
        }
    }

    public static class Request {
        private final HttpClient.UrlRequest urlRequest;

        public Request(String url, Map<String, String> headers, byte[] body, Method method) {
            urlRequest = new HttpClient.UrlRequest(url);
            urlRequest.method = method.name();
            // Copies the caller's headers into the request. A null map throws
            // NullPointerException.
            urlRequest.headers.putAll(headers);
            urlRequest.body = body;
        }

        /** 表单请求：参数以application/x-www-form-urlencoded发送 */
        public Request(String url, Map<String, String> headers, Map<String, String> form, Method method) {
            this(url, headers, encodeForm(form), method);
            // Set after the delegated constructor, so it replaces any Content-Type the caller
            // passed in headers.
            urlRequest.headers.put("Content-Type", "application/x-www-form-urlencoded");
        }
    }

    private static byte[] encodeForm(Map<String, String> form) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : form.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // URLEncoder turns spaces into '+', so {a: "x y"} becomes a=x+y. A null key or
                // value makes encode throw, and this is rethrown as IllegalArgumentException.
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            return sb.toString().getBytes("UTF-8");
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static void send(Request request, final Callbacks.Callback callback) {
        if (blockRequest) {
            String body;
            try {
                body = HttpClient.execute(request.urlRequest);
            } catch (Exception e) {
                // String.valueOf turns a missing exception message into the text "null" rather
                // than passing null on.
                callback.onError(String.valueOf(e.getMessage()));
                return;
            }
            // Passes the body String to onResponse, which is the same type the asynchronous path
            // delivers.
            callback.onResponse(body);
            return;
        }
        HttpClient.request(request.urlRequest, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                callback.onResponse(obj);
            }

            @Override
            public void onError(String msg) {
                callback.onError(msg);
            }
        });
    }
}
