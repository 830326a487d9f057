/*
 * Spawns particles for one player, scaling the count by an intensity taken from the linked
 * animation's speed, duration and looping flag. Looping animations give a sine pulse, others a
 * linear rise and fall over the duration. The caller supplies the tick on each call; nothing is
 * counted here.
 */
package org.alnonex.animation;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.Player;

public final class ParticleSync {

    private final Animation animation;
    private final Particle particle;
    private final int particleCount;
    private final double offsetX, offsetY, offsetZ;
    private final double speed;

    public ParticleSync(Animation animation, Particle particle, int particleCount,
                        double offsetX, double offsetY, double offsetZ, double speed) {
        this.animation = animation;
        this.particle = particle;
        this.particleCount = particleCount;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.offsetZ = offsetZ;
        this.speed = speed;
    }

    /**
     * Spawns particles synchronized with animation
     */
    public void spawnParticles(Player player, Location location, int tick) {
        // A non-looping animation past its duration spawns nothing.
        if (!animation.shouldLoop() && tick > animation.getDuration()) {
            return;
        }

        double intensity = calculateIntensity(tick);
        // The count is truncated; for example 20 particles at intensity 0.33 gives 6.
        int adjustedCount = (int) (particleCount * intensity);

        if (adjustedCount <= 0) return;

        // Sent with the player's spawnParticle, so only this player sees the particles; speed is
        // the particle's extra value.
        player.spawnParticle(particle, location, adjustedCount,
                offsetX, offsetY, offsetZ, speed);
    }

    private double calculateIntensity(int tick) {
        int adjustedTick = (int) (tick * animation.getSpeed());

        if (animation.shouldLoop()) {
            // Ranges from 0 to 1 with a period of about 63 adjusted ticks; tick 0 gives 0.5.
            return 0.5 + 0.5 * Math.sin(adjustedTick * 0.1); // Pulsing effect
        } else {
            double progress = (double) adjustedTick / animation.getDuration();
            // With duration 40, ticks 10, 20, 30 and 40 give 0.5, 1, 0.5 and 0, and a count of 0
            // spawns nothing.
            return progress < 0.5 ? progress * 2 : 2 - progress * 2; // Fade in/out
        }
    }

    public Particle getParticle() {
        return particle;
    }
}
