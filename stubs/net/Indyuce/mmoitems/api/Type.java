// Stand-in for MMOItems' item Type: one object per upper-cased id, created on demand (test/host double, not the real API).
package net.Indyuce.mmoitems.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Type {
    private static final Map<String, Type> types = new ConcurrentHashMap<>();
    private final String id;
    private Type(String id) { this.id = id; }

    public static Type get(String id) {
        if (id == null || id.isBlank()) return null;
        return types.computeIfAbsent(id.trim().toUpperCase(), Type::new);
    }

    public String getId() { return id; }
    public boolean isConsumable() { return id.equals("CONSUMABLE"); }
    @Override public String toString() { return id; }
}
