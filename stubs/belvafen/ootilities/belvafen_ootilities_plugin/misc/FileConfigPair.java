// Stand-in for the utility plug-in's file + YAML configuration pair (test/host double).
package belvafen.ootilities.belvafen_ootilities_plugin.misc;

import java.io.File;
import org.bukkit.configuration.file.YamlConfiguration;

public class FileConfigPair {
    private final File file;
    private final YamlConfiguration storage;
    public FileConfigPair(File file, YamlConfiguration storage) { this.file = file; this.storage = storage; }
    public File getFile() { return file; }
    public YamlConfiguration getStorage() { return storage; }
}
