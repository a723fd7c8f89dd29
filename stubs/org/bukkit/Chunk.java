// Stand-in for Bukkit's Chunk: 16x16 column with load state and load/unload events (test/host double, not the real API).
package org.bukkit;

import org.bukkit.entity.Entity;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.ChunkUnloadEvent;

public class Chunk {
    private final World world;
    private final int x, z;
    private boolean loaded = true;

    Chunk(World world, int x, int z) { this.world = world; this.x = x; this.z = z; }
    public int getX() { return x; }
    public int getZ() { return z; }
    public World getWorld() { return world; }
    public boolean isLoaded() { return loaded; }
    public Entity[] getEntities() {
        return world.allEntities().stream().filter(e -> e.getLocation().getBlockX() >> 4 == x && e.getLocation().getBlockZ() >> 4 == z).toArray(Entity[]::new);
    }
    public boolean load() { if (!loaded) { loaded = true; world.server.getPluginManager().callEvent(new ChunkLoadEvent(this, false)); } return true; }
    /**
     * Always unloads and always returns true in this stub, unlike Bukkit, where an unload can fail
     * and return false.
     */
    public boolean unload() { if (loaded) { world.server.getPluginManager().callEvent(new ChunkUnloadEvent(this)); loaded = false; } return true; }
    public String toString() { return "Chunk{" + world.getName() + "," + x + "," + z + "}"; }
}
