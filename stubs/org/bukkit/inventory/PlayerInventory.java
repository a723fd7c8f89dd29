// Stand-in for Bukkit's PlayerInventory (concrete here): the main hand only (test/host double, not the real API).
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory {
    private ItemStack hand = new ItemStack(Material.AIR);
    public ItemStack getItemInMainHand() {
        if (hand.getAmount() <= 0 && !hand.getType().isAir()) hand = new ItemStack(Material.AIR);
        return hand;
    }
    public void setItemInMainHand(ItemStack item) { hand = item == null ? new ItemStack(Material.AIR) : item.clone(); }
}
