package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

/**
 * Stand-in for a plug-in's base class: its description, data folder plugins/&lt;name&gt;/, logger,
 * config.yml, the resources of its own jar, and its enabled state.
 */
public abstract class JavaPlugin {
    private PluginDescriptionFile description;
    private File dataFolder;
    private URLClassLoader loader;
    private Logger logger;
    private YamlConfiguration config;
    private boolean enabled;

    /**
     * Called by the stand-in server right after it creates the plug-in. The loader may be null for
     * a plug-in that has no jar.
     */
    public final void initialize(PluginDescriptionFile pluginDescription, File folder, URLClassLoader classLoader) {
        description = pluginDescription;
        dataFolder = folder;
        loader = classLoader;
        logger = Logger.getLogger(pluginDescription.getName());
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    public final String getName() {
        return description.getName();
    }

    public final PluginDescriptionFile getDescription() {
        return description;
    }

    public final File getDataFolder() {
        return dataFolder;
    }

    public final Logger getLogger() {
        return logger;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean enable) {
        if (enabled == enable) {
            return;
        }
        if (enable) {
            enabled = true;
            onEnable();
        } else {
            // isEnabled stays true during onDisable here, while Bukkit sets it false before
            // calling onDisable.
            onDisable();
            enabled = false;
        }
    }

    public YamlConfiguration getConfig() {
        if (config == null) {
            // No defaults are attached here, so missing keys give the getter's default, while
            // Bukkit's getConfig also takes the jar's config.yml as defaults.
            config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        }
        return config;
    }

    public void saveDefaultConfig() {
        saveResource("config.yml", false);
    }

    /**
     * Only the plug-in's own jar is searched, not the server's classpath.
     */
    public InputStream getResource(String name) {
        URL url = loader == null ? null : loader.findResource(name);
        try {
            return url == null ? null : url.openStream();
        } catch (IOException exception) {
            return null;
        }
    }

    public void saveResource(String name, boolean replace) {
        File target = new File(dataFolder, name);
        if (target.exists() && !replace) {
            // This returns silently, while Bukkit logs a warning that the file already exists.
            return;
        }
        try (InputStream in = getResource(name)) {
            if (in == null) {
                throw new IllegalArgumentException("The plug-in jar holds no " + name);
            }
            target.getParentFile().mkdirs();
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException exception) {
            throw new IllegalStateException("Could not save " + name + " to " + target, exception);
        }
    }
}
