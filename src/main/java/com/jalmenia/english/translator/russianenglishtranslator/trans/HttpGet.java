/*
 * Runs a GET on a new thread for each call, with the parameters encoded into the query string. It
 * reads the whole body as UTF-8 and reports exactly one of onSuccess or onError through the
 * activity's runOnUiThread. readAll is also called directly to read POST responses.
 */
package com.jalmenia.english.translator.russianenglishtranslator.trans;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * HTTP GET off the main thread; the answer comes back on the activity's UI thread.
 */
public class HttpGet {
    private static final int TIMEOUT_MS = 10000;

    public interface TransResult {
        void onError(String errorInfo);

        void onSuccess(String result);
    }

    public static void get(String host, Map<String, String> params, Activity activity, TransResult callback) {
        // The URL is built on the caller's thread, before the request thread starts.
        final String url = host + "?" + encodeParams(params);
        new Thread(() -> {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(TIMEOUT_MS);
                conn.setReadTimeout(TIMEOUT_MS);
                // Sends the request. Any code other than 200 is reported as "HTTP " plus the code,
                // and no body is read.
                int code = conn.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    activity.runOnUiThread(() -> callback.onError("HTTP " + code));
                    return;
                }
                String body = readAll(conn.getInputStream());
                activity.runOnUiThread(() -> callback.onSuccess(body));
            } catch (Exception e) {
                // Malformed URLs, timeouts and read failures all end here and reach the caller as
                // the exception's toString().
                activity.runOnUiThread(() -> callback.onError(e.toString()));
            } finally {
                // conn stays null when the URL cannot be built or opened.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }).start();
    }

    private static String encodeParams(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                // Only values are URL-encoded; keys go in as they are, and a null value becomes
                // empty. For example, q = "a b" gives "q=a+b".
                builder.append(entry.getKey()).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this only wraps a checked exception.
            throw new IllegalStateException(e);
        }
        return builder.toString();
    }

    public static String readAll(InputStream in) throws java.io.IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The bytes are decoded as UTF-8, and try-with-resources closes the stream even when a
            // read fails.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
