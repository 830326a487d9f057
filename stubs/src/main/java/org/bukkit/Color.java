package org.bukkit;

/**
 * Stand-in for a firework colour: an RGB value with the named colours the plug-in uses.
 */
public final class Color {
    public static final Color WHITE = new Color(0xFFFFFF);
    public static final Color AQUA = new Color(0x00FFFF);
    public static final Color FUCHSIA = new Color(0xFF00FF);
    public static final Color YELLOW = new Color(0xFFFF00);

    /**
     * Colours compare by identity here, while Bukkit's Color is equal by RGB value.
     */
    private final int rgb;

    private Color(int rgb) {
        this.rgb = rgb;
    }

    @Override
    public String toString() {
        return String.format("#%06x", rgb);
    }
}
