/*
 * Each public method wraps its connection setup in a Request, whose open runs on an
 * SDKExecutorService thread inside request. There, request reads the status and JSON body, then
 * posts the answer or error text back through executeInMainThread. connect, encode and copy are
 * the shared helpers. The singleton holds no request state, so calls may overlap.
 */
package com.lanrato.riversdk.core.net;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.executors.SDKExecutorService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Sends the SDK's requests off the main thread (form POST, GET, multipart upload) and hands the
 * JSON answer, or the error, to the callback on the main thread. With isShowLoading, an Activity
 * context shows a progress dialog until the answer arrives.
 */
public class DoRequestUtil {
    public static final String TAG = "DoRequestUtil";
    /**
     * Milliseconds: 10 s to connect and 15 s per read, applied to every connection by connect.
     */
    public static final int CONNECT_TIMEOUT = 10000;
    public static final int READ_TIMEOUT = 15000;

    /**
     * volatile so a thread passing the unlocked null check in getInstance sees a fully built
     * instance.
     */
    private static volatile DoRequestUtil instance;

    private DoRequestUtil() {
    }

    /**
     * Double-checked locking: the inner check stops two threads that both saw null from each
     * making an instance.
     */
    public static DoRequestUtil getInstance() {
        if (instance == null) {
            synchronized (DoRequestUtil.class) {
                if (instance == null) {
                    instance = new DoRequestUtil();
                }
            }
        }
        return instance;
    }

    public void doPostRequest(Context context, String url, Map<String, String> params, NetCallback<JSONObject> callback) {
        doPostRequest(context, url, params, false, callback);
    }

    /**
     * The body is written inside open, so on the worker thread. For example, a map holding a=1 and
     * b=x y encodes to a=1&b=x%20y, in the map's iteration order.
     */
    public void doPostRequest(Context context, final String url, final Map<String, String> params, boolean isShowLoading, final NetCallback<JSONObject> callback) {
        request(context, isShowLoading, callback, new Request() {
            @Override
            public HttpURLConnection open() throws IOException {
                HttpURLConnection conn = connect(url);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // Closing the stream here ends the body before request calls getResponseCode.
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(encode(params).getBytes(StandardCharsets.UTF_8));
                }
                return conn;
            }
        });
    }

    /**
     * GET requests never show the loading dialog.
     */
    public void doGetRequest(Context context, final String url, final Map<String, String> params, final NetCallback<JSONObject> callback) {
        request(context, false, callback, new Request() {
            @Override
            public HttpURLConnection open() throws IOException {
                String query = encode(params);
                return connect(query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query);
            }
        });
    }

    /**
     * Multipart POST: every param as a form field, and the file at path under fieldName.
     */
    public void uploadFile(Context context, final String url, final String fieldName, final String path, final Map<String, String> params,
                           boolean isShowLoading, final NetCallback<JSONObject> callback) {
        request(context, isShowLoading, callback, new Request() {
            @Override
            public HttpURLConnection open() throws IOException {
                // The prefix plus 32 hex characters of a random UUID makes the delimiter unlikely
                // to appear inside a field value or the file.
                String boundary = "----RiverSDK" + UUID.randomUUID().toString().replace("-", "");
                HttpURLConnection conn = connect(url);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                File file = new File(path);
                try (OutputStream out = conn.getOutputStream()) {
                    StringBuilder fields = new StringBuilder();
                    // params must not be null here, unlike in encode; a null map throws, and
                    // request reports the exception text to the callback.
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        fields.append("--").append(boundary).append("\r\n")
                                .append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"\r\n\r\n")
                                .append(entry.getValue()).append("\r\n");
                    }
                    // The file part's header uses the file's own name and a generic binary content
                    // type.
                    fields.append("--").append(boundary).append("\r\n")
                            .append("Content-Disposition: form-data; name=\"").append(fieldName)
                            .append("\"; filename=\"").append(file.getName()).append("\"\r\n")
                            .append("Content-Type: application/octet-stream\r\n\r\n");
                    out.write(fields.toString().getBytes(StandardCharsets.UTF_8));
                    // A missing or unreadable file throws here and reaches the callback as an
                    // error.
                    try (InputStream in = new FileInputStream(file)) {
                        copy(in, out);
                    }
                    // The leading CRLF ends the file data, and the trailing -- closes the whole
                    // multipart body.
                    out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
                }
                return conn;
            }
        });
    }

    /**
     * open must return a connection whose request is fully written; request only reads the
     * response from it.
     */
    private interface Request {
        HttpURLConnection open() throws IOException;
    }

    private void request(final Context context, boolean isShowLoading, final NetCallback<JSONObject> callback, final Request request) {
        // The dialog is created on the calling thread, before the work is queued.
        final ProgressDialog loading = isShowLoading ? showLoading(context) : null;
        SDKExecutorService.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject result = null;
                String error = null;
                try {
                    HttpURLConnection conn = request.open();
                    int status = conn.getResponseCode();
                    // Any status other than 200, including 201 or 204, becomes an error such as
                    // HTTP 204, and the body is not read.
                    if (status != HttpURLConnection.HTTP_OK) {
                        error = "HTTP " + status;
                    } else {
                        ByteArrayOutputStream body = new ByteArrayOutputStream();
                        try (InputStream in = conn.getInputStream()) {
                            copy(in, body);
                        }
                        // A body that is not a JSON object throws here, so the callback gets the
                        // exception text instead.
                        result = new JSONObject(body.toString("UTF-8"));
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    LogHelper.e(TAG, "request error", e);
                    error = e.toString();
                }
                // Final copies let the main-thread Runnable capture the outcome.
                final JSONObject answer = result;
                final String errorMsg = error;
                SDKExecutorService.getInstance().executeInMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // loading is only non-null when showLoading saw an Activity, so the cast
                        // holds; a finished activity skips the dismiss.
                        if (loading != null && loading.isShowing() && CommonUtils.isValidActivity((Activity) context)) {
                            loading.dismiss();
                        }
                        // With no callback the request still runs and its outcome is dropped.
                        if (callback == null) {
                            return;
                        }
                        // Exactly one of answer and errorMsg is set: success leaves error null,
                        // and every failure path sets error and leaves result null.
                        if (answer != null) {
                            callback.callbackSuccess(answer);
                        } else {
                            callback.callbackError(errorMsg);
                        }
                    }
                });
            }
        });
    }

    /**
     * Only an Activity on the main thread can show the dialog; retries from worker threads go
     * without it.
     */
    private ProgressDialog showLoading(Context context) {
        // Without these checks, a worker thread or a finished activity would fail when showing the
        // dialog; here the request simply goes without one.
        if (!(context instanceof Activity) || !CommonUtils.isValidActivity((Activity) context)
                || Looper.myLooper() != Looper.getMainLooper()) {
            return null;
        }
        ProgressDialog dialog = new ProgressDialog(context);
        // Not cancelable, so the back key cannot hide it before the answer arrives.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    private static HttpURLConnection connect(String url) throws IOException {
        // The full url is logged, including any GET query.
        LogHelper.i(TAG, "request url = " + url);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        return conn;
    }

    /**
     * Null values become empty parameters; a null or empty map yields "" because getEncodedQuery
     * returns null when no parameter was added.
     */
    private static String encode(Map<String, String> params) {
        Uri.Builder builder = new Uri.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        String query = builder.build().getEncodedQuery();
        return query == null ? "" : query;
    }

    /**
     * Copies in 8 KB chunks until read returns -1; it closes neither stream, leaving that to its
     * callers.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
