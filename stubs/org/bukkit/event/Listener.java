// Stand-in for Bukkit's Listener (test/host double, not the real API).
package org.bukkit.event;

public interface Listener {}
