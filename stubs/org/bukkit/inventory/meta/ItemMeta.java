// Stand-in for Bukkit's ItemMeta (concrete here): the display name only (test/host double, not the real API).
package org.bukkit.inventory.meta;

import java.util.Objects;

public class ItemMeta implements Cloneable {
    private String displayName;
    public boolean hasDisplayName() { return displayName != null && !displayName.isEmpty(); }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String name) { displayName = name; }
    @Override public ItemMeta clone() { try { return (ItemMeta) super.clone(); } catch (CloneNotSupportedException e) { throw new Error(e); } }
    @Override public boolean equals(Object o) { return o instanceof ItemMeta m && Objects.equals(m.displayName, displayName); }
    @Override public int hashCode() { return Objects.hashCode(displayName); }
}
