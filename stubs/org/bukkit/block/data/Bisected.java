// Stand-in for Bukkit's Bisected block data (test/host double, not the real API).
package org.bukkit.block.data;

public interface Bisected extends BlockData {
    enum Half { TOP, BOTTOM }
    Half getHalf();
    void setHalf(Half half);
}
