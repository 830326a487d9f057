package org.bukkit.boss;

/**
 * Stand-in for the styles of a server-side boss bar.
 */
public enum BarStyle { SOLID, SEGMENTED_6, SEGMENTED_10, SEGMENTED_12, SEGMENTED_20 }
