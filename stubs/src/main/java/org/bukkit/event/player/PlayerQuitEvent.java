package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Stand-in for the event fired when a player quits; a null message hides the vanilla line.
 */
public final class PlayerQuitEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    private String message;

    public PlayerQuitEvent(Player player, String message) {
        this.player = player;
        this.message = message;
    }

    public Player getPlayer() {
        return player;
    }

    public String getQuitMessage() {
        return message;
    }

    public void setQuitMessage(String value) {
        message = value;
    }

    @Override
    public HandlerList getHandlers() {
        // There is no static getHandlerList here, which Bukkit event classes declare.
        return HANDLERS;
    }
}
