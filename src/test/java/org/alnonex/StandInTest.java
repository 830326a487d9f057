package org.alnonex;

import java.io.File;
import java.util.List;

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
     * What the sender received of one kind ("chat", "sound", ...), with MiniMessage tags removed.
     */
    static List<String> plain(CommandSender sender, String kind) {
        return sender.received().stream()
                .filter(line -> line.startsWith(kind + ": "))
                .map(line -> line.substring(kind.length() + 2).replaceAll("(?<!\\\\)<[^>]*>", "").replace("\\<", "<"))
                .toList();
    }
}
