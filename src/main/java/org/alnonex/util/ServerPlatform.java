/*
 * Classifies the server by substrings of its lowercased Bukkit name, checked in the order Purpur,
 * Paper, Spigot, so a name containing both "purpur" and "paper" yields PURPUR; anything else is
 * OTHER.
 */
package org.alnonex.util;

import org.bukkit.Bukkit;

/**
 * Detected server platform based on the reported Bukkit server name.
 */
public enum ServerPlatform {
    PAPER,
    PURPUR,
    SPIGOT,
    OTHER;

    public static ServerPlatform detect() {
        String name = Bukkit.getName().toLowerCase();
        if (name.contains("purpur")) {
            return PURPUR;
        }
        if (name.contains("paper")) {
            return PAPER;
        }
        if (name.contains("spigot")) {
            return SPIGOT;
        }
        return OTHER;
    }
}
