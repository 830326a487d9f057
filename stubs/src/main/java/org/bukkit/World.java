package org.bukkit;

import org.bukkit.entity.Firework;

/**
 * Stand-in for a world. It can spawn fireworks, the only entity the plug-in spawns.
 */
public final class World {
    private final String name;

    public World(String name) {
        this.name = name;
    }

    public <T> T spawn(Location location, Class<T> type) {
        // Only fireworks spawn here, while Bukkit's World spawns any entity class.
        if (type != Firework.class) {
            throw new IllegalArgumentException("The stand-in world cannot spawn " + type.getSimpleName() + " in " + name);
        }
        return type.cast(new Firework(location));
    }
}
