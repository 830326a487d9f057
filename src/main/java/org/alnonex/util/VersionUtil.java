/*
 * Reads plugin and server version strings, preferring newer API methods and falling back to older
 * Bukkit ones when those are absent.
 */
package org.alnonex.util;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plugin and server version helpers.
 */
public final class VersionUtil {
    private VersionUtil() {
    }

    public static String getPluginVersion(JavaPlugin plugin) {
        try {
            // Called reflectively so this runs where getPluginMeta is absent; a blank or
            // non-String version also falls through to the descriptor.
            Object meta = plugin.getClass().getMethod("getPluginMeta").invoke(plugin);
            Object version = meta.getClass().getMethod("getVersion").invoke(meta);
            if (version instanceof String value && !value.isBlank()) {
                return value;
            }
        } catch (ReflectiveOperationException ignored) {
            // Without getPluginMeta the version comes from plugin.yml.
        }
        return plugin.getDescription().getVersion();
    }

    public static String getServerVersion() {
        try {
            return Bukkit.getMinecraftVersion();
        } catch (NoSuchMethodError ignored) {
            String bukkitVersion = Bukkit.getBukkitVersion();
            int separator = bukkitVersion.indexOf('-');
            return separator > 0 ? bukkitVersion.substring(0, separator) : bukkitVersion;
        }
    }
}
