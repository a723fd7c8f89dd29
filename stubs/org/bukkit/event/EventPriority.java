// Stand-in for Bukkit's EventPriority, in calling order (test/host double, not the real API).
package org.bukkit.event;

public enum EventPriority { LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR }
