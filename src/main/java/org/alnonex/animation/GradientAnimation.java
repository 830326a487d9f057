/*
 * Colours each visible character from a colour array, offset by the tick, so the gradient slides
 * along the text. '&' codes and "&#rrggbb" codes are dropped. The first pass counts the remaining
 * characters to size the step; the second emits one coloured child component per character. It
 * expects a non-empty colour array and, when looping, a non-zero duration.
 */
package org.alnonex.animation;

import java.awt.Color;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.format.TextColor;

public final class GradientAnimation implements Animation {

    private final Color[] colors;
    private final int duration;
    private final boolean loop;
    private final double speed;

    public GradientAnimation(Color[] colors, int duration, boolean loop, double speed) {
        this.colors = colors;
        this.duration = duration;
        this.loop = loop;
        this.speed = speed;
    }

    @Override
    public Component animate(String text, int tick) {
        // Speed scales the tick and the result is truncated; for example tick 7 at speed 1.5 gives
        // 10.
        int adjustedTick = (int) (tick * speed);
        // Looping wraps into 0 to duration-1; otherwise the tick is held at duration, so the
        // gradient stops moving.
        int effectiveTick = loop ? (adjustedTick % duration) : Math.min(adjustedTick, duration);

        TextComponent.Builder builder = Component.text();

        int actualCharCount = 0;
        for (int i = 0; i < text.length(); ) {
            char c = text.charAt(i);
            // A "&#rrggbb" code is eight characters. One cut short keeps its '&' as text.
            if (c == '&' && i + 1 < text.length() && text.charAt(i + 1) == '#') {
                // For "&#ff0000Hi" the check at i+7 makes sure the last hex digit exists before
                // eight characters are skipped.
                if (i + 7 < text.length()) {
                    i += 8;
                    continue;
                }
            }
            if (c == '&' && i + 1 < text.length()) {
                char next = text.charAt(i + 1);
                // Only lower-case code letters are recognised, so "&A" stays in as two visible
                // characters.
                if ("0123456789abcdefklmnorx".indexOf(next) != -1) {
                    i += 2;
                    continue;
                }
            }
            actualCharCount++;
            i++;
        }

        // Colours per visible character; for example 4 colours over 8 characters gives 0.5, so
        // each colour covers two characters.
        float step = actualCharCount > 0 ? (float) colors.length / actualCharCount : 0;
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

            // The product is truncated before the modulo; with step 0.5, charIndex 3 and tick 2,
            // (5 * 0.5) = 2.5 gives index 2.
            int colorIndex = (int) ((charIndex + effectiveTick) * step) % colors.length;
            Color color = colors[colorIndex];
            // Each character becomes its own child, appended to an empty parent component.
            builder.append(Component.text(String.valueOf(c))
                    .color(TextColor.color(color.getRed(), color.getGreen(), color.getBlue())));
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

    /**
     * No state is kept here; the tick always comes from the caller.
     */
    @Override
    public void reset() {

    }
}
