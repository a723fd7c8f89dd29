// Stand-in for MMOItems' UseItem: what using an MMOItem means for its type (test/host double, not the real API).
package net.Indyuce.mmoitems.api.interaction;

import io.lumine.mythic.lib.api.item.NBTItem;
import net.Indyuce.mmoitems.api.Type;
import org.bukkit.entity.Player;

public class UseItem {
    protected final Player player;
    protected final NBTItem nbtItem;
    public UseItem(Player player, NBTItem nbtItem) { this.player = player; this.nbtItem = nbtItem; }

    public static UseItem getItem(Player player, NBTItem item, Type type) {
        return type != null && type.isConsumable() ? new Consumable(player, item) : new UseItem(player, item);
    }
}
