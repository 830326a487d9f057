/*
 * Base for the plugin tests. Each test gets a fresh temporary folder, writes any config or message
 * files it needs, then calls start to load the compiled plugin from target/classes into a new
 * StandInServer. The helpers read back what senders received; each received line starts with a
 * kind such as "chat: ", followed by MiniMessage text.
 */
package org.alnonex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalTime;
import java.util.List;
import java.util.stream.Stream;

import org.bukkit.command.CommandSender;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Starts the stand-in server in a fresh folder and loads the plugin from its plugin.yml, as a
 * server does.
 */
abstract class StandInTest {

    @TempDir
    File folder;
    StandInServer server;
    Main plugin;

    Main start() throws Exception {
        server = new StandInServer(folder);
        plugin = (Main) server.load(new File("target/classes"));
        return plugin;
    }

    /**
     * Writes a file into the plugin's folder before it starts, in place of its default.
     */
    void writePluginFile(String name, String text) throws IOException {
        // Must be called before start, because the plugin reads its files on enable and saves
        // defaults only for files that are missing.
        File file = new File(folder, "CladeWelcome/" + name);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    /**
     * Whether the chat holds the info panel's line for the time read before the join, or after it
     * when the minute turned over in between.
     */
    boolean hasPanelLine(List<String> chat, String rank, int online, LocalTime before) {
        return Stream.of(before, LocalTime.now())
                .map(time -> "Rank: " + rank + "  Online: " + online + "  Time: " + time.format(plugin.getTimeFormatter()))
                .anyMatch(chat::contains);
    }

    static String last(List<String> lines) {
        // Throws IndexOutOfBoundsException on an empty list.
        return lines.get(lines.size() - 1);
    }

    /**
     * What the sender received of one kind ("chat", "sound", ...), with MiniMessage tags removed.
     */
    static List<String> plain(CommandSender sender, String kind) {
        // Drops the kind prefix and its ": ", removes every tag not preceded by a backslash, then
        // unescapes "\<". For example, "chat: <green>Hi</green>" becomes "Hi".
        return sender.received().stream()
                .filter(line -> line.startsWith(kind + ": "))
                .map(line -> line.substring(kind.length() + 2).replaceAll("(?<!\\\\)<[^>]*>", "").replace("\\<", "<"))
                .toList();
    }
}
