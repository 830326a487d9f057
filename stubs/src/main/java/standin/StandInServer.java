/*
 * Keeps the players seen and the tasks in memory only, so nothing about players carries over
 * between runs unless a join is marked returning.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Stand-in for a Paper server, not a game server: it loads plug-in jars by their plugin.yml, lets
 * players join, quit and run commands, and runs the scheduler on a clock advanced by hand. Tests
 * start it in-process; its main reads the same actions from the console.
 */
public final class StandInServer {
    public static final String MINECRAFT_VERSION = "1.21.4";
    private static final String HELP = "Commands: join <name> [returning] [op] [<permission>...] | quit <name>"
            + " | cmd <name|console> <command> [args...] | tick <n> | stop";

    private final File pluginsFolder;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final CommandSender console = new CommandSender("CONSOLE");
    private final Map<String, Player> online = new LinkedHashMap<>();
    private final Set<String> seen = new HashSet<>();
    private final World world = new World("world");

    public StandInServer(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
        Bukkit.setServer(this);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public CommandSender getConsole() {
        return console;
    }

    public Collection<Player> getOnlinePlayers() {
        return List.copyOf(online.values());
    }

    /**
     * Loads a plug-in from its jar (or classes folder) by its plugin.yml, and enables it.
     */
    public JavaPlugin load(File file) throws IOException, ReflectiveOperationException {
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
        URL descriptor = loader.findResource("plugin.yml");
        if (descriptor == null) {
            throw new IllegalArgumentException(file + " holds no plugin.yml");
        }
        YamlConfiguration yaml = new YamlConfiguration();
        try (Reader reader = new InputStreamReader(descriptor.openStream(), StandardCharsets.UTF_8)) {
            yaml.load(reader);
        }
        // Only name, version, main and the command names are read; depend, softdepend, api-version
        // and each command's permission and aliases are ignored, so load order is just the order
        // of calls.
        ConfigurationSection commands = yaml.getConfigurationSection("commands");
        PluginDescriptionFile description = new PluginDescriptionFile(yaml.getString("name"), yaml.getString("version"),
                yaml.getString("main"), commands == null ? Set.of() : commands.getKeys(false));
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        return enable(plugin, description, loader);
    }

    public JavaPlugin enable(JavaPlugin plugin, PluginDescriptionFile description, URLClassLoader loader) {
        plugin.initialize(description, new File(pluginsFolder, description.getName()), loader);
        pluginManager.addPlugin(plugin);
        try {
            // Only a RuntimeException is caught, so an Error thrown while enabling escapes, where
            // Bukkit logs any Throwable and disables the plug-in.
            plugin.setEnabled(true);
        } catch (RuntimeException exception) {
            plugin.getLogger().log(Level.SEVERE, "Error enabling " + description.getName(), exception);
            disable(plugin);
        }
        return plugin;
    }

    /**
     * Enables a plug-in named PlaceholderAPI, whose placeholders the stand-in PlaceholderAPI class fills.
     */
    public void enablePlaceholderApi() {
        enable(new JavaPlugin() { }, new PluginDescriptionFile("PlaceholderAPI", "stand-in",
                PlaceholderAPI.class.getName(), Set.of()), null);
    }

    /**
     * A player joins; one seen before in this run, or marked returning, has played before.
     */
    public Player join(String name, boolean returning, boolean op, String... permissions) {
        // Played-before comes from the names seen in this run, not from stored player data as on a
        // real server.
        boolean playedBefore = !seen.add(name) || returning;
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        // Each player stands far from the others, so what happens around one is not seen by the rest.
        Location spawn = new Location(world, 1000.0 * seen.size(), 64, 0);
        Player player = new Player(name, uuid, playedBefore, op, Set.of(permissions), spawn);
        online.put(name, player);
        PlayerJoinEvent event = new PlayerJoinEvent(player, name + " joined the game");
        pluginManager.callEvent(event);
        broadcast(event.getJoinMessage());
        return player;
    }

    public void quit(String name) {
        Player player = online.get(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        PlayerQuitEvent event = new PlayerQuitEvent(player, name + " left the game");
        pluginManager.callEvent(event);
        online.remove(name);
        player.disconnect();
        broadcast(event.getQuitMessage());
    }

    private void broadcast(String message) {
        if (message != null) {
            online.values().forEach(player -> player.sendMessage(message));
            console.sendMessage(message);
        }
    }

    /**
     * Runs a command line such as "cladewelcome toggle sounds" through the plug-in that declares it,
     * or the callback a click names; false when the command is unknown.
     */
    public boolean dispatch(CommandSender sender, String line) {
        String[] words = line.trim().replaceFirst("^/", "").split("\\s+");
        if (words[0].equals(StandInClickCallbacks.COMMAND)) {
            if (!StandInClickCallbacks.call(sender, words.length > 1 ? words[1] : "")) {
                sender.sendMessage("That click no longer does anything");
            }
            return true;
        }
        for (JavaPlugin plugin : pluginManager.getPlugins()) {
            // Names match exactly, with no aliases and no lower-casing, and no command permission
            // is checked before the plug-in runs.
            if (plugin.isEnabled() && plugin.getDescription().getCommands().contains(words[0])) {
                // The result of onCommand is dropped, so returning false never brings the usage
                // message Bukkit would send.
                plugin.onCommand(sender, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length));
                return true;
            }
        }
        sender.sendMessage("Unknown command: " + words[0]);
        return false;
    }

    public void tick(long ticks) {
        scheduler.tick(ticks);
    }

    public void stop() {
        List<JavaPlugin> plugins = new ArrayList<>(pluginManager.getPlugins());
        for (int i = plugins.size() - 1; i >= 0; i--) {
            disable(plugins.get(i));
        }
    }

    private void disable(JavaPlugin plugin) {
        plugin.setEnabled(false);
        scheduler.cancelTasks(plugin);
    }

    /**
     * Arguments: the plug-in jars to load, and --placeholderapi to enable PlaceholderAPI first.
     * Data folders go under ./plugins/.
     */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
        StandInServer server = new StandInServer(new File("plugins"));
        List<String> jars = new ArrayList<>(List.of(args));
        if (jars.remove("--placeholderapi")) {
            server.enablePlaceholderApi();
        }
        for (String jar : jars) {
            server.load(new File(jar));
        }
        System.out.println(HELP);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            String[] words = line.trim().split("\\s+");
            try {
                server.run(words, line);
            } catch (RuntimeException exception) {
                Logger.getLogger("StandInServer").warning(exception.toString());
            }
        }
        server.stop();
    }

    private void run(String[] words, String line) {
        switch (words[0]) {
            case "join" -> {
                List<String> flags = new ArrayList<>(Arrays.asList(words).subList(2, words.length));
                join(words[1], flags.remove("returning"), flags.remove("op"), flags.toArray(String[]::new));
            }
            case "quit" -> quit(words[1]);
            case "cmd" -> {
                CommandSender sender = words[1].equals("console") ? console : online.get(words[1]);
                if (sender == null) {
                    throw new IllegalArgumentException(words[1] + " is not online");
                }
                dispatch(sender, line.trim().split("\\s+", 3)[2]);
            }
            case "tick" -> tick(Long.parseLong(words[1]));
            case "" -> { }
            default -> System.out.println(HELP);
        }
    }
}
