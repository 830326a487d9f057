package org.alnonex.animation;

import java.awt.Color;

import net.kyori.adventure.bossbar.BossBar;

/**
 * Steps through a colour list by tick and reduces the current colour to the nearest boss bar
 * colour by hue; white has no hue, so it is never picked.
 */
public final class AnimatedBossBarColor {

    private final Color[] colors;
    private final int duration;
    private final boolean loop;
    private final double speed;
    private int currentTick = 0;

    public AnimatedBossBarColor(Color[] colors, int duration, boolean loop, double speed) {
        this.colors = colors;
        this.duration = duration;
        this.loop = loop;
        this.speed = speed;
    }

    /**
     * Gets the current boss bar color based on animation state
     */
    public BossBar.Color getCurrentColor() {
        if (colors == null || colors.length == 0) {
            return BossBar.Color.BLUE; // default fallback
        }

        // speed scales the tick before truncation, so 0.5 advances the animation one step every
        // two ticks.
        int adjustedTick = (int) (currentTick * speed);
        // duration must be positive for the modulo. Each colour holds for duration / colors.length
        // ticks, which must be at least 1. With duration 60 and 3 colours, tick 45 picks index 2.
        int effectiveTick = loop ? (adjustedTick % duration) : Math.min(adjustedTick, duration);

        // Calculate which color to use; the end of the duration stays on the last colour
        int colorIndex = Math.min(effectiveTick / (duration / colors.length), colors.length - 1);
        Color color = colors[colorIndex];

        // Map color to closest boss bar color
        return mapColorToBossBarColor(color);
    }

    /**
     * Ticks the animation
     */
    public void tick() {
        currentTick++;
    }

    /**
     * Resets the animation
     */
    public void reset() {
        currentTick = 0;
    }

    private BossBar.Color mapColorToBossBarColor(Color color) {
        // Simple color mapping based on hue
        float[] hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
        float hue = hsb[0];

        // Hue runs from 0 to 1. Red covers both ends because the hue circle wraps.
        if (hue < 0.08 || hue >= 0.92) return BossBar.Color.RED;
        if (hue < 0.17) return BossBar.Color.YELLOW;
        if (hue < 0.50) return BossBar.Color.GREEN;
        if (hue < 0.67) return BossBar.Color.BLUE;
        if (hue < 0.83) return BossBar.Color.PURPLE;
        return BossBar.Color.PINK;
    }

    public boolean isLoop() {
        return loop;
    }

    public int getDuration() {
        return duration;
    }
}
