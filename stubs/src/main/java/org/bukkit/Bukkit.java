package org.bukkit;

import java.util.Collection;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

import standin.StandInServer;

/**
 * Stand-in for the server's static entry point: hands each call on to the running stand-in server.
 */
public final class Bukkit {
    private static StandInServer server;

    private Bukkit() {
    }

    public static void setServer(StandInServer running) {
        server = running;
    }

    /**
     * The stand-in offers Paper's Adventure methods on players, so it reports itself as Paper.
     */
    public static String getName() {
        return "Paper (stand-in)";
    }

    public static String getMinecraftVersion() {
        return StandInServer.MINECRAFT_VERSION;
    }

    public static String getBukkitVersion() {
        return StandInServer.MINECRAFT_VERSION + "-R0.1-SNAPSHOT";
    }

    public static PluginManager getPluginManager() {
        return server.getPluginManager();
    }

    public static BukkitScheduler getScheduler() {
        return server.getScheduler();
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }

    public static CommandSender getConsoleSender() {
        return server.getConsole();
    }

    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        return server.dispatch(sender, commandLine);
    }

    public static BossBar createBossBar(String title, BarColor color, BarStyle style) {
        // The style argument is dropped here, while a Bukkit boss bar keeps it and reports it from
        // getStyle.
        return new BossBar(title, color);
    }
}
