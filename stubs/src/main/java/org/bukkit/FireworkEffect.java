package org.bukkit;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a firework burst: its shape, colours, fade colours, trail and flicker.
 */
public final class FireworkEffect {
    public enum Type { BALL, BALL_LARGE, STAR, BURST, CREEPER }

    private final Builder builder;

    private FireworkEffect(Builder builder) {
        this.builder = builder;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return builder.type + " colours " + builder.colors + " fade " + builder.fades
                + (builder.trail ? " trail" : "") + (builder.flicker ? " flicker" : "");
    }

    public static final class Builder {
        private final List<Color> colors = new ArrayList<>();
        private final List<Color> fades = new ArrayList<>();
        private Type type = Type.BALL;
        private boolean trail;
        private boolean flicker;

        public Builder withColor(Color... added) {
            colors.addAll(List.of(added));
            return this;
        }

        public Builder withFade(Color... added) {
            fades.addAll(List.of(added));
            return this;
        }

        public Builder with(Type shape) {
            type = shape;
            return this;
        }

        public Builder trail(boolean on) {
            trail = on;
            return this;
        }

        public Builder flicker(boolean on) {
            flicker = on;
            return this;
        }

        public FireworkEffect build() {
            // The effect keeps this builder, so later builder calls change it, and an effect with
            // no colour is accepted; Bukkit copies the values and refuses an effect without a
            // colour.
            return new FireworkEffect(this);
        }
    }
}
