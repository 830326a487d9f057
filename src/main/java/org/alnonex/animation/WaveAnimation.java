/*
 * Colours each visible character with a base colour whose brightness follows a sine wave over the
 * character's index plus the tick. Bright and dark bands therefore travel across the text as the
 * tick rises. '&' codes and "&#rrggbb" codes are dropped from the output.
 */
package org.alnonex.animation;

import java.awt.Color;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.format.TextColor;

public final class WaveAnimation implements Animation {

    private final Color color;
    private final int duration;
    private final boolean loop;
    private final double speed;

    public WaveAnimation(Color color, int duration, boolean loop, double speed) {
        this.color = color;
        this.duration = duration;
        this.loop = loop;
        this.speed = speed;
    }

    @Override
    public Component animate(String text, int tick) {
        int adjustedTick = (int) (tick * speed);
        int effectiveTick = loop ? (adjustedTick % duration) : Math.min(adjustedTick, duration);

        TextComponent.Builder builder = Component.text();

        // Counts only visible characters, so dropped codes do not shift the wave.
        int charIndex = 0;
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

            // A factor of 0.5 repeats the wave about every 12.6 characters; charIndex 3 at tick 0
            // gives about 0.997 and brightness 254.
            float wave = (float) Math.sin((charIndex + effectiveTick) * 0.5);
            int brightness = (int) (128 + wave * 127);
            // Each channel is scaled by brightness/128 with integer division and capped at 255, so
            // brightness 128 keeps the base colour.
            Color adjustedColor = new Color(
                    Math.min(255, color.getRed() * brightness / 128),
                    Math.min(255, color.getGreen() * brightness / 128),
                    Math.min(255, color.getBlue() * brightness / 128)
            );

            // Each character becomes its own child, appended to an empty parent component.
            builder.append(Component.text(String.valueOf(c))
                    .color(TextColor.color(adjustedColor.getRed(), adjustedColor.getGreen(), adjustedColor.getBlue())));
            charIndex++;
            i++;
        }

        return builder.build();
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
