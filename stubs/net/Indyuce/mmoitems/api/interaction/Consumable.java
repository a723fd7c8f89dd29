// Stand-in for MMOItems' Consumable use (test/host double, not the real API).
package net.Indyuce.mmoitems.api.interaction;

import io.lumine.mythic.lib.api.item.NBTItem;
import org.bukkit.entity.Player;

public class Consumable extends UseItem {
    public Consumable(Player player, NBTItem item) { super(player, item); }
}
