/*
 * Provides an embedded JDK HTTP server on a free loopback port, with helpers that register a
 * handler and return the full URL for it, a zip builder for bundle bodies and a wait that advances
 * the Robolectric main looper. Handlers run on a cached thread pool, so a handler blocked on a
 * latch does not hold up other requests. The tests create one per test instance and close it after
 * each test.
 */
package com.tencent.up.nb;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** An HTTP server on 127.0.0.1 for the tests of the page, and waiting helpers. */
public class TestServer implements Closeable {
    private final HttpServer server;

    public TestServer() throws IOException {
        // Port 0 lets the OS pick a free port, read back in handle(); a backlog of 0 takes the
        // system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Without an executor the server handles requests on its one dispatcher thread, so a
        // handler blocked in notFoundAfter would stall every other path.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String handle(String path, HttpHandler handler) {
        server.createContext(path, handler);
        // Contexts match by path prefix, so a path registered here also answers longer paths that
        // start with it.
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public String serve(String path, String contentType, byte[] body) {
        return handle(path, exchange -> {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            // For HEAD, -1 sends no body length; other methods get the exact length of body.
            exchange.sendResponseHeaders(200, "HEAD".equals(exchange.getRequestMethod()) ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    /** Answers path with 404 once reply is counted down. */
    public String notFoundAfter(String path, CountDownLatch reply) {
        return handle(path, exchange -> {
            try {
                // Blocks this handler's pool thread until the test counts down, which lets a test
                // put this reply after others.
                reply.await();
            } catch (InterruptedException e) {
                // Wrapped because HttpHandler.handle may throw only IOException.
                throw new IOException(e);
            }
            // -1 means the 404 has no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
    }

    @Override
    public void close() {
        // A delay of 0 stops at once without waiting for open exchanges.
        server.stop(0);
    }

    /** A zip of name/content pairs. */
    public static byte[] zip(String... entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // Entries alternate name and content, e.g. zip("a.json", "{}", "b.js", "x") gives two
            // entries; an odd count throws ArrayIndexOutOfBoundsException on the last name.
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry(entries[i]));
                zip.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return bytes.toByteArray();
    }

    /** Runs the main looper, its clock going with real time, until the condition holds; fails after 10 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of 20 ms sleep give about 10 s of wall time, and the looper clock also moves
        // 10 s in total, before the AssertionError.
        for (int i = 0; i < 500; i++) {
            // Advancing the paused looper's clock runs main-thread messages posted by background
            // work, including delayed ones now due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            // The sleep gives the server and download threads real time; idling the looper does
            // not run them.
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met");
    }
}
