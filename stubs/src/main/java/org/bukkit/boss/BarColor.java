package org.bukkit.boss;

/**
 * Stand-in for the colours of a server-side boss bar.
 */
public enum BarColor { PINK, BLUE, RED, GREEN, YELLOW, PURPLE, WHITE }
