// Stand-in for Bukkit's Entity (test/host double, not the real API).
package org.bukkit.entity;

import java.util.Set;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;

/**
 * Declares only part of Bukkit's Entity; getType, for one, is absent.
 */
public interface Entity {
    UUID getUniqueId();
    Location getLocation();
    World getWorld();
    boolean teleport(Location location);
    void remove();
    boolean isDead();
    boolean isValid();
    Set<String> getScoreboardTags();
    boolean addScoreboardTag(String tag);
    int getFireTicks();
    void setFireTicks(int ticks);
    void setGravity(boolean gravity);
    boolean hasGravity();
    void setSilent(boolean silent);
    boolean isSilent();
    void setInvulnerable(boolean invulnerable);
    boolean isInvulnerable();
}
