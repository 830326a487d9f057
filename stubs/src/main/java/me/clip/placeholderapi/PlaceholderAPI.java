package me.clip.placeholderapi;

import org.bukkit.entity.Player;

/**
 * Stand-in for PlaceholderAPI's entry point. It knows one placeholder, %player_name%, filled from
 * the player. The stand-in server enables a plug-in named PlaceholderAPI when started with
 * --placeholderapi; without it, nothing hooks this class.
 */
public final class PlaceholderAPI {

    private PlaceholderAPI() {
    }

    public static String setPlaceholders(Player player, String text) {
        // Only %player_name% is replaced here, while PlaceholderAPI fills the placeholders of
        // every registered expansion.
        return text.replace("%player_name%", player.getName());
    }
}
