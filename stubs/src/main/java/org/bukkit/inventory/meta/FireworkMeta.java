package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.FireworkEffect;

/**
 * Stand-in for a firework's effects and flight power.
 */
public final class FireworkMeta {
    private final List<FireworkEffect> effects = new ArrayList<>();
    private int power;

    public void addEffect(FireworkEffect effect) {
        effects.add(effect);
    }

    public void setPower(int value) {
        // There is no range check here, while Bukkit refuses a negative power.
        power = value;
    }

    @Override
    public String toString() {
        return effects + " power " + power;
    }
}
