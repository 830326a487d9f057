package org.alnonex.animation;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextColor;

/**
 * Blends two animations over transitionDuration ticks, then shows only the target.
 */
public final class SmoothTransition {

    private final Animation from;
    private final Animation to;
    private final int transitionDuration;
    private final double easing;
    private int currentTick = 0;

    public SmoothTransition(Animation from, Animation to, int transitionDuration, double easing) {
        this.from = from;
        this.to = to;
        this.transitionDuration = transitionDuration;
        this.easing = easing;
    }

    /**
     * Animates the transition from one animation to the other
     */
    public Component animate(String text, int tick) {
        // After the transition the target counts from 0 again. The tick passed in is separate from
        // currentTick, which only isComplete() reads.
        if (tick >= transitionDuration) {
            return to.animate(text, tick - transitionDuration);
        }

        double progress = (double) tick / transitionDuration;
        progress = easeInOut(progress);

        Component fromComponent = from.animate(text, tick);
        Component toComponent = to.animate(text, tick);

        return interpolateComponents(fromComponent, toComponent, progress);
    }

    /**
     * Apply easing function
     */
    private double easeInOut(double t) {
        // easing is the exponent. With 2, t = 0.25 gives 0.125 and t = 0.75 gives 0.875.
        return t < 0.5 ? 2 * Math.pow(t, easing) : 1 - Math.pow(-2 * t + 2, easing) / 2;
    }

    /**
     * Interpolation between two components
     */
    private Component interpolateComponents(Component from, Component to, double progress) {
        // At tick 0 progress is 0, so only the source is shown.
        if (progress <= 0) return from;
        if (progress >= 1) return to;

        // Mid-transition the nearer side's text is shown once, each part in a colour between the
        // two sides' colours for that part.
        Component nearer = progress < 0.5 ? from : to;
        List<Component> parts = new ArrayList<>(nearer.children());
        for (int i = 0; i < parts.size() && i < from.children().size() && i < to.children().size(); i++) {
            parts.set(i, parts.get(i).color(blend(from.children().get(i).color(), to.children().get(i).color(), progress)));
        }
        return nearer.color(blend(from.color(), to.color(), progress)).children(parts);
    }

    /**
     * A colour missing on either side leaves the nearer side's colour.
     */
    private TextColor blend(TextColor from, TextColor to, double progress) {
        return from == null || to == null ? (progress < 0.5 ? from : to) : TextColor.lerp((float) progress, from, to);
    }

    /**
     * Ticks the transition
     */
    public void tick() {
        currentTick++;
    }

    /**
     * Resets the transition
     */
    public void reset() {
        currentTick = 0;
    }

    /**
     * Checks if transition is complete
     */
    public boolean isComplete() {
        return currentTick >= transitionDuration;
    }

    public int getTransitionDuration() {
        return transitionDuration;
    }
}
