/*
 * Drops formatting codes and rotates the remaining text left by the tick, returning a single
 * uncoloured component. Text made only of codes comes back unchanged.
 */
package org.alnonex.animation;

import net.kyori.adventure.text.Component;

public final class ScrollingAnimation implements Animation {

    private final int duration;
    private final boolean loop;
    private final double speed;

    public ScrollingAnimation(int duration, boolean loop, double speed) {
        this.duration = duration;
        this.loop = loop;
        this.speed = speed;
    }

    @Override
    public Component animate(String text, int tick) {
        int adjustedTick = (int) (tick * speed);
        // Without looping the rotation is held at the offset reached at duration.
        int effectiveTick = loop ? (adjustedTick % duration) : Math.min(adjustedTick, duration);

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

        // For "Hello" at tick 7 the offset is 2, giving "lloHe".
        int scrollOffset = effectiveTick % cleanText.length();
        String scrolledClean = cleanText.substring(scrollOffset) + cleanText.substring(0, scrollOffset);

        // The dropped codes are not applied again, so the result has no colour.
        return Component.text(scrolledClean);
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
