// Stand-in for Bukkit's ConfigurationSection/MemorySection (a class here): dotted paths, file order, Bukkit's getters (test/host double).
package org.bukkit.configuration;

import java.util.*;

public class ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final ConfigurationSection root;
    private final String name, path;

    protected ConfigurationSection() { root = this; name = ""; path = ""; }
    protected ConfigurationSection(ConfigurationSection parent, String name) { root = parent.root; this.name = name; path = parent.path.isEmpty() ? name : parent.path + "." + name; }

    protected ConfigurationSection getDefaultSection() { return null; }
    private Object getDefault(String p) { ConfigurationSection d = root.getDefaultSection(); return d == null ? null : d.get(path.isEmpty() ? p : path + "." + p, null); }

    public String getName() { return name; }

    public Object get(String p) { return get(p, getDefault(p)); }
    public Object get(String p, Object def) {
        if (p.isEmpty()) return this;
        String[] k = p.split("\\.", -1);
        ConfigurationSection s = this;
        for (int i = 0; i < k.length - 1; i++) { if (!(s.map.get(k[i]) instanceof ConfigurationSection c)) return def; s = c; }
        Object v = s.map.get(k[k.length - 1]);
        return v == null ? def : v;
    }
    public boolean contains(String p) { return get(p) != null; }
    public boolean isSet(String p) { return get(p, null) != null; }

    /**
     * An empty path stores the value under the key "" in this stub, while Bukkit's set rejects an
     * empty path with IllegalArgumentException.
     */
    public void set(String p, Object value) {
        String[] k = p.split("\\.", -1);
        ConfigurationSection s = this;
        for (int i = 0; i < k.length - 1; i++) {
            Object o = s.map.get(k[i]);
            if (!(o instanceof ConfigurationSection)) { if (value == null) return; o = new ConfigurationSection(s, k[i]); s.map.put(k[i], o); }
            s = (ConfigurationSection) o;
        }
        if (value == null) s.map.remove(k[k.length - 1]); else s.map.put(k[k.length - 1], value);
    }
    /**
     * An empty path makes a child section keyed "" here, while Bukkit throws
     * IllegalArgumentException for it.
     */
    public ConfigurationSection createSection(String p) {
        int i = p.lastIndexOf('.');
        ConfigurationSection s = this;
        if (i >= 0) { s = getConfigurationSection(p.substring(0, i)); if (s == null) s = createSection(p.substring(0, i)); }
        String key = p.substring(i + 1);
        ConfigurationSection c = new ConfigurationSection(s, key);
        s.map.put(key, c);
        return c;
    }

    public Map<String, Object> getValues(boolean deep) { Map<String, Object> r = new LinkedHashMap<>(); collect(r, "", deep); return r; }
    private void collect(Map<String, Object> r, String prefix, boolean deep) {
        for (Map.Entry<String, Object> e : map.entrySet()) {
            r.put(prefix + e.getKey(), e.getValue());
            if (deep && e.getValue() instanceof ConfigurationSection c) c.collect(r, prefix + e.getKey() + ".", true);
        }
    }
    public Set<String> getKeys(boolean deep) { return new LinkedHashSet<>(getValues(deep).keySet()); }

    public ConfigurationSection getConfigurationSection(String p) { return get(p) instanceof ConfigurationSection c ? c : null; }
    public boolean isConfigurationSection(String p) { return get(p) instanceof ConfigurationSection; }
    public boolean isList(String p) { return get(p) instanceof List; }
    public boolean isInt(String p) { return get(p) instanceof Integer; }

    public String getString(String p) { Object d = getDefault(p); return getString(p, d != null && !(d instanceof ConfigurationSection) ? String.valueOf(d) : null); }
    public String getString(String p, String def) { Object v = get(p, def); return v != null && !(v instanceof ConfigurationSection) ? String.valueOf(v) : def; }
    public int getInt(String p) { return getInt(p, getDefault(p) instanceof Number n ? n.intValue() : 0); }
    public int getInt(String p, int def) { return get(p, def) instanceof Number n ? n.intValue() : def; }
    public double getDouble(String p) { return getDouble(p, getDefault(p) instanceof Number n ? n.doubleValue() : 0); }
    public double getDouble(String p, double def) { return get(p, def) instanceof Number n ? n.doubleValue() : def; }
    public boolean getBoolean(String p) { return getBoolean(p, getDefault(p) instanceof Boolean b && b); }
    public boolean getBoolean(String p, boolean def) { return get(p, def) instanceof Boolean b ? b : def; }
    public List<String> getStringList(String p) {
        List<String> r = new ArrayList<>();
        if (get(p) instanceof List<?> l) for (Object o : l) if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) r.add(String.valueOf(o));
        return r;
    }

    protected void fromMap(Map<?, ?> m) {
        for (Map.Entry<?, ?> e : m.entrySet()) {
            String k = String.valueOf(e.getKey());
            if (e.getValue() instanceof Map<?, ?> sub) createSection(k).fromMap(sub); else set(k, e.getValue());
        }
    }
    protected Map<String, Object> toMap() {
        Map<String, Object> r = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) r.put(e.getKey(), e.getValue() instanceof ConfigurationSection c ? c.toMap() : e.getValue());
        return r;
    }
    @Override public String toString() { return getClass().getSimpleName() + "[path='" + path + "']"; }
}
