/*
 * Wraps a shrub-tagged armor stand with a validity flag that starts false and only ever turns true
 * through SetValid, after which IsExtraneous reports false. Compare matches by UUID and returns
 * false for null input, and Destroy removes the wrapped entity.
 */
package belvafen.ootilities.mmoitem_shrubs;

import java.util.UUID;

import org.bukkit.entity.ArmorStand;

/**
 * A shrub-tagged armor stand, extraneous until some shrub claims it as its display.
 */
public class ExtraneousArmorStand {
    ArmorStand entity;
    boolean valid = false;

    public ExtraneousArmorStand(ArmorStand stand) { entity = stand; }

    public ArmorStand getEntity() { return entity; }
    public boolean Compare(UUID other) { return other != null && entity.getUniqueId().equals(other); }
    public boolean Compare(ArmorStand other) { return other != null && Compare(other.getUniqueId()); }
    public void SetValid() { valid = true; }
    public boolean IsExtraneous() { return !valid; }
    public void Destroy() { entity.remove(); }
}
