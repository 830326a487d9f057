package org.bukkit.event;

/**
 * Stand-in for a server event.
 */
public abstract class Event {
    public abstract HandlerList getHandlers();
}
