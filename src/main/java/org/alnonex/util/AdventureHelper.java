/*
 * Routes chat messages, action bars, titles, boss bars and join/quit message clearing to whichever
 * API the running server offers. The constructor builds two legacy serializers and probes once for
 * the event component setters. Each send call then tries the native Adventure method by
 * reflection, with fallbacks to BungeeCord chat components through player.spigot(), plain strings,
 * or Bukkit's own title and boss bar calls. Legacy boss bars are the only per-player state: one
 * bar per UUID, replaced on each show and removed by a scheduled task or clearLegacyBossBar.
 */
package org.alnonex.util;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.alnonex.Main;

/**
 * Bridges Adventure components and Bukkit/Paper APIs across old and new servers.
 */
public final class AdventureHelper {
    private final JavaPlugin plugin;
    /**
     * Reads and writes '&' color codes plus '&#rrggbb' hex colors, so "&aHi" becomes a green "Hi";
     * used for chat and action bar text.
     */
    private final LegacyComponentSerializer legacyHex;
    /**
     * Produces '§'-coded strings for the Bukkit calls that take preformatted text: legacy boss bar
     * titles and sendTitle.
     */
    private final LegacyComponentSerializer legacySection;
    /**
     * Holds at most one legacy bar per player UUID, because showLegacyBossBar clears the previous
     * entry before adding a new one.
     */
    private final Map<UUID, BossBar> legacyBossBars = new ConcurrentHashMap<>();
    /**
     * True when Player exposes sendActionBar(Component); only isAdventureAudience reads it, while
     * the send paths probe again on each call.
     */
    private final boolean adventureAudience;
    /**
     * Resolved once at construction; null on servers without the component setters, which sends
     * the hide calls to the string setters.
     */
    private final Method joinMessageMethod;
    private final Method quitMessageMethod;

    public AdventureHelper(JavaPlugin plugin) {
        this.plugin = plugin;
        this.legacyHex = LegacyComponentSerializer.builder()
                .character('&')
                .hexCharacter('#')
                .hexColors()
                .build();
        this.legacySection = LegacyComponentSerializer.legacySection();
        this.adventureAudience = hasMethod(Player.class, "sendActionBar", Component.class);
        this.joinMessageMethod = findMethod(PlayerJoinEvent.class, "joinMessage", Component.class);
        this.quitMessageMethod = findMethod(PlayerQuitEvent.class, "quitMessage", Component.class);
    }

    public boolean isAdventureAudience() {
        return adventureAudience;
    }

    public Component deserialize(String text) {
        // Null or empty text yields Component.empty() instead of reaching the serializer.
        if (text == null || text.isEmpty()) {
            return Component.empty();
        }
        return legacyHex.deserialize(text);
    }

    public String toLegacyHex(Component component) {
        return legacyHex.serialize(component);
    }

    public String toLegacySection(Component component) {
        return legacySection.serialize(component);
    }

    public void hideJoinMessage(PlayerJoinEvent event) {
        // The null component clears the message; a true result means the component setter ran, so
        // the string setter is skipped.
        if (invokeComponentMessage(joinMessageMethod, event, null)) {
            return;
        }
        event.setJoinMessage(null);
    }

    public void hideQuitMessage(PlayerQuitEvent event) {
        if (invokeComponentMessage(quitMessageMethod, event, null)) {
            return;
        }
        event.setQuitMessage(null);
    }

    public void sendMessage(CommandSender sender, Component component) {
        if (sender == null) {
            return;
        }
        // Looked up on the sender's runtime class on each call; any reflective failure, including
        // an exception thrown inside sendMessage itself, returns false and moves on to the Bungee
        // path.
        if (tryInvoke(sender, "sendMessage", Component.class, component)) {
            // Debug logging happens only when the plugin is a Main whose isDebugEnabled() returns
            // true.
            if (plugin instanceof Main m && m.isDebugEnabled()) {
                plugin.getLogger().info("Sent message using native Adventure API");
            }
            return;
        }

        // Try to send with proper Bungee components for Spigot compatibility
        if (sender instanceof Player player) {
            try {
                String legacy = toLegacyHex(component);
                Object spigot = player.getClass().getMethod("spigot").invoke(player);
                
                // Convert the legacy text into Bungee components
                Class<?> textComponentClass = Class.forName("net.md_5.bungee.api.chat.TextComponent");
                Object textComponents = textComponentClass.getMethod("fromLegacyText", String.class).invoke(null, legacy);
                
                // Copy them into a BaseComponent array for the varargs sendMessage
                Class<?> baseComponentClass = Class.forName(
                        "net.md_5.bungee.api.chat.BaseComponent");
                int count = java.lang.reflect.Array.getLength(textComponents);
                // Building the array with BaseComponent as element type makes
                // components.getClass() equal BaseComponent[], the exact parameter type getMethod
                // must match for the varargs sendMessage.
                Object components = java.lang.reflect.Array.newInstance(baseComponentClass, count);
                for (int index = 0; index < count; index++) {
                    java.lang.reflect.Array.set(components, index, java.lang.reflect.Array.get(textComponents, index));
                }
                
                spigot.getClass().getMethod("sendMessage", components.getClass())
                        .invoke(spigot, components);
                
                if (plugin instanceof Main m && m.isDebugEnabled()) {
                    plugin.getLogger().info("Sent message using BungeeCord legacy components");
                }
                return;
            } catch (ReflectiveOperationException exception) {
                if (plugin instanceof Main m && m.isDebugEnabled()) {
                    plugin.getLogger().warning("Failed to send with BungeeCord components: " + exception.getMessage());
                }
                // Fall through to simple legacy format
            }
        }
        
        // Fallback to simple string format
        sender.sendMessage(toLegacyHex(component));
        if (plugin instanceof Main m && m.isDebugEnabled()) {
            plugin.getLogger().warning("Sent message using legacy format (click events lost)");
        }
    }

    public void sendMessage(Player player, Component component) {
        // The cast selects the CommandSender overload; without it this call would resolve to
        // itself and recurse.
        sendMessage((CommandSender) player, component);
    }

    public void sendActionBar(Player player, Component component) {
        if (player == null) {
            return;
        }
        // On failure the Bungee ACTION_BAR path is used, and beyond that plain chat.
        if (tryInvoke(player, "sendActionBar", Component.class, component)) {
            return;
        }
        sendLegacyActionBar(player, component);
    }

    public void showTitle(Player player, Title title) {
        if (player == null || title == null) {
            return;
        }
        if (tryInvoke(player, "showTitle", Title.class, title)) {
            return;
        }
        sendLegacyTitle(player, title);
    }

    public void showBossBar(
            Player player,
            Component text,
            net.kyori.adventure.bossbar.BossBar.Color color,
            long durationTicks) {
        if (player == null) {
            return;
        }

        // Full progress (1.0) with the PROGRESS overlay; the scheduled task hides this same
        // instance.
        net.kyori.adventure.bossbar.BossBar adventureBar = net.kyori.adventure.bossbar.BossBar.bossBar(
                text,
                1.0f,
                color,
                net.kyori.adventure.bossbar.BossBar.Overlay.PROGRESS);
        if (tryInvoke(player, "showBossBar", net.kyori.adventure.bossbar.BossBar.class, adventureBar)) {
            // Hides the bar after durationTicks server ticks, nominally 20 per second, so 100
            // means about five seconds; nothing is invoked if the player has left.
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                if (player.isOnline()) {
                    tryInvoke(player, "hideBossBar", net.kyori.adventure.bossbar.BossBar.class, adventureBar);
                }
            }, durationTicks);
            return;
        }

        showLegacyBossBar(player, text, color, durationTicks);
    }

    /**
     * Removes the map entry first, then detaches every viewer; a UUID with no bar is a no-op.
     */
    public void clearLegacyBossBar(UUID playerId) {
        BossBar bar = legacyBossBars.remove(playerId);
        if (bar != null) {
            bar.removeAll();
        }
    }

    private void showLegacyBossBar(
            Player player,
            Component text,
            net.kyori.adventure.bossbar.BossBar.Color color,
            long durationTicks) {
        // Clearing first takes down any bar still showing for this player.
        clearLegacyBossBar(player.getUniqueId());
        String legacy = toLegacySection(text);
        BossBar bar = Bukkit.createBossBar(legacy, mapBarColor(color), BarStyle.SOLID);
        bar.setProgress(1.0);
        bar.addPlayer(player);
        legacyBossBars.put(player.getUniqueId(), bar);

        // If the player is offline when the timer fires, the entry stays in the map until
        // clearLegacyBossBar is called for that UUID. A newer bar shown meanwhile is left alone.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (player.isOnline() && legacyBossBars.get(player.getUniqueId()) == bar) {
                clearLegacyBossBar(player.getUniqueId());
            }
        }, durationTicks);
    }

    private BarColor mapBarColor(net.kyori.adventure.bossbar.BossBar.Color color) {
        // A null color falls back to blue, as does any constant without a case below.
        if (color == null) {
            return BarColor.BLUE;
        }
        return switch (color) {
            case PINK -> BarColor.PINK;
            case BLUE -> BarColor.BLUE;
            case RED -> BarColor.RED;
            case GREEN -> BarColor.GREEN;
            case YELLOW -> BarColor.YELLOW;
            case PURPLE -> BarColor.PURPLE;
            case WHITE -> BarColor.WHITE;
            default -> BarColor.BLUE;
        };
    }

    private void sendLegacyActionBar(Player player, Component component) {
        try {
            String legacy = toLegacyHex(component);
            Object spigot = player.getClass().getMethod("spigot").invoke(player);
            
            // Get ChatMessageType.ACTION_BAR
            Class<?> chatTypeClass = Class.forName("net.md_5.bungee.api.ChatMessageType");
            Object actionBar = chatTypeClass.getField("ACTION_BAR").get(null);
            
            // Convert the legacy text into Bungee components
            Class<?> textComponentClass = Class.forName("net.md_5.bungee.api.chat.TextComponent");
            Object textComponents = textComponentClass.getMethod("fromLegacyText", String.class).invoke(null, legacy);
            
            // Copy them into a BaseComponent array and invoke
            Class<?> baseComponentClass = Class.forName(
                    "net.md_5.bungee.api.chat.BaseComponent");
            int count = java.lang.reflect.Array.getLength(textComponents);
            Object components = java.lang.reflect.Array.newInstance(baseComponentClass, count);
            for (int index = 0; index < count; index++) {
                java.lang.reflect.Array.set(components, index, java.lang.reflect.Array.get(textComponents, index));
            }
            
            // The two-argument lookup (ChatMessageType, BaseComponent[]) targets the overload that
            // chooses the display position.
            spigot.getClass().getMethod("sendMessage", chatTypeClass, components.getClass())
                    .invoke(spigot, actionBar, components);
        } catch (ReflectiveOperationException exception) {
            // Any reflective failure shows the text as an ordinary chat message instead of above
            // the hotbar.
            player.sendMessage(toLegacyHex(component));
        }
    }

    private void sendLegacyTitle(Player player, Title title) {
        String subtitle = toLegacySection(title.subtitle());
        String main = toLegacySection(title.title());
        // Adventure times are in milliseconds and Bukkit wants ticks of 50 ms each, so a 1000 ms
        // stay becomes 20 ticks; with no times set, 10, 40 and 10 ticks apply.
        int fadeIn = (int) (title.times() == null ? 10L : title.times().fadeIn().toMillis() / 50L);
        int stay = (int) (title.times() == null ? 40L : title.times().stay().toMillis() / 50L);
        int fadeOut = (int) (title.times() == null ? 10L : title.times().fadeOut().toMillis() / 50L);
        player.sendTitle(main, subtitle, fadeIn, stay, fadeOut);
    }

    /**
     * Returns false without reflection when any input is null, so callers fall back; getMethod
     * finds public methods, inherited ones included, by exact parameter type.
     */
    private boolean tryInvoke(Object target, String methodName, Class<?> parameterType, Object argument) {
        if (target == null || argument == null || parameterType == null) {
            return false;
        }
        try {
            Method method = target.getClass().getMethod(methodName, parameterType);
            method.invoke(target, argument);
            return true;
        } catch (ReflectiveOperationException ignored) {
            return false;
        }
    }

    private boolean invokeComponentMessage(Method method, Object event, Component component) {
        if (method == null || event == null) {
            return false;
        }
        try {
            method.invoke(event, component);
            return true;
        } catch (ReflectiveOperationException ignored) {
            return false;
        }
    }

    /**
     * Only NoSuchMethodException is caught; a missing method yields null, which hasMethod and the
     * hide methods treat as unsupported.
     */
    private Method findMethod(Class<?> type, String name, Class<?>... params) {
        try {
            return type.getMethod(name, params);
        } catch (NoSuchMethodException ignored) {
            return null;
        }
    }

    private boolean hasMethod(Class<?> type, String name, Class<?>... params) {
        return findMethod(type, name, params) != null;
    }
}
