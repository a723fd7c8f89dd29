// Stand-in for the utility plug-in's MMOItems helpers, over the MMOItems and MythicLib stand-ins (test/host double).
package belvafen.ootilities.belvafen_ootilities_plugin.compatibilities;

import belvafen.ootilities.belvafen_ootilities_plugin.OotilityCeption;
import io.lumine.mythic.lib.api.item.NBTItem;
import net.Indyuce.mmoitems.MMOItems;
import net.Indyuce.mmoitems.api.Type;
import net.Indyuce.mmoitems.stat.type.StringStat;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class GooPMMOItems {
    public static boolean IsMMOItem(ItemStack item) {
        return !OotilityCeption.IsAirNullAllowed(item) && !NBTItem.get(item).getString("MMOITEMS_ITEM_TYPE").isEmpty();
    }

    public static String GetStringStatValue(NBTItem nbt, StringStat stat, Player player, boolean parsePlaceholders) {
        if (nbt == null || stat == null) return null;
        String value = nbt.getString(stat.getNBTPath());
        if (value.isEmpty()) return null;
        return parsePlaceholders ? OotilityCeption.ParseConsoleCommand(value, player, player, null, nbt.getItem()) : value;
    }

    public static Type GetMMOItemType(NBTItem nbt) { return nbt == null ? null : Type.get(nbt.getString("MMOITEMS_ITEM_TYPE")); }

    public static ItemStack GetMMOItemOrDefault(String type, String id) {
        Type t = Type.get(type);
        ItemStack item = t == null || id == null ? null : MMOItems.plugin.getItem(t, id);
        if (item != null) return item;
        item = new ItemStack(Material.BARRIER);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName("\u00a7cMissing MMOItem " + type + " " + id);
        item.setItemMeta(meta);
        return item;
    }
}
