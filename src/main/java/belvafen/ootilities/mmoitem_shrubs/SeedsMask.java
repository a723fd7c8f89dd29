/*
 * Builds named lists of the materials seeds may be planted on; LoadMasks replaces the static map
 * with one mask per key of the section, and GetMask looks them up by name.
 */
package belvafen.ootilities.mmoitem_shrubs;

import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;

/**
 * A named list of the block types that seeds may be planted on,
 * read from the SeedMasks section of config.yml.
 */
public class SeedsMask {
    static HashMap<String, SeedsMask> loadedMasks = new HashMap<>();

    ArrayList<Material> plantable = new ArrayList<>();

    public static SeedsMask GetMask(String name) { return loadedMasks.get(name); }

    public boolean AppliesTo(Material block) { return plantable.contains(block); }

    public static void LoadMasks(ConfigurationSection section) {
        // A new map, so a reload drops masks no longer configured; with a null section none remain
        // and GetMask returns null for every name.
        loadedMasks = new HashMap<>();
        if (section == null) { return; }

        for (String name : section.getKeys(false)) {
            SeedsMask mask = new SeedsMask();
            for (String raw : section.getStringList(name)) {
                Material mat = Material.matchMaterial(raw);
                // Unknown material names are logged and left out of the mask.
                if (mat != null) { mask.plantable.add(mat); } else { MMOItem_Shrubs.theOots.ECPLog("MMOItem Shrubs", "Seed Mask \u00a73" + name + "\u00a77: Material \u00a7c" + raw + "\u00a77 doesnt exist."); }
            }
            loadedMasks.put(name, mask);
        }
    }
}
