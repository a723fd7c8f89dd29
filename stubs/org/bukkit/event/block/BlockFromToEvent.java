// Stand-in for Bukkit's BlockFromToEvent (liquid flow) (test/host double, not the real API).
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.event.Cancellable;

/**
 * Lacks the getHandlers and getHandlerList that Bukkit events declare.
 */
public class BlockFromToEvent extends BlockEvent implements Cancellable {
    private final BlockFace face;
    private boolean cancelled;
    public BlockFromToEvent(Block from, BlockFace face) { super(from); this.face = face; }
    public BlockFace getFace() { return face; }
    public Block getToBlock() { return block.getRelative(face); }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean c) { cancelled = c; }
}
