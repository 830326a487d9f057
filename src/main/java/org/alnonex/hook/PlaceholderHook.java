/*
 * Resolves PlaceholderAPI's static setPlaceholders(Player, String) by reflection once, in the
 * constructor, and keeps the Method with an availability flag. apply then calls it, returning the
 * input unchanged whenever the hook is unavailable or the call fails.
 */
package org.alnonex.hook;

import java.lang.reflect.Method;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Optional PlaceholderAPI hook. The plugin remains fully functional when PlaceholderAPI is absent.
 */
public final class PlaceholderHook {
    private static final String PLUGIN_NAME = "PlaceholderAPI";
    private static final String API_CLASS = "me.clip.placeholderapi.PlaceholderAPI";

    private final boolean available;
    private final Method setPlaceholders;

    public PlaceholderHook(JavaPlugin plugin) {
        Method method = null;
        boolean hooked = false;
        // The hook is attempted only when the plugin is both registered and enabled; otherwise
        // available stays false.
        if (Bukkit.getPluginManager().getPlugin(PLUGIN_NAME) != null
                && Bukkit.getPluginManager().isPluginEnabled(PLUGIN_NAME)) {
            try {
                Class<?> api = Class.forName(API_CLASS);
                method = api.getMethod("setPlaceholders", Player.class, String.class);
                hooked = true;
            } catch (ReflectiveOperationException exception) {
                plugin.getLogger().warning("PlaceholderAPI is installed but CladeWelcome could not hook it: "
                        + exception.getMessage());
            }
        }
        this.setPlaceholders = method;
        this.available = hooked;
    }

    public boolean isAvailable() {
        return available;
    }

    public String apply(Player player, String text) {
        // Null and empty text are returned as they came, with no reflective call.
        if (!available || player == null || text == null || text.isEmpty()) {
            return text;
        }
        try {
            // The receiver is null because setPlaceholders is static.
            Object result = setPlaceholders.invoke(null, player, text);
            return result instanceof String parsed ? parsed : text;
        } catch (ReflectiveOperationException exception) {
            return text;
        }
    }
}
