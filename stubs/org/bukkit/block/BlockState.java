// Stand-in for Bukkit's BlockState (concrete here): a snapshot of a block's type and data (test/host double, not the real API).
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

public class BlockState {
    private final Block block;
    private final Material original;
    private BlockData data;

    public BlockState(Block block) { this.block = block; original = block.getType(); data = block.getBlockData(); }
    public Block getBlock() { return block; }
    public Location getLocation() { return block.getLocation(); }
    public int getX() { return block.getX(); }
    public int getY() { return block.getY(); }
    public int getZ() { return block.getZ(); }
    public Material getType() { return data.getMaterial(); }
    public void setType(Material m) { data = m.createBlockData(); }
    public BlockData getBlockData() { return data.clone(); }
    public void setBlockData(BlockData d) { data = d.clone(); }
    public boolean update(boolean force) {
        // This stub tests the type seen at snapshot time, while Bukkit tests the state's current
        // type, so in Bukkit setType followed by update(false) fails.
        if (!force && block.getType() != original) return false;
        block.setBlockData(data);
        return true;
    }
}
