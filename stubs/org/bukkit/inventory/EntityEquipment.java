// Stand-in for Bukkit's EntityEquipment (concrete here): stores clones, null allowed (test/host double, not the real API).
package org.bukkit.inventory;

import java.util.EnumMap;
import java.util.Map;

public class EntityEquipment {
    private final Map<EquipmentSlot, ItemStack> slots = new EnumMap<>(EquipmentSlot.class);
    /**
     * Each getter returns this stored clone itself, so editing a returned stack changes the slot;
     * CraftBukkit hands out copies.
     */
    private void put(EquipmentSlot s, ItemStack i) { if (i == null) slots.remove(s); else slots.put(s, i.clone()); }
    public ItemStack getHelmet() { return slots.get(EquipmentSlot.HEAD); }
    public void setHelmet(ItemStack i) { put(EquipmentSlot.HEAD, i); }
    public ItemStack getChestplate() { return slots.get(EquipmentSlot.CHEST); }
    public void setChestplate(ItemStack i) { put(EquipmentSlot.CHEST, i); }
    public ItemStack getLeggings() { return slots.get(EquipmentSlot.LEGS); }
    public void setLeggings(ItemStack i) { put(EquipmentSlot.LEGS, i); }
    public ItemStack getBoots() { return slots.get(EquipmentSlot.FEET); }
    public void setBoots(ItemStack i) { put(EquipmentSlot.FEET, i); }
    public ItemStack getItemInMainHand() { return slots.get(EquipmentSlot.HAND); }
    public void setItemInMainHand(ItemStack i) { put(EquipmentSlot.HAND, i); }
    public ItemStack getItemInOffHand() { return slots.get(EquipmentSlot.OFF_HAND); }
    public void setItemInOffHand(ItemStack i) { put(EquipmentSlot.OFF_HAND, i); }
}
