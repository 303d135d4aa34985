/*
 * Runs get, post and download requests as one task each on a shared cached pool and reports each
 * result once to its listener, on that worker thread. target may rewrite the host, the HTTP status
 * is mapped to a result code, and the body is either read into a UTF-8 string or streamed to a
 * file with progress callbacks.
 */
package com.tencent.grobot.api.system;

import android.text.TextUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Requests on worker threads; the listener is called there. Code 0 is success, with the body (or
 * the file path of a download); otherwise the HTTP status, or -1 when the request failed.
 * The setting {@code grobot.server} (a system property such as "http://127.0.0.1:8080") sends
 * every request to that server, with the path and query kept.
 */
public class HTTPS {
    public interface Listener {
        void onHttpResponse(int code, String resultOrPath);

        void onDownloadProgress(long current, long total);
    }

    public abstract static class BaseListener implements Listener {
        @Override
        public void onDownloadProgress(long current, long total) {
        }
    }

    /**
     * A cached pool adds a thread for each concurrent request and reuses idle ones, so a slow
     * download does not hold up other calls.
     */
    private static final ExecutorService pool = Executors.newCachedThreadPool();

    public static void get(String url, Listener listener) {
        request(url, null, null, listener);
    }

    public static void post(String url, JSONObject body, Listener listener) {
        request(url, body.toString(), null, listener);
    }

    public static void download(String url, String path, Listener listener) {
        request(url, null, path, listener);
    }

    private static void request(String url, String body, String path, Listener listener) {
        pool.execute(() -> {
            int code;
            String result = "";
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(target(url)).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(30000);
                // Writing a body makes HttpURLConnection send the request as a POST; without a
                // body it stays a GET.
                if (body != null) {
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json");
                    try (OutputStream os = conn.getOutputStream()) {
                        os.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                }
                // Any status other than 200 is passed on as the code with an empty result, and the
                // body is not read.
                code = conn.getResponseCode() == HttpURLConnection.HTTP_OK ? 0 : conn.getResponseCode();
                if (code == 0) {
                    try (InputStream in = conn.getInputStream()) {
                        result = path == null ? read(in) : save(in, path, conn.getContentLengthLong(), listener);
                    }
                }
            } catch (IOException e) {
                code = -1;
                result = e.toString();
                // A failed download removes its partial file, so after code -1 no truncated file
                // is left at the path.
                if (path != null) new File(path).delete();
            }
            if (listener != null) listener.onHttpResponse(code, result);
        });
    }

    private static String target(String url) throws IOException {
        String server = System.getProperty("grobot.server");
        return TextUtils.isEmpty(server) ? url : server + new URL(url).getFile();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }

    private static String save(InputStream in, String path, long total, Listener listener) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        long current = 0;
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                current += n;
                // total is the Content-Length, or -1 when the server sends none, so listeners
                // cannot always divide by it.
                if (listener != null) listener.onDownloadProgress(current, total);
            }
        }
        return path;
    }
}
