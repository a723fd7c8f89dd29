// Stand-in for MMOItems' StatManager: registered stats by id (test/host double, not the real API).
package net.Indyuce.mmoitems.manager;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.Indyuce.mmoitems.stat.type.ItemStat;

public class StatManager {
    private final Map<String, ItemStat> stats = new LinkedHashMap<>();
    public void register(ItemStat stat) { stats.put(stat.getId(), stat); }
    public ItemStat get(String id) { return stats.get(id); }
    public Collection<ItemStat> getAll() { return Collections.unmodifiableCollection(stats.values()); }
}
