/*
 * Keeps named text animations, global and per player, and renders text through them using a tick
 * count that a repeating scheduler task advances each server tick while enabled. A player's own
 * entry wins over a global one of the same name, and a player's own tick counter is used when a
 * UUID is given, otherwise the global tick. Until setEnabled(true) is called, animate returns the
 * text unanimated. createAnimation only builds an animation by type name; it must still be
 * registered to be found by animate.
 */
package org.alnonex.animation;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * Main class for managing advanced text animations
 */
public final class AnimationManager {

    private final JavaPlugin plugin;
    /**
     * Global animations by name; getAnimation checks a player's entry under the same name first.
     */
    private final Map<String, Animation> globalAnimations;
    private final Map<UUID, Map<String, Animation>> playerAnimations;
    /**
     * Tick counts per player, advanced only for UUIDs that have an entry in playerAnimations; a
     * missing entry reads as 0.
     */
    private final Map<UUID, Integer> playerTicks;
    private boolean enabled;
    /**
     * Advanced once per task run and read by animate whenever no UUID is given.
     */
    private int globalTick;
    private BukkitTask animationTask;

    public AnimationManager(JavaPlugin plugin) {
        this.plugin = plugin;
        this.globalAnimations = new HashMap<>();
        this.playerAnimations = new ConcurrentHashMap<>();
        this.playerTicks = new ConcurrentHashMap<>();
        this.globalTick = 0;
        this.enabled = false;
    }

    /**
     * Initializes the animation system
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // One repeating task runs while enabled; disabling cancels it.
        if (enabled && animationTask == null) {
            // The null check keeps a second enable call from starting a second timer that would
            // double the tick rate.
            startAnimationTask();
        } else if (!enabled && animationTask != null) {
            animationTask.cancel();
            animationTask = null;
        }
    }

    /**
     * Registers a global animation
     */
    public void registerGlobalAnimation(String name, Animation animation) {
        globalAnimations.put(name, animation);
    }

    /**
     * Registers a player animation
     */
    public void registerPlayerAnimation(UUID uuid, String name, Animation animation) {
        // The inner map is created on a player's first registration; registering the same name
        // again replaces the earlier animation.
        playerAnimations.computeIfAbsent(uuid, k -> new HashMap<>()).put(name, animation);
    }

    /**
     * Gets animated component for text
     */
    public Component animate(String text, String animationName) {
        // Passing null means only global animations and the global tick are used.
        return animate(text, animationName, null);
    }

    /**
     * Gets animated component for player
     */
    public Component animate(String text, String animationName, UUID uuid) {
        if (!enabled) {
            // While disabled the text comes back as plain content, with any '&' codes left in it.
            return Component.text(text);
        }

        Animation animation = getAnimation(animationName, uuid);
        if (animation == null) {
            // Null tells the caller to keep the component it already has.
            return null;
        }

        // A player registered after the last task run has no tick entry yet and starts at 0.
        int tick = uuid != null ? playerTicks.getOrDefault(uuid, 0) : globalTick;
        return animation.animate(text, tick);
    }

    /**
     * Gets animation for player or global
     */
    public Animation getAnimation(String name, UUID uuid) {
        // If the player has no animation under this name, the global one is returned, or null if
        // neither exists.
        if (uuid != null && playerAnimations.containsKey(uuid)) {
            Animation playerAnimation = playerAnimations.get(uuid).get(name);
            if (playerAnimation != null) {
                return playerAnimation;
            }
        }
        return globalAnimations.get(name);
    }

    /**
     * Creates pre-defined animations
     */
    public Animation createAnimation(String type, Color[] colors, int duration, boolean loop, double speed) {
        // The type is matched in lower case, so "Rainbow" and "rainbow" give the same result;
        // unknown names give null. Wave and pulsing use only the first colour, or white when none
        // is given, while gradient gets the whole array.
        return switch (type.toLowerCase()) {
            case "gradient" -> new GradientAnimation(colors, duration, loop, speed);
            case "rainbow" -> new RainbowAnimation(duration, loop, speed);
            case "wave" -> new WaveAnimation(
                    colors != null && colors.length > 0 ? colors[0] : Color.WHITE,
                    duration, loop, speed
            );
            case "pulsing" -> new PulsingAnimation(
                    colors != null && colors.length > 0 ? colors[0] : Color.WHITE,
                    duration, loop, speed
            );
            default -> null;
        };
    }

    /**
     * Only the two colourless types are known here; any other name, including "gradient", gives
     * null.
     */
    public Animation createAnimation(String type, int duration, boolean loop, double speed) {
        return switch (type.toLowerCase()) {
            case "typing" -> new TypingAnimation(duration, loop, speed);
            case "scrolling" -> new ScrollingAnimation(duration, loop, speed);
            default -> null;
        };
    }

    /**
     * Starts animation tick task
     */
    private void startAnimationTask() {
        // Delay and period of 1 mean the first run is one tick after enabling and then every tick
        // on the main thread. Each run adds 1 for every UUID in playerAnimations at that moment.
        animationTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            globalTick++;
            for (UUID uuid : playerAnimations.keySet()) {
                playerTicks.put(uuid, playerTicks.getOrDefault(uuid, 0) + 1);
            }
        }, 1L, 1L);
    }

    /**
     * Removes player animations and ticks
     */
    public void removePlayerAnimations(UUID uuid) {
        // Clearing both maps means a later registration for this player starts again from tick 0.
        playerAnimations.remove(uuid);
        playerTicks.remove(uuid);
    }

    /**
     * Resets animation state
     */
    public void resetPlayerAnimation(UUID uuid, String animationName) {
        // Only the player's own entry is reset; a global animation of the same name is left alone.
        if (playerAnimations.containsKey(uuid) && playerAnimations.get(uuid).containsKey(animationName)) {
            playerAnimations.get(uuid).get(animationName).reset();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }
}
