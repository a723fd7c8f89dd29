// Stand-in for Bukkit's Block (concrete here): type + data at one world position, physics events (test/host double, not the real API).
package org.bukkit.block;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.event.block.BlockPhysicsEvent;
import org.bukkit.inventory.ItemStack;

public class Block {
    private static final BlockFace[] SIDES = { BlockFace.UP, BlockFace.DOWN, BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST };
    private final World world;
    private final int x, y, z;
    private BlockData data = Material.AIR.createBlockData();

    public Block(World world, int x, int y, int z) { this.world = world; this.x = x; this.y = y; this.z = z; }

    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public Location getLocation() { return new Location(world, x, y, z); }
    public Material getType() { return data.getMaterial(); }
    public void setType(Material m) { setType(m, true); }
    public void setType(Material m, boolean applyPhysics) { set(m.createBlockData(), applyPhysics); }
    public BlockData getBlockData() { return data.clone(); }
    public void setBlockData(BlockData d) { setBlockData(d, true); }
    public void setBlockData(BlockData d, boolean applyPhysics) { set(d.clone(), applyPhysics); }
    private void set(BlockData d, boolean physics) {
        data = d;
        if (physics && Bukkit.getServer() != null)
            for (BlockFace f : SIDES) Bukkit.getPluginManager().callEvent(new BlockPhysicsEvent(getRelative(f), d.clone(), this));
    }
    public Block getRelative(BlockFace f) { return world.getBlockAt(x + f.getModX(), y + f.getModY(), z + f.getModZ()); }
    public BlockState getState() { return new BlockState(this); }

    public boolean isPassable() {
        Material m = getType();
        if (m.isAir() || m.name().endsWith("_SAPLING")) return true;
        switch (m) {
            case WATER: case LAVA: case TALL_GRASS: case SUNFLOWER: case LARGE_FERN: case LILAC: case ROSE_BUSH: case PEONY:
            case GRASS: case FERN: case DANDELION: case POPPY: case WHEAT: case SWEET_BERRY_BUSH: return true;
            default: return false;
        }
    }

    /**
     * The tool is ignored here, and one item of the old type drops, or none for water or lava.
     * Bukkit uses the block's own drops for that tool, so stone broken without a pickaxe drops
     * nothing.
     */
    public boolean breakNaturally(ItemStack tool) {
        Material old = getType();
        if (old.isAir()) return false;
        setType(Material.AIR, true);
        if (old != Material.WATER && old != Material.LAVA) world.dropItem(new Location(world, x + 0.5, y + 0.5, z + 0.5), new ItemStack(old));
        return true;
    }

    @Override public boolean equals(Object o) { return o instanceof Block b && b.world == world && b.x == x && b.y == y && b.z == z; }
    @Override public int hashCode() { return ((System.identityHashCode(world) * 31 + x) * 31 + y) * 31 + z; }
    @Override public String toString() { return "Block{" + world.getName() + "," + x + "," + y + "," + z + "," + getType() + "}"; }
}
