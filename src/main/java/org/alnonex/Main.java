/*
 * Bukkit plugin entry point. On enable it builds the language, colour, placeholder and animation
 * helpers, loads data.yml and registers the join listener, which calls back into the getters and
 * helpers here. data.yml is state shared by every part of the plugin: it holds the first-join
 * counter and each player's switched-off modules. It is read into memory once and written whole
 * after every change. The toggle command updates both the in-memory map and the file. The
 * asynchronous update check may set latestVersion, which later joins can report.
 */
package org.alnonex;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.alnonex.animation.Animation;
import org.alnonex.animation.AnimationManager;
import org.alnonex.hook.PlaceholderHook;
import org.alnonex.util.AdventureHelper;
import org.alnonex.util.ServerPlatform;
import org.alnonex.util.ServerVersion;
import org.alnonex.util.VersionUtil;

/**
 * Plugin entry point. Saves the default files, wires the helpers together and registers the join
 * listener.
 */
public final class Main extends JavaPlugin {

    /**
     * Keeps the first-join counter and the players' switched-off modules across restarts.
     */
    private static final String DATA_FILE = "data.yml";
    /**
     * The parts of the welcome a player can switch off with /cladewelcome toggle.
     */
    private static final List<String> MODULES = List.of("messages", "sounds", "firework", "panel", "subtitle", "actionbar", "bossbar");

    /**
     * Handed out by getRandom, so every random pick of the plugin draws from this one generator.
     */
    private final Random random = new Random();
    /**
     * Keyed by player UUID. A player with no entry has every module on.
     */
    private final Map<UUID, PlayerSettings> playerSettings = new ConcurrentHashMap<>();
    private AdventureHelper adventureHelper;
    private LangManager langManager;
    private PlaceholderHook placeholderHook;
    private AnimationManager animationManager;
    private File dataFile;
    private YamlConfiguration data;
    /**
     * Set by the update check; null while no newer version is known.
     */
    private volatile String latestVersion;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        langManager = new LangManager(this);
        adventureHelper = new AdventureHelper(this);
        placeholderHook = new PlaceholderHook(this);
        animationManager = new AnimationManager(this);
        // Needs animationManager from the line above and the config that saveDefaultConfig has put
        // in place.
        loadAnimations();
        dataFile = new File(getDataFolder(), DATA_FILE);
        // When the file does not exist yet, loadConfiguration gives an empty configuration. A
        // first start therefore has no players and a counter of 0.
        data = YamlConfiguration.loadConfiguration(dataFile);
        loadPlayerSettings();

        Bukkit.getPluginManager().registerEvents(new JoinListener(this), this);
        getLogger().info("Running on " + ServerPlatform.detect() + ", Minecraft " + ServerVersion.detect().formatted());
        // Runs last and returns at once; the network work happens on another thread.
        checkForUpdate();
    }

    /**
     * Asks update-check.url, off the server thread, for the latest version: the body of its answer.
     */
    private void checkForUpdate() {
        // A blank or absent URL switches the check off.
        String url = getConfig().getString("update-check.url", "");
        if (url.isBlank()) {
            return;
        }
        Bukkit.getScheduler().runTaskAsynchronously(this, () -> {
            try {
                // The request times out after ten seconds. Any failure, including the non-200
                // status thrown just below, ends in the single warning of the catch block.
                HttpResponse<String> response = HttpClient.newHttpClient().send(
                        HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(10)).build(),
                        HttpResponse.BodyHandlers.ofString());
                if (response.statusCode() != 200) {
                    throw new IOException("HTTP status " + response.statusCode());
                }
                // trim drops a trailing newline, so an answer of "9.9.9" followed by a newline
                // compares as 9.9.9. Any non-empty body that differs from the running version is
                // taken as newer; versions are not ordered.
                String latest = response.body().trim();
                String running = VersionUtil.getPluginVersion(this);
                if (!latest.isEmpty() && !latest.equals(running)) {
                    // Written on the async thread and read by hasUpdate on the main thread, so the
                    // field is volatile.
                    latestVersion = latest;
                    getLogger().info("Version " + latest + " is out; this server runs " + running + ".");
                }
            } catch (Exception exception) {
                getLogger().warning("Update check failed: " + exception);
            }
        });
    }

    private void loadPlayerSettings() {
        ConfigurationSection players = data.getConfigurationSection("players");
        // A missing section gives no players. Every key must be a UUID string, because
        // UUID.fromString throws on any other key.
        for (String key : players == null ? Set.<String>of() : players.getKeys(false)) {
            PlayerSettings settings = new PlayerSettings(UUID.fromString(key));
            // The list stored under each UUID names the modules that player has switched off.
            players.getStringList(key).forEach(module -> settings.setModuleDisabled(module, true));
            playerSettings.put(settings.getUuid(), settings);
        }
    }

    /**
     * /cladewelcome toggle &lt;module&gt; flips one module for the player who runs it and keeps the
     * change in the data file.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            // Console and other non-player senders get the players-only text, with %module%
            // replaced by an empty string.
            reply(sender, "toggle.players-only", "");
            return true;
        }
        // args[0] is matched ignoring case and the module is lower-cased with Locale.ROOT, so
        // "toggle SOUNDS" and "toggle sounds" both select sounds.
        if (args.length < 2 || !args[0].equalsIgnoreCase("toggle")) {
            reply(player, "toggle.usage", "");
            return true;
        }
        String module = args[1].toLowerCase(Locale.ROOT);
        if (!MODULES.contains(module)) {
            reply(player, "toggle.unknown", module);
            return true;
        }
        // The first toggle by a player creates an all-on settings object for their UUID.
        PlayerSettings settings = playerSettings.computeIfAbsent(player.getUniqueId(), PlayerSettings::new);
        settings.toggleModule(module);
        // A player with nothing switched off is not kept.
        data.set("players." + player.getUniqueId(), settings.isAnythingDisabled() ? new ArrayList<>(settings.getDisabledModules()) : null);
        // The whole data file is written on every toggle, on the thread that runs the command.
        saveData();
        // Reads the state after the flip: toggling sounds once gives toggle.disabled, toggling it
        // a second time gives toggle.enabled.
        reply(player, settings.isModuleDisabled(module) ? "toggle.disabled" : "toggle.enabled", module);
        return true;
    }

    private void reply(CommandSender sender, String key, String module) {
        // Every reply fills %modules% with the full module list joined by ", ", for example
        // "messages, sounds, firework, panel, subtitle, actionbar, bossbar".
        String text = langManager.getRaw(key).replace("%module%", module).replace("%modules%", String.join(", ", MODULES));
        // A non-player sender gets a null context player for colour parsing.
        sendMessage(sender, sender instanceof Player player ? player : null, text);
    }

    /**
     * Registers one global animation per entry of animations.texts and turns the manager on, when
     * animations.enabled is set.
     */
    private void loadAnimations() {
        // Off by default. When it is off, no animation is registered and the manager is not
        // enabled here.
        if (!getConfig().getBoolean("animations.enabled", false)) {
            return;
        }
        ConfigurationSection texts = getConfig().getConfigurationSection("animations.texts");
        for (String name : texts == null ? Set.<String>of() : texts.getKeys(false)) {
            // getKeys(false) lists only the first level, and each of those names must hold a
            // section of its own.
            ConfigurationSection entry = texts.getConfigurationSection(name);
            String type = entry.getString("type", "");
            // Each colour string goes through Color.decode, so "#ff0000" becomes red. A string
            // decode cannot read throws NumberFormatException, and that ends the loading.
            Color[] colors = entry.getStringList("colors").stream().map(Color::decode).toArray(Color[]::new);
            // Defaults are 40 ticks for duration, looping on, and speed 1.0.
            int duration = entry.getInt("duration", 40);
            boolean loop = entry.getBoolean("loop", true);
            double speed = entry.getDouble("speed", 1.0);
            // Types that take colours come first; typing and scrolling have the other overload.
            Animation animation = animationManager.createAnimation(type, colors, duration, loop, speed);
            if (animation == null) {
                animation = animationManager.createAnimation(type, duration, loop, speed);
            }
            if (animation == null) {
                // An unknown type is logged and skipped, and the remaining entries still load.
                getLogger().warning("Unknown animation type '" + type + "' for " + name);
                continue;
            }
            animationManager.registerGlobalAnimation(name, animation);
        }
        // Reached even when no entry loaded, so the manager is on whenever animations.enabled is
        // true.
        animationManager.setEnabled(true);
    }

    public AdventureHelper getAdventureHelper() {
        return adventureHelper;
    }

    public LangManager getLangManager() {
        return langManager;
    }

    public AnimationManager getAnimationManager() {
        return animationManager;
    }

    public Random getRandom() {
        return random;
    }

    public boolean isDebugEnabled() {
        // Read from the live config on each call, so a changed setting applies without a restart.
        return getConfig().getBoolean("debug", false);
    }

    public DateTimeFormatter getTimeFormatter() {
        // A new formatter is built on each call from info-panel.time-format, which defaults to
        // HH:mm and gives, for example, 14:05.
        return DateTimeFormatter.ofPattern(getConfig().getString("info-panel.time-format", "HH:mm"));
    }

    public boolean hasUpdate() {
        // True only after the async check found a body different from the running version.
        return latestVersion != null;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public boolean isModuleDisabledForPlayer(UUID uuid, String module) {
        PlayerSettings settings = playerSettings.get(uuid);
        // No entry means nothing is switched off.
        return settings != null && settings.isModuleDisabled(module);
    }

    /**
     * The number of this first join on the server, counted from 1 and kept in the data file.
     */
    public int nextUniqueJoinNumber() {
        // Starts from 0 when the key is absent, so the first newcomer gets 1. The count is saved
        // before it is returned, so after a restart the next newcomer continues the sequence.
        int number = data.getInt("unique-joins", 0) + 1;
        data.set("unique-joins", number);
        saveData();
        return number;
    }

    private void saveData() {
        try {
            data.save(dataFile);
        } catch (IOException exception) {
            // A failed write is only logged. The change stays in memory and goes out with the next
            // successful save.
            getLogger().warning("Could not save " + DATA_FILE + ": " + exception.getMessage());
        }
    }

    public String applyPlaceholders(Player player, String text) {
        return applyPlaceholders(player, text, Map.of());
    }

    /**
     * Fills %player% and the extra keys, then hands the text to PlaceholderAPI when it is hooked.
     */
    public String applyPlaceholders(Player player, String text, Map<String, String> extra) {
        // The replacements are literal, not regex. An extra's value that contains another extra's
        // key may be replaced again by a later entry, and that order depends on the map.
        String result = text.replace("%player%", player.getName());
        for (Map.Entry<String, String> entry : extra.entrySet()) {
            result = result.replace(entry.getKey(), entry.getValue());
        }
        return placeholderHook.apply(player, result);
    }

    /**
     * Reads '&' colour codes and '&#rrggbb' hex colours.
     */
    public Component parseColor(Player player, String text) {
        return adventureHelper.deserialize(text);
    }

    /**
     * Parses the text for the context player and sends it to the target.
     */
    public void sendMessage(CommandSender target, Player context, String text) {
        adventureHelper.sendMessage(target, parseColor(context, text));
    }
}
