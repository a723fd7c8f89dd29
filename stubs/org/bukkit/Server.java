// Stand-in server harness (a plain class here; Bukkit's Server is an interface): worlds, players, plug-ins, ticks (test/host double).
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.SimpleEntity;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    private final File pluginsFolder;
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<UUID, OfflinePlayer> players = new LinkedHashMap<>();
    final List<Entity> entities = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager(this);
    private final BukkitScheduler scheduler = new BukkitScheduler(this);
    private final List<String> commands = new ArrayList<>(), consoleMessages = new ArrayList<>();
    private final List<Throwable> handlerErrors = new ArrayList<>();
    private final Logger logger = Logger.getLogger("Minecraft");
    private long currentTick;
    private final ConsoleCommandSender console = new ConsoleCommandSender() {
        public void sendMessage(String message) { logger.info(message); consoleMessages.add(message); }
        public String getName() { return "CONSOLE"; }
    };

    public Server(File pluginsFolder) { this.pluginsFolder = pluginsFolder; }

    public Logger getLogger() { return logger; }
    public World createWorld(String name, World.Environment env) { World w = new World(this, name, env); worlds.put(name, w); return w; }
    public World getWorld(String name) { return worlds.get(name); }
    public List<World> getWorlds() { return new ArrayList<>(worlds.values()); }

    public Player addPlayer(String name, World world) {
        Player p = new SimpleEntity.SimplePlayer(name, new Location(world, 0.5, 64, 0.5));
        players.put(p.getUniqueId(), p); entities.add(p); return p;
    }
    public OfflinePlayer getOfflinePlayer(UUID id) { return players.computeIfAbsent(id, SimpleEntity.SimpleOfflinePlayer::new); }

    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    /**
     * This stub only logs and records the command, never runs it, and always returns true, while
     * Bukkit executes it and returns false when no command matches.
     */
    public boolean dispatchCommand(CommandSender sender, String command) {
        logger.info((sender instanceof ConsoleCommandSender ? "Console" : sender.getName()) + " ran: " + command);
        commands.add(command); return true;
    }

    public JavaPlugin loadPlugin() {
        try (InputStream in = Server.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IllegalStateException("No plugin.yml on the class path");
            YamlConfiguration desc = new YamlConfiguration();
            desc.loadFromString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            String name = desc.getString("name");
            JavaPlugin plugin = (JavaPlugin) Class.forName(desc.getString("main")).getConstructor().newInstance();
            plugin.init(this, name, new File(pluginsFolder, name));
            plugin.onLoad();
            return plugin;
        } catch (RuntimeException e) { throw e; } catch (Exception e) { throw new IllegalStateException("Could not load plug-in", e); }
    }
    public void enablePlugin(JavaPlugin plugin) { plugin.setEnabled(true); }
    public void disablePlugin(JavaPlugin plugin) {
        plugin.setEnabled(false);
        scheduler.cancelTasks(plugin);
        pluginManager.unregisterAll(plugin);
    }

    public void tick(long n) {
        for (long i = 0; i < n; i++) {
            currentTick++;
            for (World w : worlds.values()) w.setTime(w.getTime() + 1);
            scheduler.runDue(currentTick);
        }
    }
    public long getCurrentTick() { return currentTick; }

    public void reportError(String where, Throwable t) { logger.log(Level.SEVERE, where, t); handlerErrors.add(t); }
    public List<String> getDispatchedCommands() { return commands; }
    public List<String> getConsoleMessages() { return consoleMessages; }
    public List<Throwable> getHandlerErrors() { return handlerErrors; }
}
