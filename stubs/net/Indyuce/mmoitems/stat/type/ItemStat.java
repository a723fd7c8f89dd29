// Stand-in for MMOItems' ItemStat: an id stored on items under "MMOITEMS_<id>" (test/host double, not the real API).
package net.Indyuce.mmoitems.stat.type;

import org.bukkit.Material;

public abstract class ItemStat {
    private final String id, name;
    public ItemStat(String id, Material material, String name, String[] lore, String[] types, Material... materials) { this.id = id; this.name = name; }
    public String getId() { return id; }
    public String getName() { return name; }
    public String getNBTPath() { return "MMOITEMS_" + id; }
}
