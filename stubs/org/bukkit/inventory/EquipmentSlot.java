// Stand-in for Bukkit's EquipmentSlot (test/host double, not the real API).
package org.bukkit.inventory;

public enum EquipmentSlot { HAND, OFF_HAND, FEET, LEGS, CHEST, HEAD }
