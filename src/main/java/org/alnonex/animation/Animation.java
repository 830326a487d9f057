package org.alnonex.animation;

import net.kyori.adventure.text.Component;

/**
 * Text animation driven by a tick counter
 */
public interface Animation {
    /**
     * tick is the raw counter; implementations scale it by getSpeed() themselves.
     */
    Component animate(String text, int tick);
    int getDuration();
    boolean shouldLoop(); // Can be used to stop animation after duration
    double getSpeed();
    void reset();
}
