// Stand-in for Bukkit's ChunkUnloadEvent (test/host double, not the real API).
package org.bukkit.event.world;

import org.bukkit.Chunk;

public class ChunkUnloadEvent extends ChunkEvent {
    public ChunkUnloadEvent(Chunk chunk) { super(chunk); }
}
