// Stand-in for Bukkit's JavaPlugin; init and public setEnabled are the stand-in server's hooks (test/host double, not the real API).
package org.bukkit.plugin.java;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private String name;
    private File dataFolder;
    private Logger logger;
    private boolean enabled;
    private FileConfiguration config;

    /**
     * Uses the JDK logger named after the plugin, without the "[name]" prefix that Bukkit's
     * PluginLogger adds.
     */
    public final void init(Server server, String name, File dataFolder) { this.server = server; this.name = name; this.dataFolder = dataFolder; logger = Logger.getLogger(name); }

    public void onLoad() {}
    public void onEnable() {}
    public void onDisable() {}

    public String getName() { return name; }
    public File getDataFolder() { return dataFolder; }
    public Logger getLogger() { return logger; }
    public Server getServer() { return server; }
    public boolean isEnabled() { return enabled; }
    /**
     * Public here, where Bukkit declares it protected final.
     */
    public final void setEnabled(boolean enable) {
        if (enabled == enable) return;
        enabled = enable;
        if (enable) onEnable(); else onDisable();
    }

    public FileConfiguration getConfig() { if (config == null) reloadConfig(); return config; }
    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        InputStream in = getResource("config.yml");
        if (in != null) config.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8)));
    }
    public void saveDefaultConfig() { if (!new File(dataFolder, "config.yml").exists()) saveResource("config.yml", false); }

    public void saveResource(String path, boolean replace) {
        path = path.replace('\\', '/');
        File out = new File(dataFolder, path);
        try (InputStream in = getResource(path)) {
            if (in == null) throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found");
            if (out.exists() && !replace) { logger.warning("Could not save " + out.getName() + " to " + out + " because " + out.getName() + " already exists."); return; }
            out.getParentFile().mkdirs();
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) { logger.severe("Could not save " + out.getName() + " to " + out + ": " + e); }
    }
    public InputStream getResource(String filename) { return getClass().getClassLoader().getResourceAsStream(filename); }
}
