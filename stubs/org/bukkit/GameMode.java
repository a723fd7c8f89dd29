// Stand-in for Bukkit's GameMode (test/host double, not the real API).
package org.bukkit;

public enum GameMode { SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR }
