// Stand-in for MythicLib's NBTItem over the string tags a stand-in ItemStack carries (test/host double, not the real API).
package io.lumine.mythic.lib.api.item;

import java.util.Map;
import org.bukkit.inventory.ItemStack;

public class NBTItem {
    private final ItemStack item;
    protected NBTItem(ItemStack item) { this.item = item; }
    public static NBTItem get(ItemStack item) { return new NBTItem(item); }
    public ItemStack getItem() { return item; }
    private Map<String, String> tags() { return item == null ? Map.of() : item.getTags(); }
    public boolean hasTag(String path) { return tags().containsKey(path); }
    public String getString(String path) { String v = tags().get(path); return v == null ? "" : v; }
}
