/*
 * Loads messages.yml once at construction and answers every text lookup from that one in-memory
 * configuration. When the data folder has no copy, the bundled default is copied there first.
 * Single strings come from getRaw and lists from getList. The join and quit pickers build a dotted
 * key from the group name and pick one line of that list with the caller's Random.
 */
package org.alnonex;

import java.io.File;
import java.util.List;
import java.util.Random;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Reads the texts of messages.yml, saving the default file first when the plugin folder has none.
 */
public final class LangManager {

    private static final String FILE_NAME = "messages.yml";

    private final YamlConfiguration messages;

    public LangManager(JavaPlugin plugin) {
        File file = new File(plugin.getDataFolder(), FILE_NAME);
        if (!file.exists()) {
            // Passing false keeps an existing file from being overwritten, but the exists check
            // above already skips this call when a file is present.
            plugin.saveResource(FILE_NAME, false);
        }
        this.messages = YamlConfiguration.loadConfiguration(file);
    }

    /**
     * A missing text comes back as its own key, so callers can tell it apart from a real one.
     */
    public String getRaw(String key) {
        return messages.getString(key, key);
    }

    /**
     * Empty when the key is absent or holds a single string.
     */
    public List<String> getList(String key) {
        return messages.getStringList(key);
    }

    /**
     * A random line of join.&lt;group&gt;, or null when the group has none.
     */
    public String pickJoinMessage(String group, Random random) {
        return pick("join." + group, random);
    }

    /**
     * A random line of quit.&lt;group&gt;, or null when the group has none.
     */
    public String pickQuitMessage(String group, Random random) {
        return pick("quit." + group, random);
    }

    private String pick(String key, Random random) {
        List<String> lines = getList(key);
        // The empty check must come first, because nextInt(0) throws. For a list of three lines,
        // nextInt(3) gives an index from 0 to 2.
        return lines.isEmpty() ? null : lines.get(random.nextInt(lines.size()));
    }
}
