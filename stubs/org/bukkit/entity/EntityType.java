// Stand-in for Bukkit's EntityType (test/host double, not the real API).
package org.bukkit.entity;

public enum EntityType { ARMOR_STAND, DROPPED_ITEM, PLAYER }
