// Stand-in for Bukkit's YamlConfiguration, handing YAML parsing and dumping to snakeyaml (test/host double, not the real API).
package org.bukkit.configuration.file;

import java.io.*;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.representer.Representer;

public class YamlConfiguration extends FileConfiguration {
    private static Yaml yaml() {
        DumperOptions d = new DumperOptions();
        d.setIndent(2);
        d.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        LoaderOptions l = new LoaderOptions();
        return new Yaml(new SafeConstructor(l), new Representer(d), d, l);
    }

    /**
     * Comments and header lines read by loadFromString are lost here, while Bukkit's
     * YamlConfiguration keeps them by default when it saves.
     */
    @Override public String saveToString() { String s = yaml().dump(toMap()); return s.equals("{}\n") ? "" : s; }

    @Override public void loadFromString(String contents) throws InvalidConfigurationException {
        Object o;
        try { o = yaml().load(contents); } catch (YAMLException e) { throw new InvalidConfigurationException(e.getMessage(), e); }
        if (o != null && !(o instanceof Map)) throw new InvalidConfigurationException("Top level is not a Map.");
        map.clear();
        if (o != null) fromMap((Map<?, ?>) o);
    }

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration c = new YamlConfiguration();
        try { if (file.exists()) c.load(file); }
        catch (IOException | InvalidConfigurationException e) { Logger.getLogger("Minecraft").log(Level.SEVERE, "Cannot load " + file, e); }
        return c;
    }
    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration c = new YamlConfiguration();
        try (BufferedReader r = new BufferedReader(reader)) {
            StringBuilder sb = new StringBuilder(); String line;
            while ((line = r.readLine()) != null) sb.append(line).append('\n');
            c.loadFromString(sb.toString());
        } catch (IOException | InvalidConfigurationException e) { Logger.getLogger("Minecraft").log(Level.SEVERE, "Cannot load configuration from stream", e); }
        return c;
    }
}
