/*
 * Runs the update check against a local HTTP server that answers a fixed body. It checks that only
 * an op is told of a newer version on join, and that a body equal to the running version gives no
 * notice.
 */
package org.alnonex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import com.sun.net.httpserver.HttpServer;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class UpdateCheckTest extends StandInTest {

    private HttpServer http;

    /**
     * Starts the plugin with update-check.url pointing at a local server that answers the body.
     */
    private void startAnswering(String body) throws Exception {
        // Port 0 lets the system pick a free port, which getAddress reads back for the config URL.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        http.start();
        writePluginFile("config.yml", "update-check:\n  url: http://127.0.0.1:" + http.getAddress().getPort() + "/version\n");
        start();
        // Waits for the asynchronous check, so latestVersion is settled before anyone joins.
        server.getScheduler().awaitAsyncTasks();
    }

    @AfterEach
    void stopHttp() {
        // Frees the port after each test; a delay of 0 stops at once.
        http.stop(0);
    }

    @Test
    void opIsToldOfANewerVersionOnJoin() throws Exception {
        // The plugin trims the trailing newline, so 9.9.9 is compared as it stands against the
        // running version.
        startAnswering("9.9.9\n");
        Player bob = server.join("Bob", true, true);
        Player alice = server.join("Alice", true, false);
        assertEquals(List.of("A new CladeWelcome version is out: 9.9.9", "Download it from the plugin page.",
                "Restart the server once it is installed."), plain(bob, "chat"));
        assertTrue(plain(alice, "chat").isEmpty());
    }

    @Test
    void theRunningVersionGivesNoNotice() throws Exception {
        // The test expects this body to equal the running plugin version, so no notice is sent.
        startAnswering("1.0.0");
        Player bob = server.join("Bob", true, true);
        assertTrue(plain(bob, "chat").isEmpty());
    }
}
