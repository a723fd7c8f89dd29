// Stand-in for Bukkit's BlockFadeEvent (test/host double, not the real API).
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.event.Cancellable;

/**
 * Lacks the getHandlers and getHandlerList that Bukkit events declare.
 */
public class BlockFadeEvent extends BlockEvent implements Cancellable {
    private final BlockState newState;
    private boolean cancelled;
    public BlockFadeEvent(Block block, BlockState newState) { super(block); this.newState = newState; }
    public BlockState getNewState() { return newState; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean c) { cancelled = c; }
}
