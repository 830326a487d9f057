package org.bukkit;

/**
 * Stand-in for the particle types a config may name.
 */
public enum Particle { HEART, FLAME, NOTE, END_ROD }
