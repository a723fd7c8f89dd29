// Stand-in for Bukkit's Location, with Bukkit's equality (world, x, y, z, yaw, pitch) (test/host double, not the real API).
package org.bukkit;

import java.util.Objects;
import org.bukkit.block.Block;
import org.bukkit.util.Vector;

public class Location implements Cloneable {
    private World world;
    private double x, y, z;
    private float yaw, pitch;

    public Location(World world, double x, double y, double z) { this(world, x, y, z, 0f, 0f); }
    public Location(World world, double x, double y, double z, float yaw, float pitch) { this.world = world; this.x = x; this.y = y; this.z = z; this.yaw = yaw; this.pitch = pitch; }

    /**
     * Returns the held world even after that world unloads in this stub, unlike Bukkit, which
     * keeps only a weak reference and throws once the world is gone.
     */
    public World getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYaw() { return yaw; }
    public float getPitch() { return pitch; }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }
    public Block getBlock() { return world.getBlockAt(this); }
    public Chunk getChunk() { return world.getChunkAt(this); }

    public Location add(Location o) { same(o); x += o.x; y += o.y; z += o.z; return this; }
    public Location add(Vector v) { x += v.getX(); y += v.getY(); z += v.getZ(); return this; }
    public Location add(double dx, double dy, double dz) { x += dx; y += dy; z += dz; return this; }
    public Location subtract(Location o) { same(o); x -= o.x; y -= o.y; z -= o.z; return this; }
    private void same(Location o) { if (o == null || o.world != world) throw new IllegalArgumentException("Cannot add Locations of differing worlds"); }

    @Override public Location clone() { try { return (Location) super.clone(); } catch (CloneNotSupportedException e) { throw new Error(e); } }
    @Override public boolean equals(Object obj) {
        if (!(obj instanceof Location o)) return false;
        return Objects.equals(world, o.world) && Double.doubleToLongBits(x) == Double.doubleToLongBits(o.x) && Double.doubleToLongBits(y) == Double.doubleToLongBits(o.y)
            && Double.doubleToLongBits(z) == Double.doubleToLongBits(o.z) && Float.floatToIntBits(yaw) == Float.floatToIntBits(o.yaw) && Float.floatToIntBits(pitch) == Float.floatToIntBits(o.pitch);
    }
    @Override public int hashCode() {
        int h = 3;
        h = 19 * h + (world != null ? world.hashCode() : 0);
        h = 19 * h + Long.hashCode(Double.doubleToLongBits(x));
        h = 19 * h + Long.hashCode(Double.doubleToLongBits(y));
        h = 19 * h + Long.hashCode(Double.doubleToLongBits(z));
        h = 19 * h + Float.floatToIntBits(pitch);
        return 19 * h + Float.floatToIntBits(yaw);
    }
    @Override public String toString() { return "Location{world=" + (world == null ? null : world.getName()) + ",x=" + x + ",y=" + y + ",z=" + z + ",pitch=" + pitch + ",yaw=" + yaw + "}"; }
}
