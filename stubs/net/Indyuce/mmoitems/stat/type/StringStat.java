// Stand-in for MMOItems' StringStat (test/host double, not the real API).
package net.Indyuce.mmoitems.stat.type;

import org.bukkit.Material;

public class StringStat extends ItemStat {
    public StringStat(String id, Material material, String name, String[] lore, String[] types, Material... materials) {
        super(id, material, name, lore, types, materials);
    }
}
