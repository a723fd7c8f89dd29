// Stand-in for the utility plug-in's Vault economy helpers: in-memory balances by UUID (test/host double).
package belvafen.ootilities.belvafen_ootilities_plugin.compatibilities;

import belvafen.ootilities.belvafen_ootilities_plugin.misc.PlusMinusPercent;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import org.bukkit.OfflinePlayer;

public class GooPVault {
    private static final Map<UUID, Double> balances = new HashMap<>();

    public static double GetPlayerBalance(OfflinePlayer player) {
        return player == null ? 0 : balances.getOrDefault(player.getUniqueId(), 0.0);
    }

    public static void SetPlayerBalance(OfflinePlayer player, PlusMinusPercent operation, boolean allowNegative) {
        if (player == null || operation == null) return;
        double next = operation.apply(GetPlayerBalance(player));
        balances.put(player.getUniqueId(), allowNegative ? next : Math.max(0, next));
    }
}
