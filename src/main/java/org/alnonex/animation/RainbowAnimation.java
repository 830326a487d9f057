/*
 * Colours each visible character with a fully saturated hue taken from its index in the raw text
 * plus the tick, so the spectrum shifts along the text as the tick rises. The colour-list
 * parameters of the other animations play no part here. '&' codes and "&#rrggbb" codes are dropped
 * from the output.
 */
package org.alnonex.animation;

import java.awt.Color;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.format.TextColor;

public final class RainbowAnimation implements Animation {

    private final int duration;
    private final boolean loop;
    private final double speed;

    public RainbowAnimation(int duration, boolean loop, double speed) {
        this.duration = duration;
        this.loop = loop;
        this.speed = speed;
    }

    @Override
    public Component animate(String text, int tick) {
        int adjustedTick = (int) (tick * speed);
        // Without looping the tick is held at duration, so the colours stop moving.
        int effectiveTick = loop ? (adjustedTick % duration) : Math.min(adjustedTick, duration);

        TextComponent.Builder builder = Component.text();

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

            // Hue follows the raw position in the text, including skipped color codes
            float hue = ((i + effectiveTick) * 10.0F) % 360;
            // Each step is 10 degrees of hue; i 3 at tick 5 gives 80 degrees, and a two-character
            // code before a character moves its hue by 20 degrees.
            Color color = Color.getHSBColor(hue / 360, 1.0f, 1.0f);

            // Each character becomes its own child, appended to an empty parent component.
            builder.append(Component.text(String.valueOf(c))
                    .color(TextColor.color(color.getRed(), color.getGreen(), color.getBlue())));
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
