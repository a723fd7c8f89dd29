// Stand-in for Bukkit's Leaves block data (test/host double, not the real API).
package org.bukkit.block.data.type;

import org.bukkit.block.data.BlockData;

public interface Leaves extends BlockData {
    boolean isPersistent();
    void setPersistent(boolean persistent);
}
