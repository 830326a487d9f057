package org.bukkit.command;

/**
 * Stand-in for a command declared in plugin.yml.
 */
public final class Command {
    private final String name;

    public Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
