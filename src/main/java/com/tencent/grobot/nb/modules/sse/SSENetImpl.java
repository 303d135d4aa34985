/*
 * Opens server-sent event streams over HttpURLConnection and reports them to one listener. connect
 * registers an id with an empty slot and hands the work to a pooled thread, which opens the
 * connection, fills the slot, sends the request and parses the stream. The connections map is the
 * shared stop signal: removing an id stops its worker at the next check. Whoever removes the id
 * sends the final status, so each connection ends with at most one closed or error event.
 */
package com.tencent.grobot.nb.modules.sse;

import com.tencent.up.nb.core.utils.TLog;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Server-sent event connections, each read on its own worker thread. A connection reports
 * status {connectionId, status: "open" | "closed" | "error", code, message} and one data event
 * {connectionId, event, data, id} per blank-line-ended block of the stream: "data:" lines joined by
 * "\n", "event:" (default "message"), "id:"; lines starting with ":" are comments.
 */
public class SSENetImpl {
    private static final String TAG = "SSENetImpl";

    /**
     * Callbacks run on the worker thread, except the closed status from disconnect or destroy,
     * which runs on the caller's thread.
     */
    public interface SSEEventListener {
        void onSSEDataReceived(Map<String, Object> data);

        void onSSEStatusChanged(Map<String, Object> data);
    }

    private final AtomicInteger nextId = new AtomicInteger(1);
    /** Registered connections; a slot holds its connection once the worker has opened it. */
    private final Map<String, AtomicReference<HttpURLConnection>> connections = new ConcurrentHashMap<>();
    private final ExecutorService workers = Executors.newCachedThreadPool();
    /**
     * Used without a null check by every report, so it has to be set before the first connect.
     */
    private SSEEventListener listener;

    public void setEventListener(SSEEventListener listener) {
        this.listener = listener;
    }

    /**
     * @param options method, body (a map sent as JSON), connectTimeout and readTimeout (ms)
     * @return the connection id, registered at once; the stream is opened on a worker thread,
     *     which stops when the id is no longer registered
     */
    public String connect(final String url, final Map<String, String> headers, final Map<String, Object> options) {
        final String id = "sse_" + nextId.getAndIncrement();
        final AtomicReference<HttpURLConnection> slot = new AtomicReference<>();
        // The id is registered before the task is submitted, so a disconnect right after connect
        // already finds it and the worker then gives up.
        connections.put(id, slot);
        workers.execute(() -> run(id, slot, url, headers, options));
        return id;
    }

    /**
     * Returns false for an unknown id or one that has already ended. The closed status is sent
     * here even when the worker has not yet opened the connection.
     */
    public boolean disconnect(String id) {
        AtomicReference<HttpURLConnection> slot = connections.remove(id);
        if (slot == null) {
            return false;
        }
        // Closing waits for a read in progress, so it is left to a worker; the reader stops at
        // its next line either way.
        HttpURLConnection conn = slot.get();
        // Null means the worker has not opened yet; it will find the id gone and return by itself.
        if (conn != null) {
            workers.execute(conn::disconnect);
        }
        status(id, "closed", 0, "disconnected");
        return true;
    }

    public void destroy() {
        for (String id : connections.keySet()) {
            disconnect(id);
        }
        // Queued conn.disconnect tasks still run after shutdown, and each reader stops at its next
        // line once its id is gone.
        workers.shutdown();
    }

    private void run(String id, AtomicReference<HttpURLConnection> slot, String url,
                     Map<String, String> headers, Map<String, Object> options) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // The slot is filled before the check, so a racing disconnect either sees this
            // connection and closes it, or has already removed the id and is seen here.
            slot.set(conn);
            if (!connections.containsKey(id)) {
                return;
            }
            // A missing method becomes the text "null", which setRequestMethod rejects with a
            // ProtocolException; that is an IOException and ends in an error status.
            conn.setRequestMethod(String.valueOf(options.get("method")));
            conn.setRequestProperty("Accept", "text/event-stream");
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (options.get("connectTimeout") instanceof Number) {
                conn.setConnectTimeout(((Number) options.get("connectTimeout")).intValue());
            }
            if (options.get("readTimeout") instanceof Number) {
                conn.setReadTimeout(((Number) options.get("readTimeout")).intValue());
            }
            Object body = options.get("body");
            if (body instanceof Map) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(new JSONObject((Map<?, ?>) body).toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            if (!connections.containsKey(id)) {
                conn.disconnect();
                return;
            }
            // Any code other than 200 counts as an error, even another 2xx. The id is removed
            // first so that no later path reports a second time.
            if (code != HttpURLConnection.HTTP_OK) {
                connections.remove(id);
                status(id, "error", code, conn.getResponseMessage());
                return;
            }
            status(id, "open", code, "");
            read(id, new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8)));
            // Non-null means the stream ended on its own. Null means disconnect already took the
            // id and reported closed.
            if (connections.remove(id) != null) {
                status(id, "closed", code, "stream ended");
            }
        } catch (IOException e) {
            TLog.e(TAG, "connection " + id + " failed", e);
            if (connections.remove(id) != null) {
                status(id, "error", -1, String.valueOf(e.getMessage()));
            }
        }
    }

    private void read(String id, BufferedReader reader) throws IOException {
        StringBuilder data = null;
        String event = "message";
        // Not reset at a blank line, so the last id carries over to later events until a new id
        // line replaces it.
        String lastId = "";
        // Registration is checked only after readLine returns, so a disconnect during a blocking
        // read takes effect when the next line or the end of the stream arrives.
        for (String line; (line = reader.readLine()) != null && connections.containsKey(id); ) {
            // A block still pending when the stream ends, with no blank line after it, is never
            // dispatched.
            if (line.isEmpty()) {
                if (data != null) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("connectionId", id);
                    map.put("event", event);
                    map.put("data", data.toString());
                    map.put("id", lastId);
                    listener.onSSEDataReceived(map);
                }
                data = null;
                event = "message";
                continue;
            }
            if (line.startsWith(":")) {
                continue;
            }
            // A line without a colon is a field with an empty value. Only one leading space is
            // dropped, so "data:  x" gives " x", and two data lines "a" and "b" join into "a\nb".
            int colon = line.indexOf(':');
            String field = colon < 0 ? line : line.substring(0, colon);
            String value = colon < 0 ? "" : line.substring(colon + 1);
            if (value.startsWith(" ")) {
                value = value.substring(1);
            }
            if (field.equals("data")) {
                data = data == null ? new StringBuilder(value) : data.append('\n').append(value);
            } else if (field.equals("event")) {
                event = value;
            } else if (field.equals("id")) {
                lastId = value;
            }
        }
    }

    /**
     * message can be null when the server sent no reason phrase, and is the text "null" for an
     * exception without a message.
     */
    private void status(String id, String status, int code, String message) {
        Map<String, Object> map = new HashMap<>();
        map.put("connectionId", id);
        map.put("status", status);
        map.put("code", code);
        map.put("message", message);
        listener.onSSEStatusChanged(map);
    }
}
