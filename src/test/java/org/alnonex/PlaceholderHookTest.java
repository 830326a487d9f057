/*
 * Checks that when PlaceholderAPI is present, the first-join line passes through it, so
 * %player_name% in messages.yml comes out as the player's name.
 */
package org.alnonex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;

import standin.StandInServer;

class PlaceholderHookTest extends StandInTest {

    @Test
    void joinLineGetsPlaceholderApiPlaceholders() throws Exception {
        writePluginFile("messages.yml", "firstjoin:\n  message: \"Hello %player_name%\"\n");
        // Built by hand instead of with start(), so that PlaceholderAPI is enabled before the
        // plugin loads.
        server = new StandInServer(folder);
        server.enablePlaceholderApi();
        server.load(new File("target/classes"));
        server.join("Alice", false, false);
        server.tick(10);
        assertEquals(List.of("Hello Alice"), plain(server.getConsole(), "chat"));
    }
}
