// Stand-in for Bukkit's OfflinePlayer (test/host double, not the real API).
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    UUID getUniqueId();
    String getName();
    boolean hasPlayedBefore();
}
