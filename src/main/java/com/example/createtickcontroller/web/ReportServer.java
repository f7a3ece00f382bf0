/*
 * Holds at most one HttpServer in a static field, created by start and released by stop, both
 * synchronized on the class. Every request path is routed to handle, which answers 404 for
 * anything but /report and checks the token when one is configured. Otherwise it wakes the
 * profiler and sends the built text report. Responses are plain UTF-8 text sent with an exact byte
 * length.
 */
package com.example.createtickcontroller.web;

import com.example.createtickcontroller.config.TickControllerConfig;
import com.example.createtickcontroller.profiler.TickProfiler;
import com.mojang.logging.LogUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import org.slf4j.Logger;

/**
 * The smallest HTTP server for the text report: {@code GET /report} on
 * {@code web.bindAddress:web.port}, refused with 403 when {@code web.token} is set and the
 * request's {@code token} parameter differs. Reading the report keeps the profiler awake.
 */
public final class ReportServer {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static HttpServer server;

    private ReportServer() {}

    public static synchronized void start() {
        // A second start while running returns at once, so the address is never bound twice.
        if (server != null) return;
        try {
            HttpServer s = HttpServer.create(
                    new InetSocketAddress(TickControllerConfig.webBindAddress, TickControllerConfig.webPort), 0);
            s.createContext("/", ReportServer::handle);
            // One daemon thread serves requests in turn and does not keep the JVM alive at
            // shutdown.
            s.setExecutor(Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "CTC report");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            // Set only after start succeeds, so a failed bind leaves null and a later start can
            // try again.
            server = s;
            LOGGER.info("Text report on http://{}:{}/report", TickControllerConfig.webBindAddress, TickControllerConfig.webPort);
        } catch (IOException | RuntimeException e) {
            // RuntimeException is caught too: an out-of-range port such as 70000 makes
            // InetSocketAddress throw IllegalArgumentException. Either way the failure is only
            // logged.
            LOGGER.warn("Could not start the text report on {}:{}", TickControllerConfig.webBindAddress,
                    TickControllerConfig.webPort, e);
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        // Closing the exchange on every branch, also when building the report throws, ends the
        // request.
        try (exchange) {
            if (!exchange.getRequestURI().getPath().equals("/report")) {
                send(exchange, 404, "not found\n");
            } else if (!TickControllerConfig.webToken.isEmpty()
                    && !TickControllerConfig.webToken.equals(token(exchange.getRequestURI().getRawQuery()))) {
                // A request without a token gives null, which never equals a set token, so it is
                // refused too.
                send(exchange, 403, "forbidden\n");
            } else {
                TickProfiler.touch();
                send(exchange, 200, TextReport.build());
            }
        }
    }

    /** The {@code token} query parameter, or null. */
    private static String token(String query) {
        if (query == null) return null;
        // The first pair starting with token= wins and its value is URL-decoded: for
        // a=1&token=ab%21 the result is ab!.
        for (String pair : query.split("&")) {
            if (pair.startsWith("token=")) return URLDecoder.decode(pair.substring(6), StandardCharsets.UTF_8);
        }
        return null;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        // The length sent is the byte count, not the char count: é is one char but two bytes in
        // UTF-8.
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
