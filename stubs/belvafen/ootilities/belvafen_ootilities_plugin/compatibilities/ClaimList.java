// Stand-in helper (not a real API): host-registered rectangular claims shared by the Towny and GriefPrevention stand-ins.
package belvafen.ootilities.belvafen_ootilities_plugin.compatibilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

final class ClaimList {
    private record Claim(String world, int minX, int minZ, int maxX, int maxZ, UUID owner) { }
    private final List<Claim> claims = new ArrayList<>();

    void add(World world, int minX, int minZ, int maxX, int maxZ, UUID owner) {
        claims.add(new Claim(world.getName(), Math.min(minX, maxX), Math.min(minZ, maxZ), Math.max(minX, maxX), Math.max(minZ, maxZ), owner));
    }

    void clear() { claims.clear(); }

    boolean protectedAgainst(Location loc, Player player) {
        if (loc == null || loc.getWorld() == null) return false;
        UUID who = player == null ? null : player.getUniqueId();
        for (Claim c : claims)
            if (c.world.equals(loc.getWorld().getName()) && loc.getBlockX() >= c.minX && loc.getBlockX() <= c.maxX
                    && loc.getBlockZ() >= c.minZ && loc.getBlockZ() <= c.maxZ && !Objects.equals(c.owner, who)) return true;
        return false;
    }
}
