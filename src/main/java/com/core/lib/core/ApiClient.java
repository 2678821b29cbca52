/*
 * Runs form POST requests on a fixed pool of three threads. post and http_post wrap their
 * arguments in a Call, and enqueue records it in the shared CALLS list and submits it. Call.run
 * then rewrites the URL with serverUrl, sends the form, reads the body and routes the result to
 * the AsyncRequest. Each Call removes itself from CALLS when it ends, while clearRequestQueue
 * marks every listed Call cancelled, which suppresses its later callbacks. BitmapManager also uses
 * openGet and readAll for plain GET downloads.
 */
package com.core.lib.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.core.lib.utils.main.AppManager;
import com.core.lib.utils.main.UIHelper;
import com.welsanex.bloodGlucose.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * HTTP POST 客户端。参数表中每一项作为一个表单字段发送(form-urlencoded)，
 * "ht" 的值为 JSONObject(或其 JSON 文本)，发送的是它的 JSON 文本。
 * post: 回调在主线程，data 为返回体中的 Result (JSONObject)。
 * http_post: 回调在后台线程，data 为返回体原文 (String)。
 */
public class ApiClient {
    /** 网络错误(无法连接、读写失败) */
    public static final int ERROR_NETWORK = -1;
    /** 返回体无法解析 */
    public static final int ERROR_PARSE = -2;

    /** 服务器地址设置：设置后所有 URL 的 scheme+host(+port) 换成这个值 */
    public static final String PROPERTY_SERVER = "api.server";

    /**
     * Timeouts in ms: 15 s to connect and 30 s between reads.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    /**
     * At most three requests run at once; later ones wait in the pool's queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Every Call not yet finished, guarded by synchronizing on the list itself.
     */
    private static final List<Call> CALLS = new ArrayList<Call>();

    /**
     * 按系统属性 api.server 改写 URL：保留 path 和 query，换掉 scheme+host(+port)。
     * 未设置时原样返回。
     */
    public static String serverUrl(String url) {
        String server = System.getProperty(PROPERTY_SERVER);
        if (url == null || server == null || server.length() == 0) {
            return url;
        }
        // A URL without a scheme separator cannot be split, so it is returned unchanged.
        int schemeEnd = url.indexOf("://");
        if (schemeEnd < 0) {
            return url;
        }
        int hostStart = schemeEnd + 3;
        int restStart = url.length();
        // The host part ends at the first '/', '?' or '#'. Without one, the whole URL counts as
        // host, and only the server value is returned.
        for (int i = hostStart; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c == '/' || c == '?' || c == '#') {
                restStart = i;
                break;
            }
        }
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + url.substring(restStart);
    }

    /** 同 http_post(..., false)：失败时不提示网络错误 */
    public static void http_post(String url, Map<String, Object> params, Object unused,
            AsyncRequest request, String tag) {
        http_post(url, params, unused, request, tag, false);
    }

    /** 回调在后台线程，RequestComplete 的 data 为返回体原文 */
    public static void http_post(String url, Map<String, Object> params, Object unused,
            AsyncRequest request, String tag, boolean needNetToast) {
        enqueue(new Call(url, params, request, tag, needNetToast, false));
    }

    /** 回调在主线程，RequestComplete 的 data 为返回体的 Result 对象；Status 非 200 时走 RequestError */
    public static void post(String url, Map<String, Object> params, Object unused,
            AsyncRequest request, String tag, boolean needNetToast) {
        enqueue(new Call(url, params, request, tag, needNetToast, true));
    }

    /** 丢弃排队中和进行中的请求，它们的回调不再送达 */
    public static void clearRequestQueue() {
        synchronized (CALLS) {
            for (Call call : CALLS) {
                call.cancel();
            }
            CALLS.clear();
        }
    }

    private static void enqueue(Call call) {
        synchronized (CALLS) {
            CALLS.add(call);
            // Adding to the list and submitting happen under the same lock, so clearRequestQueue
            // cannot miss a Call or run between the two steps.
            call.future = EXECUTOR.submit(call);
        }
    }

    private static void remove(Call call) {
        synchronized (CALLS) {
            CALLS.remove(call);
        }
    }

    /** 表单编码：key=value&...，值为 String.valueOf(value)(JSONObject 即其 JSON 文本) */
    private static String encodeForm(Map<String, Object> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            // Keys and values are URL-encoded as UTF-8, so a space becomes '+'. A null value is
            // sent as the text null, and a null map gives an empty body.
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                sb.append('=');
                sb.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        }
        return sb.toString();
    }

    /** GET 连接(地址按 api.server 改写)，非 2xx 时断开并抛出 IOException */
    static HttpURLConnection openGet(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl(url)).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        int code = conn.getResponseCode();
        if (code < 200 || code >= 300) {
            conn.disconnect();
            throw new IOException("HTTP " + code);
        }
        return conn;
    }

    /**
     * Reads until end of stream in 4 KB chunks; the caller owns the stream and closes it.
     */
    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    private static void showNetToast() {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                // The toast needs a live activity's context; with none registered, nothing is
                // shown.
                Activity activity = AppManager.getAppManager().currentActivity();
                if (activity != null) {
                    UIHelper.showToast(activity.getApplicationContext(), R.string.check_network);
                }
            }
        });
    }

    /** 非 2xx 应答 */
    private static class HttpStatusException extends IOException {
        /**
         * The HTTP status, which is passed to RequestError as the error code instead of
         * ERROR_NETWORK.
         */
        final int code;

        HttpStatusException(int code) {
            super("HTTP " + code);
            this.code = code;
        }
    }

    private static class Call implements Runnable {
        final String url;
        final Map<String, Object> params;
        final AsyncRequest request;
        final String tag;
        final boolean needNetToast;
        final boolean parseResult;
        /**
         * These are volatile because cancel runs on a caller's thread, while run and the posted
         * callbacks read them on other threads.
         */
        volatile boolean cancelled;
        volatile HttpURLConnection connection;
        /**
         * Written in enqueue under the CALLS lock.
         */
        Future<?> future;

        Call(String url, Map<String, Object> params, AsyncRequest request, String tag,
                boolean needNetToast, boolean parseResult) {
            this.url = url;
            this.params = params;
            this.request = request;
            this.tag = tag;
            this.needNetToast = needNetToast;
            this.parseResult = parseResult;
        }

        void cancel() {
            cancelled = true;
            if (future != null) {
                // Passing false means a running thread is not interrupted. Instead, the disconnect
                // below makes blocking I/O in execute fail, and the cancelled flag stops the
                // callback.
                future.cancel(false);
            }
            HttpURLConnection conn = connection;
            if (conn != null) {
                conn.disconnect();
            }
        }

        @Override
        public void run() {
            // A Call cancelled while still queued sends nothing.
            if (cancelled) {
                return;
            }
            try {
                String body = execute();
                if (parseResult) {
                    JSONObject result;
                    try {
                        result = new JSONObject(body).getJSONObject("Result");
                    } catch (JSONException e) {
                        fail(ERROR_PARSE, e.getMessage());
                        return;
                    }
                    // A missing Status reads as 0, so it is treated as a refusal.
                    int status = result.optInt("Status");
                    if (status != 200) {
                        // 服务器拒绝：交给 RequestError，code 为该 Status(不是网络错误，不提示)
                        deliverError(status, result.toString());
                        return;
                    }
                    complete(result);
                } else {
                    complete(body);
                }
            } catch (HttpStatusException e) {
                // This catch comes before IOException because HttpStatusException is its subclass.
                // For example, a 404 reaches RequestError with code 404.
                fail(e.code, e.getMessage());
            } catch (IOException e) {
                fail(ERROR_NETWORK, e.toString());
            } finally {
                // Runs on every path, so a finished Call never stays in CALLS.
                remove(this);
            }
        }

        private String execute() throws IOException {
            // The body is built before connecting so that its exact length can be declared with
            // setFixedLengthStreamingMode.
            byte[] form = encodeForm(params).getBytes("UTF-8");
            HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl(url)).openConnection();
            // Published so that cancel can disconnect the request while it blocks.
            connection = conn;
            try {
                conn.setConnectTimeout(CONNECT_TIMEOUT);
                conn.setReadTimeout(READ_TIMEOUT);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded; charset=UTF-8");
                conn.setFixedLengthStreamingMode(form.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(form);
                } finally {
                    out.close();
                }
                int code = conn.getResponseCode();
                if (code < 200 || code >= 300) {
                    throw new HttpStatusException(code);
                }
                InputStream in = conn.getInputStream();
                try {
                    return new String(readAll(in), "UTF-8");
                } finally {
                    in.close();
                }
            } finally {
                // Cleared on every exit, so a later cancel finds nothing to disconnect.
                conn.disconnect();
                connection = null;
            }
        }

        private void complete(final Object data) {
            // cancelled is checked here and again on the main thread, because clearRequestQueue
            // may run after the post but before the callback.
            if (cancelled || request == null) {
                return;
            }
            if (parseResult) {
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!cancelled) {
                            request.RequestComplete(tag, data);
                        }
                    }
                });
            } else {
                // http_post results are delivered on the executor thread, so callers must switch
                // threads themselves before touching views.
                request.RequestComplete(tag, data);
            }
        }

        private void fail(final int errorId, final String message) {
            if (cancelled) {
                return;
            }
            // fail handles network, parse and HTTP-status errors, so with needNetToast set, each
            // of them shows the network toast. Refusals by Status go straight to deliverError
            // without it.
            if (needNetToast) {
                showNetToast();
            }
            deliverError(errorId, message);
        }

        private void deliverError(final int errorId, final String message) {
            if (cancelled || request == null) {
                return;
            }
            if (parseResult) {
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!cancelled) {
                            request.RequestError(tag, errorId, message);
                        }
                    }
                });
            } else {
                request.RequestError(tag, errorId, message);
            }
        }
    }
}
