/*
 * Bukkit event carrying the welcomed player and their group, plus a cancelled flag that listeners
 * may set. The static HandlerList is returned by both getHandlers and getHandlerList, which is
 * what Bukkit expects of each event class. Listeners register against this type.
 */
package org.alnonex;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired before a player's welcome sequence runs, so other plugins can see it. Cancelling it stops
 * the whole sequence.
 */
public final class PlayerWelcomeEvent extends Event implements Cancellable {

    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    private final String group;
    /**
     * Starts false, so the welcome runs unless a listener sets it to true.
     */
    private boolean cancelled;

    public PlayerWelcomeEvent(Player player, String group) {
        this.player = player;
        this.group = group;
    }

    public Player getPlayer() {
        return player;
    }

    /**
     * "admin", "op" or "default".
     */
    public String getGroup() {
        return group;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
