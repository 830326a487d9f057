/*
 * Renders the text, with formatting codes dropped, as one component in a single colour whose
 * brightness rises and falls with the tick. The same code rules as the other animations decide
 * what is dropped. Text made only of codes comes back unchanged.
 */
package org.alnonex.animation;

import java.awt.Color;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextColor;

public final class PulsingAnimation implements Animation {

    private final Color color;
    private final int duration;
    private final boolean loop;
    private final double speed;

    public PulsingAnimation(Color color, int duration, boolean loop, double speed) {
        this.color = color;
        this.duration = duration;
        this.loop = loop;
        this.speed = speed;
    }

    @Override
    public Component animate(String text, int tick) {
        int adjustedTick = (int) (tick * speed);
        // Without looping the tick is held at duration, which freezes the brightness there.
        int effectiveTick = loop ? (adjustedTick % duration) : Math.min(adjustedTick, duration);

        // Same code rules as the other animations: "&#rrggbb" and '&' plus a listed letter are
        // dropped.
        StringBuilder cleanText = new StringBuilder();
        for (int i = 0; i < text.length(); ) {
            char c = text.charAt(i);

            if (c == '&' && i + 1 < text.length() && text.charAt(i + 1) == '#') {
                if (i + 7 < text.length()) {
                    i += 8;
                    continue;
                }
            }

            if (c == '&' && i + 1 < text.length()) {
                char next = text.charAt(i + 1);
                if ("0123456789abcdefklmnorx".indexOf(next) != -1) {
                    i += 2;
                    continue;
                }
            }

            cleanText.append(c);
            i++;
        }

        if (cleanText.length() == 0) {
            // Empty text, or text made only of codes, is returned with the codes still in it.
            return Component.text(text);
        }

        // A factor of 0.3 gives a full pulse about every 21 adjusted ticks.
        float pulse = (float) Math.sin(effectiveTick * 0.3);
        // Ranges from 1 at pulse -1 to 255 at pulse 1, with 128 leaving the colour as it is.
        int brightness = (int) (128 + pulse * 127);
        // Each channel is multiplied by brightness/128 in integer arithmetic and capped at 255;
        // red 200 at brightness 255 gives 398, capped to 255, and at brightness 1 gives 1.
        Color adjustedColor = new Color(
                Math.min(255, color.getRed() * brightness / 128),
                Math.min(255, color.getGreen() * brightness / 128),
                Math.min(255, color.getBlue() * brightness / 128)
        );

        return Component.text(cleanText.toString())
                .color(TextColor.color(adjustedColor.getRed(), adjustedColor.getGreen(), adjustedColor.getBlue()));
    }

    @Override
    public int getDuration() {
        return duration;
    }

    @Override
    public boolean shouldLoop() {
        return loop;
    }

    @Override
    public double getSpeed() {
        return speed;
    }

    @Override
    public void reset() {

    }
}
