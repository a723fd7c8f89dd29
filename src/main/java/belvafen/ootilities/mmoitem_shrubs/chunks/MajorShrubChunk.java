package belvafen.ootilities.mmoitem_shrubs.chunks;

import org.bukkit.Location;
import org.bukkit.World;

/**
 * Key of a 16 x 16 block column of the shrub index. Equal by cell indices only,
 * as callers pass a null World.
 */
public class MajorShrubChunk {
    public static final int SIZE = 16;

    World world;
    int x;
    int z;

    MajorShrubChunk(int cellX, int cellZ, World wrld) { x = cellX; z = cellZ; world = wrld; }

    public static MajorShrubChunk GetFrom(Location loc) { return GetFrom(loc.getBlockX(), loc.getBlockZ(), loc.getWorld()); }
    public static MajorShrubChunk GetFrom(int blockX, int blockZ, World wrld) { return new MajorShrubChunk(Math.floorDiv(blockX, SIZE), Math.floorDiv(blockZ, SIZE), wrld); }

    @Override public boolean equals(Object o) { return o instanceof MajorShrubChunk && ((MajorShrubChunk) o).x == x && ((MajorShrubChunk) o).z == z; }
    @Override public int hashCode() { return 31 * x + z; }
}
