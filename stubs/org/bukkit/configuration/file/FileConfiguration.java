// Stand-in for Bukkit's FileConfiguration (with MemoryConfiguration's defaults) (test/host double, not the real API).
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;

public abstract class FileConfiguration extends ConfigurationSection {
    private FileConfiguration defaults;

    @Override protected ConfigurationSection getDefaultSection() { return defaults; }
    public FileConfiguration getDefaults() { return defaults; }
    /**
     * A null argument clears the defaults here, while Bukkit rejects null with
     * IllegalArgumentException.
     */
    public void setDefaults(FileConfiguration d) { defaults = d; }
    public void addDefault(String path, Object value) { if (defaults == null) defaults = new YamlConfiguration(); defaults.set(path, value); }
    public void addDefaults(Map<String, Object> values) { values.forEach(this::addDefault); }

    public abstract String saveToString();
    public abstract void loadFromString(String contents) throws InvalidConfigurationException;

    public void save(File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) parent.mkdirs();
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }
    public void load(File file) throws IOException, InvalidConfigurationException { loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8)); }
}
