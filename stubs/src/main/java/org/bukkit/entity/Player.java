package org.bukkit.entity;

import java.time.Duration;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

/**
 * Stand-in for an online player, with Paper's Adventure methods (sendActionBar, showTitle,
 * showBossBar, hideBossBar). Every title, action bar, boss bar, sound and particle it gets is
 * recorded like a chat line. Only permissions given to it are held; being op grants none.
 */
public class Player extends CommandSender {
    private final UUID uuid;
    private final boolean playedBefore;
    private final boolean op;
    private final Set<String> permissions;
    private final Location location;
    private final Set<BossBar> bossBars = ConcurrentHashMap.newKeySet();
    private volatile boolean online = true;

    public Player(String name, UUID uuid, boolean playedBefore, boolean op, Set<String> permissions, Location location) {
        super(name);
        this.uuid = uuid;
        this.playedBefore = playedBefore;
        this.op = op;
        this.permissions = permissions;
        this.location = location;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public boolean hasPlayedBefore() {
        return playedBefore;
    }

    public boolean isOp() {
        return op;
    }

    public boolean hasPermission(String permission) {
        // Only listed names match, while a server also grants permission children and plugin.yml
        // defaults.
        return permissions.contains(permission);
    }

    public boolean isOnline() {
        return online;
    }

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    /**
     * Called by the stand-in server once the player has left: the client's boss bars go with it.
     */
    public void disconnect() {
        online = false;
        bossBars.forEach(bar -> record("bossbar", "gone with the player " + render(bar.name())));
        bossBars.clear();
    }

    public void sendActionBar(Component message) {
        record("actionbar", render(message));
    }

    public void showTitle(Title title) {
        Duration stay = title.times() == null ? Duration.ZERO : title.times().stay();
        record("title", render(title.title()) + " | subtitle: " + render(title.subtitle()) + " | stay " + stay.toMillis() + " ms");
    }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        record("title", title + " | subtitle: " + subtitle + " | stay " + stay * 50L + " ms");
    }

    public void showBossBar(BossBar bar) {
        bossBars.add(bar);
        // Later changes to the bar are not recorded, while a client sees a shown Adventure bar
        // update live.
        record("bossbar", "shown " + bar.color() + " " + render(bar.name()));
    }

    public void hideBossBar(BossBar bar) {
        if (bossBars.remove(bar)) {
            record("bossbar", "hidden " + render(bar.name()));
        }
    }

    public void playSound(Location at, Sound sound, float volume, float pitch) {
        // The position is not used here, while a server plays the sound from that point, quieter
        // with distance.
        record("sound", sound + " volume " + volume + " pitch " + pitch);
    }

    public void spawnParticle(Particle particle, Location at, int count, double offsetX, double offsetY, double offsetZ, double speed) {
        record("particles", particle + " x" + count + " at " + at + " spread " + offsetX + "/" + offsetY + "/" + offsetZ + " speed " + speed);
    }
}
