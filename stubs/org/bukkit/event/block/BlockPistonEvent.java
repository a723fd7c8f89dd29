// Stand-in for Bukkit's BlockPistonEvent (test/host double, not the real API).
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.event.Cancellable;

/**
 * Bukkit's BlockPistonEvent also has isSticky(), which this stub lacks.
 */
public abstract class BlockPistonEvent extends BlockEvent implements Cancellable {
    private final BlockFace direction;
    private boolean cancelled;
    public BlockPistonEvent(Block piston, BlockFace direction) { super(piston); this.direction = direction; }
    public BlockFace getDirection() { return direction; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean c) { cancelled = c; }
}
