// Stand-in for Bukkit's Item (a dropped item entity) (test/host double, not the real API).
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public interface Item extends Entity {
    ItemStack getItemStack();
}
