/*
 * Starts the report web server on a free port by posting the server-started event, then checks the
 * plain-text report over HTTP. It checks status codes, the content type, the French-labelled
 * sections once the profiler has filled a window, a 404 for other paths, and the token check. The
 * stopping event is posted in finally, whether or not an assertion fails.
 */
package com.example.createtickcontroller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.createtickcontroller.config.TickControllerConfig;
import com.example.createtickcontroller.profiler.TickProfiler;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.server.MinecraftServer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

/** The text report over HTTP from a started server. */
class ReportServerTest {
    /**
     * Sends one GET to the loopback address with a fresh client and returns the body as a string.
     */
    private static HttpResponse<String> get(int port, String pathAndQuery) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + pathAndQuery)).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void reportIsServedAndGuardedByTheToken(@TempDir Path dir) throws Exception {
        // Binding port 0 lets the OS pick a free port. The socket is closed before the config is
        // written, so that port is free for the report server.
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Files.writeString(dir.resolve("createtickcontroller-server.toml"), "[web]\nenabled = true\nport = " + port + "\n");
        Launcher.load(Dist.CLIENT, dir);
        MinecraftServer server = Launcher.buildServer();
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        try {
            // Even before any tick, the report is already served.
            assertEquals(200, get(port, "/report").statusCode());
            // Runs one full profiler window plus five ticks, so the per-type data appears in the
            // report.
            for (int i = 0; i < TickProfiler.WINDOW_TICKS + 5; i++) server.tickServer();
            HttpResponse<String> report = get(port, "/report");
            assertEquals("text/plain; charset=utf-8", report.headers().firstValue("Content-Type").orElse(""));
            String body = report.body();
            assertTrue(body.contains("## Serveur") && body.contains("MSPT") && body.contains("diviseur global 1 (manuel 1, urgence 1)"), body);
            assertTrue(body.contains("Steve") && body.contains("Aurora") && body.contains("(1 chargés, 1 en attente)"), body);
            assertTrue(body.contains("MechanicalPressBlockEntity") && body.contains("StationBlockEntity"), body);
            assertEquals(404, get(port, "/other").statusCode());

            // The token is set after the server has started and still governs later requests: a
            // wrong token gives 403 and the right one gives 200.
            TickControllerConfig.webToken = "s3cret";
            assertEquals(403, get(port, "/report?token=wrong").statusCode());
            assertEquals(200, get(port, "/report?token=s3cret").statusCode());
        } finally {
            NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        }
    }
}
