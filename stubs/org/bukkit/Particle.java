// Stand-in for Bukkit's Particle (test/host double, not the real API).
package org.bukkit;

public enum Particle { VILLAGER_HAPPY }
