// Stand-in for Bukkit's StructureGrowEvent (simplified constructor: no tree type, bone meal flag or player) (test/host double, not the real API).
package org.bukkit.event.world;

import java.util.List;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.BlockState;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class StructureGrowEvent extends Event implements Cancellable {
    private final Location location;
    private final List<BlockState> blocks;
    private boolean cancelled;
    public StructureGrowEvent(Location location, List<BlockState> blocks) { this.location = location; this.blocks = blocks; }
    public Location getLocation() { return location; }
    public World getWorld() { return location.getWorld(); }
    public List<BlockState> getBlocks() { return blocks; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean c) { cancelled = c; }
}
