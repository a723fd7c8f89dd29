// Stand-in for Bukkit's BlockPistonExtendEvent (test/host double, not the real API).
package org.bukkit.event.block;

import java.util.List;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;

public class BlockPistonExtendEvent extends BlockPistonEvent {
    private final List<Block> blocks;
    public BlockPistonExtendEvent(Block piston, List<Block> blocks, BlockFace direction) { super(piston, direction); this.blocks = List.copyOf(blocks); }
    public List<Block> getBlocks() { return blocks; }
}
