// Stand-in implementation of BlockData, Bisected and Leaves (stand-in only; the real server has its own) (test/host double).
package org.bukkit.block.data;

import java.util.Objects;
import org.bukkit.Material;
import org.bukkit.block.data.type.Leaves;

public class SimpleBlockData implements BlockData {
    private final Material material;
    public SimpleBlockData(Material material) { this.material = material; }
    public Material getMaterial() { return material; }
    protected Object state() { return null; }
    @Override public SimpleBlockData clone() { try { return (SimpleBlockData) super.clone(); } catch (CloneNotSupportedException e) { throw new Error(e); } }
    @Override public boolean equals(Object o) { return o != null && o.getClass() == getClass() && ((SimpleBlockData) o).material == material && Objects.equals(((SimpleBlockData) o).state(), state()); }
    @Override public int hashCode() { return material.hashCode() * 31 + Objects.hashCode(state()); }
    @Override public String toString() { return material + (state() == null ? "" : "[" + state() + "]"); }

    public static class BisectedData extends SimpleBlockData implements Bisected {
        private Half half = Half.BOTTOM;
        public BisectedData(Material m) { super(m); }
        public Half getHalf() { return half; }
        public void setHalf(Half h) { half = h; }
        protected Object state() { return "half=" + half; }
    }

    /**
     * Bukkit's Leaves also has a distance, which this stub neither stores nor compares in equals.
     */
    public static class LeavesData extends SimpleBlockData implements Leaves {
        private boolean persistent;
        public LeavesData(Material m) { super(m); }
        public boolean isPersistent() { return persistent; }
        public void setPersistent(boolean p) { persistent = p; }
        protected Object state() { return "persistent=" + persistent; }
    }
}
