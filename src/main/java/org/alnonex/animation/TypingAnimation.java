/*
 * Reveals the text one visible character every two adjusted ticks and returns the raw prefix,
 * codes included, as plain text. The counting loop steps over codes without counting them. A
 * second scan then adds codes that come straight after the last shown character. Without looping,
 * the text stops growing once the tick reaches duration.
 */
package org.alnonex.animation;

import net.kyori.adventure.text.Component;

public final class TypingAnimation implements Animation {

    private final int duration;
    private final boolean loop;
    private final double speed;

    public TypingAnimation(int duration, boolean loop, double speed) {
        this.duration = duration;
        this.loop = loop;
        this.speed = speed;
    }

    @Override
    public Component animate(String text, int tick) {
        int adjustedTick = (int) (tick * speed);
        int effectiveTick = loop ? (adjustedTick % duration) : Math.min(adjustedTick, duration);

        // Tick 0 shows 1 character and tick 5 shows 3. The cap uses the raw length, codes
        // included.
        int targetCharCount = Math.min(effectiveTick / 2 + 1, text.length());

        int actualCharCount = 0;
        int endPos = 0;
        // Stops once enough visible characters are passed; endPos is the raw index just after the
        // last thing consumed.
        for (int i = 0; i < text.length() && actualCharCount < targetCharCount; ) {
            char c = text.charAt(i);

            if (c == '&' && i + 1 < text.length() && text.charAt(i + 1) == '#') {
                if (i + 7 < text.length()) {
                    i += 8;
                    endPos = i;
                    continue;
                }
            }

            if (c == '&' && i + 1 < text.length()) {
                char next = text.charAt(i + 1);
                if ("0123456789abcdefklmnorx".indexOf(next) != -1) {
                    i += 2;
                    endPos = i;
                    continue;
                }
            }

            actualCharCount++;
            i++;
            endPos = i;
        }

        // Include color codes that directly follow the last typed character
        while (endPos < text.length()) {
            char c = text.charAt(endPos);
            if (c == '&' && endPos + 1 < text.length()) {
                char next = text.charAt(endPos + 1);
                if ("0123456789abcdefklmnorx#".indexOf(next) != -1) {
                    // Unlike the counting loop, '#' is accepted here. An "&#" code cut short stops
                    // the scan and is not included.
                    if (next == '#') {
                        // A full "&#00ff00" needs seven characters after the '&' to be taken as
                        // eight.
                        if (endPos + 7 < text.length()) {
                            endPos += 8;
                        } else {
                            break;
                        }
                    } else {
                        endPos += 2;
                    }
                } else {
                    break;
                }
            } else {
                break;
            }
        }

        // The codes stay in the content as literal characters; they are not turned into
        // formatting.
        return Component.text(text.substring(0, endPos));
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
