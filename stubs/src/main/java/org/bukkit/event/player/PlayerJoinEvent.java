package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Stand-in for the event fired when a player joins; a null message hides the vanilla line.
 */
public final class PlayerJoinEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    private String message;

    public PlayerJoinEvent(Player player, String message) {
        this.player = player;
        this.message = message;
    }

    public Player getPlayer() {
        return player;
    }

    public String getJoinMessage() {
        return message;
    }

    public void setJoinMessage(String value) {
        message = value;
    }

    @Override
    public HandlerList getHandlers() {
        // There is no static getHandlerList here, which Bukkit event classes declare.
        return HANDLERS;
    }
}
