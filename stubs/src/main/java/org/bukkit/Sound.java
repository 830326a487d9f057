package org.bukkit;

/**
 * Stand-in for the sounds a config may name.
 */
public enum Sound { ENTITY_PLAYER_LEVELUP, ENTITY_EXPERIENCE_ORB_PICKUP, UI_TOAST_CHALLENGE_COMPLETE, BLOCK_NOTE_BLOCK_PLING }
