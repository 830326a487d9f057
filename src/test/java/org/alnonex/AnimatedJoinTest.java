/*
 * Tests the configured animation path from config.yml through to the player. A gradient entry is
 * loaded by the plugin, colours the join broadcast one character at a time and varies the particle
 * count. After the player quits, the animation clock is the only scheduled task left. The second
 * test checks that enabling the animation manager schedules exactly one repeating task and that
 * disabling it removes that task.
 */
package org.alnonex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class AnimatedJoinTest extends StandInTest {

    @Test
    void configuredAnimationReachesTheJoinMessageAndDrivesTheParticles() throws Exception {
        writePluginFile("config.yml", String.join("\n",
                "animations:",
                "  enabled: true",
                "  texts:",
                "    welcome-message: {type: gradient, colors: ['#ff0000', '#0000ff'], duration: 40}",
                "particles: {enabled: true, sync-with-animation: true}",
                "bossbar: {enabled: false}", ""));
        start();
        Player bob = server.join("Bob", true, false);
        // Sixty ticks let the delayed welcome run and the particle task fire several times.
        server.tick(60);

        String line = server.getConsole().received().get(0);
        // Collects the hex colour placed before each visible character; MiniMessage writes these
        // colour tags as <#rrggbb>.
        List<String> colours = Pattern.compile("<#(\\w{6})>[^<]").matcher(line).results().map(m -> m.group(1)).toList();
        assertEquals(plain(server.getConsole(), "chat").get(0).length(), colours.size(), "one colour per character");
        assertEquals(Set.of("ff0000", "0000ff"), Set.copyOf(colours));
        assertTrue(bob.received().contains("title:  | subtitle: <green>Welcome back, </green><white>Bob</white><green>! | stay 2000 ms"),
                "a text without an animation keeps its colours");

        // Particle lines read like "HEART x5 at ...", so the second word holds the count with its
        // leading x.
        List<String> counts = plain(bob, "particles").stream().map(particles -> particles.split(" ")[1]).toList();
        assertTrue(counts.size() >= 5, "spawned over several runs of the task");
        assertTrue(Set.copyOf(counts).size() > 1, "the count follows the animation");

        server.quit("Bob");
        server.tick(5);
        // Five ticks after the quit, the welcome's own tasks have all finished.
        assertEquals(1, server.getScheduler().getPendingTasks().size(), "only the animation clock is left");
    }

    @Test
    void animationClockRunsOnceWhileEnabledAndStopsWhenDisabled() throws Exception {
        writePluginFile("config.yml", "animations: {enabled: true}\n");
        start();
        // loadAnimations already enabled the manager at start, so this second enable must not add
        // a task.
        plugin.getAnimationManager().setEnabled(true);
        assertEquals(1, server.getScheduler().getPendingTasks().size());
        plugin.getAnimationManager().setEnabled(false);
        assertEquals(0, server.getScheduler().getPendingTasks().size());
        plugin.getAnimationManager().setEnabled(true);
        assertEquals(1, server.getScheduler().getPendingTasks().size());
    }
}
