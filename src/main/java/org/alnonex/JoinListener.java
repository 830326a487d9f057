/*
 * Reacts to players joining and leaving by sending configurable welcome and farewell effects. On
 * join it hides the vanilla message, tells admins about updates, fires a cancellable
 * PlayerWelcomeEvent, then waits a few ticks before sending chat, info panel, sound, firework,
 * subtitle, action bar, boss bar and particles in that order. Each effect is gated by a global
 * config switch and, for most of them, by a per-player module opt-out checked through the plugin.
 * Text passes through placeholders, color parsing and, when the animation manager is enabled, an
 * animation step before delivery. On quit it clears the player's boss bar and broadcasts a quit
 * line on the next tick.
 */
package org.alnonex;

import java.time.Duration;
import java.time.LocalTime;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickCallback;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.meta.FireworkMeta;
import org.alnonex.animation.Animation;
import org.alnonex.animation.ParticleSync;
import org.alnonex.util.AdventureHelper;

public final class JoinListener implements Listener {

    /**
     * At the standard 20 ticks per second, 5 ticks is about 250 ms between the join event and the
     * welcome effects.
     */
    private static final long JOIN_DELAY_TICKS = 5L;

    private final Main plugin;

    public JoinListener(Main plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // Captured at join time and carried into the delayed task, so every effect sees the same
        // first-join answer.
        boolean isFirstJoin = !player.hasPlayedBefore();
        String group = resolveGroup(player);

        // Runs before the welcome event is fired, so the vanilla join line stays hidden even when
        // a listener cancels the welcome.
        adventure().hideJoinMessage(event);
        // The update notice is sent before the cancellation check and is therefore not suppressed
        // by a cancelled welcome.
        notifyUpdateIfNeeded(player);

        PlayerWelcomeEvent welcomeEvent = new PlayerWelcomeEvent(player, group);
        Bukkit.getPluginManager().callEvent(welcomeEvent);
        if (welcomeEvent.isCancelled() || !plugin.isEnabled()) {
            return;
        }

        // The task runs JOIN_DELAY_TICKS later; the online check guards against a player who left
        // during that gap.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (!player.isOnline()) return;

            if (plugin.getConfig().getBoolean("messages.enabled", true)) {
                sendJoinMessage(player, group, isFirstJoin);
            }

            if (shouldShowInfoPanel(player)) {
                sendInfoPanel(player, group);
            }

            if (plugin.getConfig().getBoolean("sounds.enabled", true)
                    && !plugin.isModuleDisabledForPlayer(player.getUniqueId(), "sounds")) {
                playSound(player, group);
            }

            if (isFirstJoin
                    && plugin.getConfig().getBoolean("first-join-firework.enabled", true)
                    && !plugin.isModuleDisabledForPlayer(player.getUniqueId(), "firework")) {
                spawnPrivateFirework(player);
            }

            // Subtitle, action bar and boss bar do their own enabled and opt-out checks inside
            // their methods.
            sendSubtitle(player, isFirstJoin);
            sendActionBar(player, isFirstJoin);
            sendBossBar(player, isFirstJoin);

            spawnParticles(player);
        }, JOIN_DELAY_TICKS);
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // The group is resolved while the quit event runs, before the player object is handed to
        // the scheduled task.
        String group = resolveGroup(player);

        adventure().hideQuitMessage(event);
        // Clears the boss bar even when quit messages are disabled, so this step must stay ahead
        // of the early return.
        adventure().clearLegacyBossBar(player.getUniqueId());

        if (!plugin.getConfig().getBoolean("messages.enabled", true) || !plugin.isEnabled()) {
            return;
        }

        // Deferred to the next tick rather than sent inside the quit event.
        Bukkit.getScheduler().runTask(plugin, () -> sendQuitMessage(player, group));
    }

    private AdventureHelper adventure() {
        return plugin.getAdventureHelper();
    }

    /**
     * Checks run from highest to lowest: a player who is both op and holds the admin permission
     * resolves to "admin", not "op".
     */
    private String resolveGroup(Player player) {
        if (player.hasPermission("cladewelcome.admin")) return "admin";
        if (player.hasPermission("cladewelcome.op") || player.isOp()) return "op";
        return "default";
    }

    /**
     * An op with disable-for-op set is hidden first; otherwise the panel is shown unless the
     * player has the admin permission and disable-for-admin is true.
     */
    private boolean shouldShowInfoPanel(Player player) {
        if (!plugin.getConfig().getBoolean("info-panel.enabled", true)) return false;
        if (plugin.isModuleDisabledForPlayer(player.getUniqueId(), "panel")) return false;
        if (player.isOp() && plugin.getConfig().getBoolean("info-panel.disable-for-op", false)) return false;
        return !player.hasPermission("cladewelcome.admin")
                || !plugin.getConfig().getBoolean("info-panel.disable-for-admin", false);
    }

    /**
     * Only ops or holders of the admin permission get the three localized lines, each with
     * %version% filled from the latest version reported by the plugin.
     */
    private void notifyUpdateIfNeeded(Player player) {
        if (!plugin.hasUpdate()) return;
        if (!player.isOp() && !player.hasPermission("cladewelcome.admin")) return;

        LangManager lang = plugin.getLangManager();
        Map<String, String> extra = Map.of("%version%", plugin.getLatestVersion());
        plugin.sendMessage(player, player, plugin.applyPlaceholders(player, lang.getRaw("update.line1"), extra));
        plugin.sendMessage(player, player, plugin.applyPlaceholders(player, lang.getRaw("update.line2"), extra));
        plugin.sendMessage(player, player, plugin.applyPlaceholders(player, lang.getRaw("update.line3"), extra));
    }

    /**
     * First joins use the fixed first-join text; returning players get a group-specific pick from
     * the language manager. Any exception is caught and logged, so a bad message never stops the
     * other join effects.
     */
    private void sendJoinMessage(Player player, String group, boolean isFirstJoin) {
        try {
            LangManager lang = plugin.getLangManager();
            String msg;
            
            if (isFirstJoin) {
                msg = lang.getRaw("firstjoin.message");
            } else {
                msg = lang.pickJoinMessage(group, plugin.getRandom());
            }
            
            // A null or blank message means the line is switched off for that case.
            if (msg == null || msg.isBlank()) {
                return;
            }

            // The unique join counter is advanced only on first joins and only after the blank
            // check, so skipped messages consume no number; returning players get 0 for %unique%.
            int unique = isFirstJoin ? plugin.nextUniqueJoinNumber() : 0;
            Map<String, String> extra = Map.of(
                    "%unique%", String.valueOf(unique),
                    "%online%", String.valueOf(Bukkit.getOnlinePlayers().size()));

            // Placeholders are filled before color parsing, so substituted values can themselves
            // carry color codes.
            String processedText = plugin.applyPlaceholders(player, msg, extra);
            Component finalMessage = plugin.parseColor(player, processedText);
            
            if (plugin.getAnimationManager() != null && plugin.getAnimationManager().isEnabled()) {
                // Convert Component to string for animation, then apply back
                String legacyText = adventure().toLegacyHex(finalMessage);
                Component animated = plugin.getAnimationManager().animate(legacyText, "welcome-message", player.getUniqueId());
                // A null result from the animator keeps the static, already colored message.
                if (animated != null) {
                    finalMessage = animated;
                }
            }
            
            // The click action is added after animation, so it is attached to whichever component
            // is finally broadcast.
            if (plugin.getConfig().getBoolean("messages.clickable.enabled", false)) {
                finalMessage = applyClickableComponent(player, finalMessage);
            }
            
            broadcast(finalMessage);

        } catch (Exception ex) {
            plugin.getLogger().warning("Failed to send join message for " + player.getName() + ": " + ex.getMessage());
        }
    }

    /**
     * Reads the action and command from config and returns the message unchanged when the command
     * is blank. A single command gets a plain click event with %player% replaced by the joining
     * player's name; several semicolon-separated commands are handled separately below.
     */
    private Component applyClickableComponent(Player player, Component message) {
        String action = plugin.getConfig().getString("messages.clickable.action", "run_command");
        String command = plugin.getConfig().getString("messages.clickable.command", "");

        if (plugin.isDebugEnabled()) {
            plugin.getLogger().info("Applying clickable: action=" + action + ", command=" + command);
        }

        if (command.isBlank()) {
            if (plugin.isDebugEnabled()) {
                plugin.getLogger().warning("Clickable command is blank, skipping");
            }
            return message;
        }

        // Support multiple commands separated by semicolon
        String[] commands = command.split(";");
        // Example: "spawn; kit starter" splits into two pieces, each trimmed and with %player%
        // replaced, joined back as "spawn; kit starter" for non-command actions.
        if (commands.length > 1) {
            StringBuilder compositeCommand = new StringBuilder();
            for (int i = 0; i < commands.length; i++) {
                String cmd = commands[i].trim();
                if (i > 0) {
                    compositeCommand.append("; ");
                }
                // The processed pieces are written back into the array because the callback below
                // reads them when the line is clicked.
                commands[i] = cmd.replace("%player%", player.getName());
                compositeCommand.append(commands[i]);
            }
            
            ClickEvent.Action clickAction = parseClickAction(action);
            // A click sends a single command, so to run several it calls back to the server, which
            // has whoever clicked run each piece in turn, as often as the line is clicked.
            ClickEvent click = clickAction != ClickEvent.Action.RUN_COMMAND
                    ? ClickEvent.clickEvent(clickAction, compositeCommand.toString())
                    : ClickEvent.callback(audience -> {
                        // Only players can run the pieces; other audiences that click are ignored.
                        // A leading slash is stripped before dispatching.
                        if (audience instanceof Player clicker) {
                            for (String piece : commands) {
                                Bukkit.dispatchCommand(clicker, piece.startsWith("/") ? piece.substring(1) : piece);
                            }
                        }
                    }, options -> options.uses(ClickCallback.UNLIMITED_USES));
            Component result = message.clickEvent(click);
            
            if (plugin.isDebugEnabled()) {
                plugin.getLogger().info("Applied composite click event: " + compositeCommand.toString());
            }
            return result;
        }

        // Single-command path: the string is used as configured apart from the %player%
        // substitution, without trimming.
        String processedCommand = command.replace("%player%", player.getName());
        ClickEvent.Action clickAction = parseClickAction(action);
        Component result = message.clickEvent(ClickEvent.clickEvent(clickAction, processedCommand));
        
        if (plugin.isDebugEnabled()) {
            plugin.getLogger().info("Applied click event: " + processedCommand);
        }
        
        return result;
    }

    /**
     * Matching ignores case, and any unknown or unsupported value falls back to RUN_COMMAND, e.g.
     * "OPEN_URL" becomes OPEN_URL while "hover" becomes RUN_COMMAND.
     */
    private ClickEvent.Action parseClickAction(String action) {
        return switch (action.toLowerCase()) {
            case "suggest_command" -> ClickEvent.Action.SUGGEST_COMMAND;
            case "open_url" -> ClickEvent.Action.OPEN_URL;
            case "copy_to_clipboard" -> ClickEvent.Action.COPY_TO_CLIPBOARD;
            default -> ClickEvent.Action.RUN_COMMAND;
        };
    }

    /**
     * Off by default. Reads shape and speed from config and chooses animated particles only when
     * syncing is requested and a welcome-message animation exists for this player; otherwise a
     * single static burst is sent.
     */
    private void spawnParticles(Player player) {
        if (!plugin.getConfig().getBoolean("particles.enabled", false)) return;

        String particleType = plugin.getConfig().getString("particles.type", "HEART");
        int count = plugin.getConfig().getInt("particles.count", 5);
        double offsetX = plugin.getConfig().getDouble("particles.offset.x", 0.5);
        double offsetY = plugin.getConfig().getDouble("particles.offset.y", 1.0);
        double offsetZ = plugin.getConfig().getDouble("particles.offset.z", 0.5);
        double speed = plugin.getConfig().getDouble("particles.speed", 0.1);
        boolean syncWithAnimation = plugin.getConfig().getBoolean("particles.sync-with-animation", false);

        Particle particle;
        try {
            particle = Particle.valueOf(particleType.toUpperCase());
        } catch (IllegalArgumentException e) {
            // An unknown particle name falls back to HEART instead of failing the join.
            particle = Particle.HEART;
        }

        Animation animation = syncWithAnimation && plugin.getAnimationManager() != null && plugin.getAnimationManager().isEnabled()
                ? plugin.getAnimationManager().getAnimation("welcome-message", player.getUniqueId()) : null;
        if (animation != null) {
            spawnAnimatedParticles(player, animation, particle, count, offsetX, offsetY, offsetZ, speed);
        } else {
            spawnStaticParticles(player, particle, count, offsetX, offsetY, offsetZ, speed);
        }
    }

    /**
     * Particles are sent only to this player. offsetY just raises the spawn point; the vertical
     * spread passed to the server is 0, while offsetX and offsetZ act as horizontal spread.
     */
    private void spawnStaticParticles(Player player, Particle particle, int count, double offsetX, double offsetY, double offsetZ, double speed) {
        player.spawnParticle(
                particle,
                player.getLocation().add(0, offsetY, 0),
                count,
                offsetX,
                0,
                offsetZ,
                speed);
    }

    /**
     * Repeats every 5 ticks starting immediately, feeding ParticleSync a tick counter that
     * advances by the same 5, so it tracks server ticks elapsed.
     */
    private void spawnAnimatedParticles(Player player, Animation animation, Particle particle, int count, double offsetX, double offsetY, double offsetZ, double speed) {
        ParticleSync particleSync = new ParticleSync(animation, particle, count, offsetX, offsetY, offsetZ, speed);
        int[] tick = {0};
        
        // Run particle synchronization task until the player leaves or a non-looping animation,
        // past which ParticleSync spawns nothing, is over
        Bukkit.getScheduler().runTaskTimer(plugin, task -> {
            // Looping animations stop only when the player goes offline. A non-looping one with
            // duration 20 spawns at ticks 0, 5, 10, 15 and 20 and cancels on the run where the
            // counter reaches 25.
            if (!player.isOnline() || (!animation.shouldLoop() && tick[0] > animation.getDuration())) {
                task.cancel();
                return;
            }
            particleSync.spawnParticles(player, player.getLocation().add(0, offsetY, 0), tick[0]);
            tick[0] += 5;
        }, 0L, 5L); // Update every 5 ticks
    }

    /**
     * Picks a group-specific quit message, falls back to the quit.fallback key when the picker
     * returns null, and sends nothing if the result is still null or blank.
     */
    private void sendQuitMessage(Player player, String group) {
        LangManager lang = plugin.getLangManager();
        String msg = lang.pickQuitMessage(group, plugin.getRandom());
        if (msg == null) {
            msg = lang.getRaw("quit.fallback");
        }
        if (msg == null || msg.isBlank()) {
            return;
        }

        // The online count is read when the task runs, one tick after the quit event.
        Map<String, String> extra = Map.of("%online%", String.valueOf(Math.max(0, Bukkit.getOnlinePlayers().size())));
        Component finalMessage = plugin.parseColor(player, plugin.applyPlaceholders(player, msg, extra));
        broadcast(finalMessage);
    }

    /**
     * Each online player who has not opted out of the "messages" module receives the line; the
     * console always receives it.
     */
    private void broadcast(Component message) {
        for (Player online : Bukkit.getOnlinePlayers()) {
            if (!plugin.isModuleDisabledForPlayer(online.getUniqueId(), "messages")) {
                adventure().sendMessage(online, message);
            }
        }
        adventure().sendMessage(Bukkit.getConsoleSender(), message);
    }

    /**
     * Any failure, such as an unknown sound name rejected by Sound.valueOf, is caught and logged,
     * with a stack trace only in debug mode.
     */
    private void playSound(Player player, String group) {
        try {
            if (!plugin.getConfig().getBoolean("sounds.enabled", true)) return;

            String soundName;
            float volume;
            float pitch;

            // A sounds.groups.<group> section overrides everything for that group; otherwise
            // sounds.default.* is used, with the flat sounds.type, sounds.volume and sounds.pitch
            // keys as its defaults.
            if (plugin.getConfig().getConfigurationSection("sounds.groups." + group) != null) {
                soundName = plugin.getConfig().getString("sounds.groups." + group + ".sound", "ENTITY_PLAYER_LEVELUP");
                volume = (float) plugin.getConfig().getDouble("sounds.groups." + group + ".volume", 1.0);
                pitch = (float) plugin.getConfig().getDouble("sounds.groups." + group + ".pitch", 1.0);
            } else {
                soundName = plugin.getConfig().getString("sounds.default.sound",
                        plugin.getConfig().getString("sounds.type", "ENTITY_PLAYER_LEVELUP"));
                volume = (float) plugin.getConfig().getDouble("sounds.default.volume",
                        plugin.getConfig().getDouble("sounds.volume", 1.0));
                pitch = (float) plugin.getConfig().getDouble("sounds.default.pitch",
                        plugin.getConfig().getDouble("sounds.pitch", 1.0));
            }

            if (plugin.isDebugEnabled()) {
                plugin.getLogger().info("Playing sound: " + soundName + " for group: " + group);
            }
            // Config names are uppercased with the root locale so that lower-case names in config
            // still match the enum constants.
            Sound sound = Sound.valueOf(soundName.toUpperCase(Locale.ROOT));
            player.playSound(player.getLocation(), sound, volume, pitch);
        } catch (Exception ex) {
            plugin.getLogger().warning("Failed to play sound for " + player.getName() + ": " + ex.getMessage());
            if (plugin.isDebugEnabled()) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Spawns a firework one block above the player, gives it a single large-ball effect, and
     * detonates it 2 ticks later so it bursts near the player instead of flying up.
     */
    private void spawnPrivateFirework(Player player) {
        Firework firework = player.getWorld().spawn(player.getLocation().add(0, 1, 0), Firework.class);
        FireworkMeta meta = firework.getFireworkMeta();

        FireworkEffect effect = FireworkEffect.builder()
                .withColor(Color.FUCHSIA, Color.AQUA, Color.YELLOW)
                .withFade(Color.WHITE)
                .with(FireworkEffect.Type.BALL_LARGE)
                .trail(true)
                .flicker(true)
                .build();
        meta.addEffect(effect);
        meta.setPower(1);
        firework.setFireworkMeta(meta);
        Bukkit.getScheduler().runTaskLater(plugin, firework::detonate, 2L);
    }

    private void sendSubtitle(Player player, boolean isFirstJoin) {
        try {
            if (!plugin.getConfig().getBoolean("subtitle.enabled", true)
                    || plugin.isModuleDisabledForPlayer(player.getUniqueId(), "subtitle")) {
                return;
            }
            
            // First joins use a separate subtitle key from returning players.
            String key = isFirstJoin ? "firstjoin.subtitle" : "subtitle.welcome";
            String raw = plugin.getLangManager().getRaw(key);
            
            // A value equal to its own key is treated as a missing translation and skipped, as are
            // null and blank values.
            if (raw == null || raw.isBlank() || raw.equals(key)) {
                return;
            }

            String text = plugin.applyPlaceholders(player, raw);
            // subtitle.delay is in ticks and sets how long the subtitle stays; 40 ticks becomes 40
            // × 50 = 2000 ms below.
            long stayTicks = plugin.getConfig().getLong("subtitle.delay", 40L);
            
            Component subtitleComponent = plugin.parseColor(player, text);
            
            if (plugin.getAnimationManager() != null && plugin.getAnimationManager().isEnabled()) {
                // Convert Component to string for animation, then apply back
                String legacyText = adventure().toLegacyHex(subtitleComponent);
                Component animated = plugin.getAnimationManager().animate(legacyText, "subtitle", player.getUniqueId());
                if (animated != null) {
                    subtitleComponent = animated;
                }
            }
            
            Title.Times times = Title.Times.of(
                    Duration.ofMillis(500), 
                    Duration.ofMillis(stayTicks * 50),
                    Duration.ofMillis(500)
            );
            
            // The main title is empty, so only the subtitle line is visible.
            Title title = Title.title(
                    Component.empty(), 
                    subtitleComponent, 
                    times
            );
            adventure().showTitle(player, title);
        } catch (Exception ex) {
            plugin.getLogger().warning("Failed to send subtitle for " + player.getName() + ": " + ex.getMessage());
        }
    }

    /**
     * Sends a multi-line panel to the joining player only. It prefers a list under info.panel and
     * falls back to a single string; if that string is just the key itself, no panel is sent.
     */
    private void sendInfoPanel(Player player, String group) {
        LangManager lang = plugin.getLangManager();
        List<String> lines = lang.getList("info.panel");
        if (lines.isEmpty()) {
            String fallback = lang.getRaw("info.panel");
            if ("info.panel".equals(fallback)) {
                return;
            }
            lines = Collections.singletonList(fallback);
        }

        // The group name is uppercased for %rank%, e.g. "op" becomes "OP".
        String rank = group.toUpperCase(Locale.ROOT);
        // The current time is formatted with the plugin's formatter, and the online count is read
        // when the delayed join task runs.
        String currentTime = LocalTime.now().format(plugin.getTimeFormatter());
        Map<String, String> extra = Map.of(
                "%rank%", rank,
                "%online%", String.valueOf(Bukkit.getOnlinePlayers().size()),
                "%time%", currentTime);

        for (String line : lines) {
            String processed = plugin.applyPlaceholders(player, line, extra);
            Component component = plugin.parseColor(player, processed);
            
            // Automatic URL detection and making them clickable
            component = makeUrlsClickable(component);
            
            adventure().sendMessage(player, component);
        }
    }

    /**
     * Serializes the component to a legacy hex string, splits it around each http or https match,
     * and rebuilds it with plain parts deserialized back to components. For text, then a URL, then
     * text, the result has three appended children, the middle one aqua and opening that URL on
     * click. A line with no match is returned as the original component.
     */
    private Component makeUrlsClickable(Component component) {
        // Convert component to a legacy hex string
        String text = adventure().toLegacyHex(component);
        
        // Regex for finding URLs
        Pattern urlPattern = Pattern.compile("(https?://[^\\s]+)");
        Matcher matcher = urlPattern.matcher(text);
        
        // If no URL found return component as-is
        if (!matcher.find()) {
            return component;
        }
        
        // Reset matcher and build new component with clickable URLs
        matcher.reset();
        Component result = Component.empty();
        
        int lastEnd = 0;
        
        while (matcher.find()) {
            // Add text before URL
            if (matcher.start() > lastEnd) {
                String beforeText = text.substring(lastEnd, matcher.start());
                // Deserialize to preserve formatting
                result = result.append(adventure().deserialize(beforeText));
            }
            
            // Add clickable URL
            String url = matcher.group();
            result = result.append(Component.text(url)
                    .color(NamedTextColor.AQUA)
                    .clickEvent(ClickEvent.openUrl(url)));
            
            lastEnd = matcher.end();
        }
        
        // Add remaining text
        if (lastEnd < text.length()) {
            String afterText = text.substring(lastEnd);
            // Deserialize to preserve formatting
            result = result.append(adventure().deserialize(afterText));
        }
        
        return result;
    }

    /**
     * First joins use the firstjoin.actionbar text. Otherwise a random entry from the actionbar
     * list is chosen, falling back to the single actionbar string when the list is empty.
     */
    private void sendActionBar(Player player, boolean isFirstJoin) {
        if (!plugin.getConfig().getBoolean("actionbar.enabled", true)
                || plugin.isModuleDisabledForPlayer(player.getUniqueId(), "actionbar")) {
            return;
        }
        
        LangManager lang = plugin.getLangManager();
        String text;
        
        if (isFirstJoin) {
            text = lang.getRaw("firstjoin.actionbar");
        } else {
            List<String> list = lang.getList("actionbar");
            // nextInt(size) yields 0 to size-1, so it always indexes a valid entry of a non-empty
            // list.
            text = list.isEmpty() ? lang.getRaw("actionbar") : list.get(plugin.getRandom().nextInt(list.size()));
        }
        
        if (text == null || text.isBlank()) {
            return;
        }

        Component actionbarComponent = plugin.parseColor(player, plugin.applyPlaceholders(player, text));
        
        if (plugin.getAnimationManager() != null && plugin.getAnimationManager().isEnabled()) {
            // Convert Component to string for animation, then apply back
            String legacyText = adventure().toLegacyHex(actionbarComponent);
            Component animated = plugin.getAnimationManager().animate(legacyText, "actionbar", player.getUniqueId());
            if (animated != null) {
                actionbarComponent = animated;
            }
        }
        
        adventure().sendActionBar(player, actionbarComponent);
    }

    /**
     * Chooses text the same way as the action bar, with its own keys, then applies color, optional
     * animation, the configured bar color and the duration.
     */
    private void sendBossBar(Player player, boolean isFirstJoin) {
        if (!plugin.getConfig().getBoolean("bossbar.enabled", true)
                || plugin.isModuleDisabledForPlayer(player.getUniqueId(), "bossbar")) {
            return;
        }
        
        LangManager lang = plugin.getLangManager();
        String text;
        
        if (isFirstJoin) {
            text = lang.getRaw("firstjoin.bossbar");
        } else {
            List<String> list = lang.getList("bossbar");
            text = list.isEmpty() ? lang.getRaw("bossbar") : list.get(plugin.getRandom().nextInt(list.size()));
        }
        
        if (text == null || text.isBlank()) {
            return;
        }

        BossBar.Color color = parseBossBarColor(plugin.getConfig().getString("bossbar.color", "BLUE"));
        Component bossbarComponent = plugin.parseColor(player, plugin.applyPlaceholders(player, text));
        
        if (plugin.getAnimationManager() != null && plugin.getAnimationManager().isEnabled()) {
            // Convert Component to string for animation, then apply back
            String legacyText = adventure().toLegacyHex(bossbarComponent);
            Component animated = plugin.getAnimationManager().animate(legacyText, "bossbar", player.getUniqueId());
            if (animated != null) {
                bossbarComponent = animated;
            }
        }
        
        // The duration is passed unchanged to the helper's showBossBar, with 1200 as the default.
        long duration = plugin.getConfig().getLong("bossbar.duration", 1200L);
        adventure().showBossBar(player, bossbarComponent, color, duration);
    }

    /**
     * Null, blank or unrecognized names all produce BLUE; surrounding spaces and letter case are
     * ignored, so " red " gives RED.
     */
    private BossBar.Color parseBossBarColor(String raw) {
        if (raw == null || raw.isBlank()) {
            return BossBar.Color.BLUE;
        }
        try {
            return BossBar.Color.valueOf(raw.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return BossBar.Color.BLUE;
        }
    }
}
