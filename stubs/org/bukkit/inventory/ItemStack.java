// Stand-in for Bukkit's ItemStack; getTags() (string NBT tags) is stand-in only (test/host double, not the real API).
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private ItemMeta meta;
    private Map<String, String> tags = new LinkedHashMap<>();

    public ItemStack(Material type) { this(type, 1); }
    public ItemStack(Material type, int amount) { this.type = type; this.amount = amount; }

    public Material getType() { return type; }
    public void setType(Material t) { type = t; }
    public int getAmount() { return amount; }
    public void setAmount(int a) { amount = a; }
    /**
     * Only a display name counts here; Bukkit's hasItemMeta is true for any non-empty meta.
     */
    public boolean hasItemMeta() { return meta != null && meta.hasDisplayName(); }
    public ItemMeta getItemMeta() { return meta != null ? meta.clone() : type.isAir() ? null : new ItemMeta(); }
    /**
     * Always true here; Bukkit returns false when the meta does not fit the item's type.
     */
    public boolean setItemMeta(ItemMeta m) { meta = m == null ? null : m.clone(); return true; }
    public Map<String, String> getTags() { return tags; }

    private String name() { return hasItemMeta() ? meta.getDisplayName() : null; }
    public boolean isSimilar(ItemStack o) { return o != null && (o == this || o.type == type && Objects.equals(o.name(), name()) && o.tags.equals(tags)); }
    @Override public boolean equals(Object o) { return o instanceof ItemStack s && s.amount == amount && isSimilar(s); }
    @Override public int hashCode() { return Objects.hash(type, amount, name(), tags); }
    @Override public ItemStack clone() {
        try { ItemStack c = (ItemStack) super.clone(); c.meta = meta == null ? null : meta.clone(); c.tags = new LinkedHashMap<>(tags); return c; }
        catch (CloneNotSupportedException e) { throw new Error(e); }
    }
    @Override public String toString() { return "ItemStack{" + type + " x " + amount + (name() == null ? "" : ", " + name()) + (tags.isEmpty() ? "" : ", " + tags) + "}"; }
}
