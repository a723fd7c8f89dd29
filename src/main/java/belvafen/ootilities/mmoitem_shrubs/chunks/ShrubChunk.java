package belvafen.ootilities.mmoitem_shrubs.chunks;

import org.bukkit.Location;
import org.bukkit.World;

/**
 * Key of a 16 wide, 64 high cell of the shrub index. Equal by cell indices only,
 * as callers pass a null World.
 */
public class ShrubChunk {
    public static final int WIDTH = 16;
    public static final int HEIGHT = 64;

    World world;
    int x;
    int y;
    int z;

    ShrubChunk(int cellX, int cellY, int cellZ, World wrld) { x = cellX; y = cellY; z = cellZ; world = wrld; }

    public static ShrubChunk GetFrom(Location loc) { return GetFrom(loc.getBlockX(), loc.getBlockY(), loc.getBlockZ(), loc.getWorld()); }
    public static ShrubChunk GetFrom(int blockX, int blockY, int blockZ, World wrld) { return new ShrubChunk(Math.floorDiv(blockX, WIDTH), Math.floorDiv(blockY, HEIGHT), Math.floorDiv(blockZ, WIDTH), wrld); }

    @Override public boolean equals(Object o) { return o instanceof ShrubChunk && ((ShrubChunk) o).x == x && ((ShrubChunk) o).y == y && ((ShrubChunk) o).z == z; }
    @Override public int hashCode() { return (31 * x + y) * 31 + z; }
}
