package org.bukkit.plugin;

import java.util.Set;

/**
 * Stand-in for what a plug-in's plugin.yml says of it: name, version, main class and commands.
 */
public final class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final String main;
    private final Set<String> commands;

    public PluginDescriptionFile(String name, String version, String main, Set<String> commands) {
        this.name = name;
        this.version = version;
        this.main = main;
        this.commands = commands;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    /**
     * Bukkit gives a map from each command to its settings; here there are only names.
     */
    public Set<String> getCommands() {
        return commands;
    }
}
