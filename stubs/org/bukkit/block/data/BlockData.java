// Stand-in for Bukkit's BlockData (test/host double, not the real API).
package org.bukkit.block.data;

import org.bukkit.Material;

public interface BlockData extends Cloneable {
    Material getMaterial();
    BlockData clone();
}
