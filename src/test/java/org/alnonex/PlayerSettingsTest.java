/*
 * Exercises /cladewelcome toggle from command to join. A switched-off module is skipped at join
 * while the rest of the welcome still arrives, and toggling again restores it. The choice survives
 * a restart through data.yml. Malformed commands, unknown modules and console senders get replies
 * and leave every setting unchanged.
 */
package org.alnonex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class PlayerSettingsTest extends StandInTest {

    @Test
    void toggledModuleIsSkippedOnJoinUntilToggledBack() throws Exception {
        start();
        Player alice = server.join("Alice", true, false);
        // The toggle lands before the delayed welcome runs, so this same join already skips the
        // sound.
        server.dispatch(alice, "/cladewelcome toggle sounds");
        assertEquals("sounds switched off for you.", last(plain(alice, "chat")));
        server.tick(10);
        assertTrue(plain(alice, "sound").isEmpty());
        assertEquals(1, plain(alice, "bossbar").size(), "the rest of the welcome arrives");

        // A command without the leading slash and with an upper-case module name is accepted.
        server.dispatch(alice, "cladewelcome toggle SOUNDS");
        assertEquals("sounds switched on again for you.", last(plain(alice, "chat")));
        server.quit("Alice");
        alice = server.join("Alice", true, false);
        server.tick(10);
        assertEquals(1, plain(alice, "sound").size());
    }

    @Test
    void optOutOfMessagesHoldsAfterARestart() throws Exception {
        start();
        server.dispatch(server.join("Bob", true, false), "cladewelcome toggle messages");
        server.stop();

        start();
        Player bob = server.join("Bob", true, false);
        Player alice = server.join("Alice", true, false);
        server.tick(10);
        assertTrue(plain(bob, "chat").stream().noneMatch(line -> line.contains("Alice")));
        // The other player still sees both join broadcasts, which start with "+ ", and the console
        // gets both.
        assertEquals(2, plain(alice, "chat").stream().filter(line -> line.startsWith("+ ")).count());
        assertEquals(2, plain(server.getConsole(), "chat").size());
    }

    @Test
    void refusedFormsChangeNothing() throws Exception {
        start();
        Player alice = server.join("Alice", true, false);
        server.dispatch(alice, "cladewelcome toggle foo");
        server.dispatch(alice, "cladewelcome toggle");
        // The console is refused before its arguments are looked at.
        server.dispatch(server.getConsole(), "cladewelcome toggle sounds");
        List<String> modules = List.of("messages", "sounds", "firework", "panel", "subtitle", "actionbar", "bossbar");
        assertEquals(List.of("There is no module foo. Modules: " + String.join(", ", modules),
                "Usage: /cladewelcome toggle <module>. Modules: " + String.join(", ", modules)), plain(alice, "chat"));
        assertEquals(List.of("This command is for players."), plain(server.getConsole(), "chat"));
        // None of the refused commands switched any module off.
        modules.forEach(module -> assertFalse(plugin.isModuleDisabledForPlayer(alice.getUniqueId(), module)));
    }
}
