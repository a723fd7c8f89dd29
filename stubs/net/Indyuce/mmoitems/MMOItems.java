// Stand-in for MMOItems' main class: stats plus item templates built into tagged ItemStacks (test/host double, not a plug-in here).
package net.Indyuce.mmoitems;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import net.Indyuce.mmoitems.api.Type;
import net.Indyuce.mmoitems.manager.StatManager;
import net.Indyuce.mmoitems.stat.type.ItemStat;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.yaml.snakeyaml.Yaml;

public class MMOItems {
    /**
     * Built eagerly when the class loads in this stub, unlike MMOItems, where this field holds the
     * plug-in instance assigned while the plug-in loads.
     */
    public static MMOItems plugin = new MMOItems();

    private record Template(Material material, String name, Map<String, String> stats) { }
    private final StatManager stats = new StatManager();
    private final Map<String, Template> templates = new LinkedHashMap<>();

    public StatManager getStats() { return stats; }

    private static String key(Type type, String id) { return type.getId() + "/" + id.toUpperCase(); }

    public void RegisterTemplate(String type, String id, Material material, String name, Map<String, String> stats) {
        templates.put(key(Type.get(type), id), new Template(material, name, stats == null ? Map.of() : new LinkedHashMap<>(stats)));
    }

    public void ClearTemplates() { templates.clear(); }

    // Reads "<TYPE>: { <ID>: { material: X, name: Y, stats: { STAT: value } } }"; entries with an unknown material are skipped.
    public void LoadTemplates(File yml) {
        Map<?, ?> root;
        try (Reader r = Files.newBufferedReader(yml.toPath(), StandardCharsets.UTF_8)) { root = new Yaml().load(r); }
        catch (IOException e) { throw new UncheckedIOException(e); }
        if (root == null) return;
        for (Map.Entry<?, ?> t : root.entrySet()) {
            if (!(t.getValue() instanceof Map<?, ?> items)) continue;
            for (Map.Entry<?, ?> i : items.entrySet()) {
                if (!(i.getValue() instanceof Map<?, ?> def)) continue;
                Material mat = def.get("material") == null ? null : Material.matchMaterial(String.valueOf(def.get("material")));
                if (mat == null) continue;
                Map<String, String> st = new LinkedHashMap<>();
                if (def.get("stats") instanceof Map<?, ?> s) s.forEach((k, v) -> st.put(String.valueOf(k), String.valueOf(v)));
                Object name = def.get("name");
                RegisterTemplate(String.valueOf(t.getKey()), String.valueOf(i.getKey()), mat, name == null ? null : String.valueOf(name), st);
            }
        }
    }

    public ItemStack getItem(Type type, String id) {
        if (type == null || id == null) return null;
        Template t = templates.get(key(type, id));
        if (t == null) return null;
        ItemStack item = new ItemStack(t.material);
        if (t.name != null) {
            ItemMeta meta = item.getItemMeta();
            meta.setDisplayName(t.name.replaceAll("&([0-9a-fk-orA-FK-OR])", "\u00a7$1"));
            item.setItemMeta(meta);
        }
        item.getTags().put("MMOITEMS_ITEM_TYPE", type.getId());
        item.getTags().put("MMOITEMS_ITEM_ID", id.toUpperCase());
        t.stats.forEach((k, v) -> { ItemStat stat = stats.get(k) != null ? stats.get(k) : stats.get(k.toUpperCase()); if (stat != null) item.getTags().put(stat.getNBTPath(), v); });
        return item;
    }
}
