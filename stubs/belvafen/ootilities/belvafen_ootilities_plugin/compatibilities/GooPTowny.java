// Stand-in for the utility plug-in's Towny protection check, over claims a host registers (test/host double).
package belvafen.ootilities.belvafen_ootilities_plugin.compatibilities;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;

public class GooPTowny {
    private static final ClaimList claims = new ClaimList();
    public static void RegisterClaim(World world, int minX, int minZ, int maxX, int maxZ, UUID owner) { claims.add(world, minX, minZ, maxX, maxZ, owner); }
    public static void ClearClaims() { claims.clear(); }
    public static boolean IsProtectedAgainst(Location where, Player player, Material material) { return claims.protectedAgainst(where, player); }
}
