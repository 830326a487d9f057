/*
 * Drives the join and quit listener on a StandInServer with the default config and messages, then
 * reads what each player and the console received. In these tests, a false first flag to join
 * makes a first join and a true second flag makes an op. The tests cover the first-join broadcast
 * and its counter across a restart, and the delayed welcome steps. They also cover quit lines and
 * their fallback, clickable join lines, sound and boss bar fallbacks, info panel rules, particles,
 * and cancelling the welcome event.
 */
package org.alnonex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.Test;

class JoinListenerTest extends StandInTest {

    @Test
    void firstJoinBroadcastsAndWelcomesThePlayer() throws Exception {
        start();
        LocalTime before = LocalTime.now();
        Player alice = server.join("Alice", false, false);
        // Nothing arrives within four ticks, but everything has arrived after nine, which places
        // the welcome at tick 5.
        server.tick(4);
        assertTrue(alice.received().isEmpty(), "the welcome waits 5 ticks");
        server.tick(5);

        // A fresh data folder starts the counter at 0, so the first newcomer is #1.
        String message = "Alice joined for the first time! Welcome, newcomer #1.";
        assertEquals(List.of(message), plain(server.getConsole(), "chat"), "vanilla line hidden");
        List<String> chat = plain(alice, "chat");
        assertEquals(message, chat.get(0));
        // Rank DEFAULT with one player online. hasPanelLine allows for the minute changing during
        // the test.
        assertTrue(hasPanelLine(chat, "DEFAULT", 1, before));
        assertTrue(alice.received().contains(
                "chat: <gray>Rules and news: </gray><aqua><click:open_url:'https://example.com/rules'>https://example.com/rules"));
        assertEquals(List.of("ENTITY_PLAYER_LEVELUP volume 1.0 pitch 1.0"), plain(alice, "sound"));
        assertEquals(1, plain(alice, "firework").size());
        // An empty title with only a subtitle, held for 2000 ms.
        assertEquals(List.of(" | subtitle: Welcome, Alice! | stay 2000 ms"), plain(alice, "title"));
        assertEquals(List.of("Glad to have you here, Alice!"), plain(alice, "actionbar"));
        assertEquals(List.of("shown BLUE Welcome to the server, Alice!"), plain(alice, "bossbar"));
    }

    @Test
    void quitBroadcastsAQuitLineOfTheGroup() throws Exception {
        start();
        server.join("Alice", false, false);
        Player bob = server.join("Bob", true, true);
        // Both players join before any tick, so the op's line already counts 2 online.
        server.tick(10);
        // The op group has two join lines and one is picked at random, so either may appear.
        assertTrue(plain(bob, "chat").contains("[Op] Bob joined. (2 online)") || plain(bob, "chat").contains("[Op] Bob is here. (2 online)"));
        // Returning ops get a different sound and pitch from the first-join sound.
        assertEquals(List.of("ENTITY_EXPERIENCE_ORB_PICKUP volume 1.0 pitch 1.2"), plain(bob, "sound"));
        assertTrue(plain(bob, "firework").isEmpty(), "no firework for a returning player");

        server.quit("Alice");
        // One tick is enough for the quit line, and its count of 1 already leaves out the player
        // who quit.
        server.tick(1);
        List<String> lines = List.of("- Alice left. (1 online)", "- Alice is gone. (1 online)");
        assertTrue(lines.contains(last(plain(bob, "chat"))));
        assertTrue(lines.contains(last(plain(server.getConsole(), "chat"))));
    }

    @Test
    void quitFallsBackWhenTheGroupHasNoLines() throws Exception {
        // This file replaces the default messages.yml entirely, so no quit group has lines and
        // only quit.fallback is left.
        writePluginFile("messages.yml", "quit:\n  fallback: \"%player% left.\"\n");
        start();
        server.join("Alice", false, false);
        server.quit("Alice");
        server.tick(10);
        assertEquals(List.of("Alice left."), plain(server.getConsole(), "chat"));
    }

    @Test
    void firstJoinNumberGoesOnAfterARestart() throws Exception {
        start();
        server.join("Alice", false, false);
        server.join("Bob", true, false);
        server.tick(10);
        server.stop();

        // The same temporary folder is reused, so data.yml from the first run is read again. Only
        // one of the two earlier joins was a first join, so the next newcomer is #2.
        start();
        server.join("Carol", false, false);
        server.tick(10);
        assertTrue(last(plain(server.getConsole(), "chat")).endsWith("newcomer #2."));
    }

    @Test
    void clickableJoinMessageSplitsCommandsAndSkipsABlankOne() throws Exception {
        start();
        // Config is changed after start, and the listener reads it at each join.
        plugin.getConfig().set("messages.clickable.enabled", true);
        plugin.getConfig().set("messages.clickable.action", "suggest_command");
        // The commands are split on ';', the player's name is filled in, and they are joined again
        // with "; ".
        plugin.getConfig().set("messages.clickable.command", "/msg %player% hi;/spawn");
        server.join("Alice", false, false);
        server.tick(10);
        assertTrue(server.getConsole().received().get(0).startsWith("chat: <click:suggest_command:'/msg Alice hi; /spawn'>"));

        // A blank command gives a plain line with no click event.
        plugin.getConfig().set("messages.clickable.command", " ");
        server.join("Bob", false, false);
        server.tick(10);
        assertTrue(!last(server.getConsole().received()).contains("<click"));

        // Each click on the line runs every command, as the player who clicks.
        plugin.getConfig().set("messages.clickable.action", "run_command");
        plugin.getConfig().set("messages.clickable.command", "/cladewelcome toggle sounds;/cladewelcome toggle panel");
        Player carol = server.join("Carol", false, false);
        server.tick(10);
        Matcher click = Pattern.compile("<click:run_command:'(/[^']+)'>").matcher(last(server.getConsole().received()));
        assertTrue(click.find());
        carol.received().clear();
        // Dispatching the same text twice switches both modules off and then on again.
        server.dispatch(carol, click.group(1));
        server.dispatch(carol, click.group(1));
        assertEquals(List.of("sounds switched off for you.", "panel switched off for you.",
                "sounds switched on again for you.", "panel switched on again for you."), plain(carol, "chat"));
    }

    @Test
    void soundFallsBackToTheFlatKeysAndAnUnknownOneOnlyWarns() throws Exception {
        start();
        List<String> warnings = new ArrayList<>();
        // Collects the plugin logger's messages so the sound warning can be found.
        plugin.getLogger().addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                warnings.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        // Only the flat sounds.type is set, so the returning player's group falls back to it.
        plugin.getConfig().set("sounds.type", "BLOCK_NOTE_BLOCK_PLING");
        Player bob = server.join("Bob", true, false);
        // Only players with cladewelcome.admin use this group. The invalid sound is logged and
        // skipped for them.
        plugin.getConfig().set("sounds.groups.admin.sound", "NO_SUCH_SOUND");
        Player carol = server.join("Carol", true, false, "cladewelcome.admin");
        server.tick(10);
        assertEquals(List.of("BLOCK_NOTE_BLOCK_PLING volume 1.0 pitch 1.0"), plain(bob, "sound"));
        assertTrue(plain(carol, "sound").isEmpty());
        assertTrue(warnings.stream().anyMatch(line -> line.startsWith("Failed to play sound for Carol")));
        assertEquals(1, plain(carol, "bossbar").size(), "the later steps still run");
    }

    @Test
    void bossBarTakesItsColourAndIsHiddenAfterItsDuration() throws Exception {
        start();
        // The colour text is trimmed and matched ignoring case, so " red " picks RED. MAUVE
        // matches no boss bar colour, and that join gets BLUE.
        plugin.getConfig().set("bossbar.color", " red ");
        // The first bar is shown at tick 5 and hidden 100 ticks later, at tick 105, which is the
        // last tick(1) below.
        plugin.getConfig().set("bossbar.duration", 100);
        Player alice = server.join("Alice", true, false);
        server.tick(5);
        plugin.getConfig().set("bossbar.color", "MAUVE");
        Player bob = server.join("Bob", true, false);
        server.tick(99);
        assertEquals(List.of("shown RED Welcome back, Alice!"), plain(alice, "bossbar"));
        assertEquals(List.of("shown BLUE Welcome back, Bob!"), plain(bob, "bossbar"));
        server.tick(1);
        assertEquals("hidden Welcome back, Alice!", last(plain(alice, "bossbar")));
    }

    @Test
    void infoPanelIsSkippedForOpsAndAdminsWhenConfigured() throws Exception {
        start();
        // Only the op switch is on at this point, so the admin still sees the panel, with 2
        // online.
        plugin.getConfig().set("info-panel.disable-for-op", true);
        LocalTime before = LocalTime.now();
        Player op = server.join("Bob", true, true);
        Player admin = server.join("Carol", true, false, "cladewelcome.admin");
        server.tick(10);
        assertTrue(plain(op, "chat").stream().noneMatch(line -> line.startsWith("Rank:")));
        assertTrue(hasPanelLine(plain(admin, "chat"), "ADMIN", 2, before));

        // The change applies from the next join on.
        plugin.getConfig().set("info-panel.disable-for-admin", true);
        admin = server.join("Dave", true, false, "cladewelcome.admin");
        server.tick(10);
        assertTrue(plain(admin, "chat").stream().noneMatch(line -> line.startsWith("Rank:")));
    }

    @Test
    void particlesSpawnAroundThePlayerWhenEnabled() throws Exception {
        start();
        plugin.getConfig().set("particles.enabled", true);
        Player bob = server.join("Bob", true, true);
        server.tick(10);
        // With particles enabled, one burst of five hearts is spawned for the joining op.
        assertEquals(List.of("HEART x5 at (1000.0, 65.0, 0.0) spread 0.5/0.0/0.5 speed 0.1"), plain(bob, "particles"));
    }

    @Test
    void cancellingTheWelcomeEventStopsTheSequence() throws Exception {
        start();
        server.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void onWelcome(PlayerWelcomeEvent event) {
                // Cancels only the default group, so a non-op first joiner gets nothing and
                // nothing is broadcast.
                event.setCancelled(event.getGroup().equals("default"));
            }
        }, plugin);
        Player alice = server.join("Alice", false, false);
        server.tick(10);
        assertTrue(alice.received().isEmpty());
        assertTrue(server.getConsole().received().isEmpty());
    }
}
