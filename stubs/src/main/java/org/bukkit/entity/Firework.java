package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.inventory.meta.FireworkMeta;

/**
 * Stand-in for a firework entity. Detonating it is recorded by every online player within sight.
 */
public final class Firework {
    private static final double SIGHT = 64;

    private final Location location;
    private FireworkMeta meta = new FireworkMeta();

    public Firework(Location location) {
        this.location = location;
    }

    public FireworkMeta getFireworkMeta() {
        return meta;
    }

    public void setFireworkMeta(FireworkMeta fireworkMeta) {
        meta = fireworkMeta;
    }

    public void detonate() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Players in another world count too, because distance ignores worlds; on a server
            // they see nothing.
            if (player.getLocation().distance(location) <= SIGHT) {
                player.record("firework", "detonated at " + location + ": " + meta);
            }
        }
    }
}
