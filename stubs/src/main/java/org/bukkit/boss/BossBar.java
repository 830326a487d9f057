package org.bukkit.boss;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

/**
 * Stand-in for a server-side boss bar: each player it is added to or removed from records it.
 */
public final class BossBar {
    private final String title;
    private final BarColor color;
    private final List<Player> players = new ArrayList<>();
    private double progress = 1.0;

    public BossBar(String title, BarColor color) {
        this.title = title;
        this.color = color;
    }

    public void setProgress(double value) {
        // There is no range check here, while a server refuses progress outside 0 to 1.
        progress = value;
    }

    public void addPlayer(Player player) {
        players.add(player);
        player.record("bossbar", "shown " + color + " " + progress + " " + title);
    }

    public void removeAll() {
        players.forEach(player -> player.record("bossbar", "hidden " + title));
        players.clear();
    }
}
