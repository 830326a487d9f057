package org.bukkit.event;

/**
 * Stand-in for an event's list of handlers. The stand-in plugin manager keeps the handlers itself,
 * so this only gives each event type the shape a server expects.
 */
public final class HandlerList {
}
