// Stand-in for Bukkit's BlockPhysicsEvent (test/host double, not the real API).
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.event.Cancellable;

public class BlockPhysicsEvent extends BlockEvent implements Cancellable {
    /**
     * Stored but never exposed here, while Bukkit offers getChangedType().
     */
    private final BlockData changed;
    private final Block source;
    private boolean cancelled;
    public BlockPhysicsEvent(Block block, BlockData changed) { this(block, changed, block); }
    public BlockPhysicsEvent(Block block, BlockData changed, Block sourceBlock) { super(block); this.changed = changed; source = sourceBlock; }
    public Block getSourceBlock() { return source; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean c) { cancelled = c; }
}
