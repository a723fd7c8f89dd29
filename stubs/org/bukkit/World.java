// Stand-in for Bukkit's World: sparse blocks (absent = AIR), time, weather, entities, chunks (test/host double, not the real API).
package org.bukkit;

import java.util.*;
import org.bukkit.block.Block;
import org.bukkit.entity.*;
import org.bukkit.inventory.ItemStack;

public class World {
    public enum Environment { NORMAL, NETHER, THE_END }
    private record Key(int x, int y, int z) {}

    final Server server;
    private final String name;
    private final Environment env;
    private long time;
    private boolean storm, thunder;
    private final Map<Key, Block> blocks = new HashMap<>();
    private final Map<Long, Chunk> chunks = new HashMap<>();

    World(Server server, String name, Environment env) { this.server = server; this.name = name; this.env = env; }

    public String getName() { return name; }
    public Environment getEnvironment() { return env; }
    public long getTime() { return time; }
    public void setTime(long t) { time = Math.floorMod(t, 24000L); }
    public boolean hasStorm() { return storm; }
    public void setStorm(boolean b) { storm = b; }
    public boolean isThundering() { return thunder; }
    public void setThundering(boolean b) { thunder = b; }

    public Block getBlockAt(int x, int y, int z) { return blocks.computeIfAbsent(new Key(x, y, z), k -> new Block(this, x, y, z)); }
    public Block getBlockAt(Location l) { return getBlockAt(l.getBlockX(), l.getBlockY(), l.getBlockZ()); }
    public Chunk getChunkAt(int x, int z) { return chunks.computeIfAbsent(((long) x << 32) ^ (z & 0xffffffffL), k -> new Chunk(this, x, z)); }
    public Chunk getChunkAt(Location l) { return getChunkAt(l.getBlockX() >> 4, l.getBlockZ() >> 4); }

    List<Entity> allEntities() { server.entities.removeIf(Entity::isDead); List<Entity> r = new ArrayList<>(); for (Entity e : server.entities) if (e.getWorld() == this) r.add(e); return r; }
    public List<Entity> getEntities() { List<Entity> r = allEntities(); r.removeIf(e -> !e.isValid()); return r; }

    public Entity spawnEntity(Location l, EntityType type) {
        // Only ARMOR_STAND can be spawned in this stub; any other type throws
        // IllegalArgumentException, while Bukkit spawns every spawnable type.
        if (type != EntityType.ARMOR_STAND) throw new IllegalArgumentException("The stand-in spawns armor stands only");
        Entity e = new SimpleEntity.SimpleArmorStand(l); server.entities.add(e); return e;
    }
    public Item dropItem(Location l, ItemStack item) {
        if (item == null || item.getType().isAir()) throw new IllegalArgumentException("Cannot drop air");
        Item e = new SimpleEntity.SimpleItem(l, item.clone()); server.entities.add(e); return e;
    }
    public String toString() { return "World{name=" + name + "}"; }
}
