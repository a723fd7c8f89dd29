// Stand-in for the utility plug-in's helper class, written from how the plug-in calls it (test/host double).
package belvafen.ootilities.belvafen_ootilities_plugin;

import belvafen.ootilities.belvafen_ootilities_plugin.misc.RefSimulator;
import io.lumine.mythic.lib.api.item.NBTItem;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class OotilityCeption {
    public OotilityCeption() { }

    public void ECPLog(String prefix, String message) {
        Bukkit.getConsoleSender().sendMessage("\u00a78[\u00a7e" + prefix + "\u00a78] \u00a77" + message);
    }

    public static UUID UUIDFromString(String s) {
        if (s == null) return null;
        try { return UUID.fromString(s.trim()); } catch (IllegalArgumentException e) { return null; }
    }

    public static double SumAsVectors(double x, double z) { return Math.sqrt(x * x + z * z); }

    public static String ParseColour(String s) {
        return s == null ? null : s.replaceAll("&([0-9a-fk-orA-FK-OR])", "\u00a7$1");
    }

    public static String ParseConsoleCommand(String cmd, Player asPlayer, Player target, Block block, ItemStack item) {
        if (cmd == null || asPlayer == null) return cmd;
        return cmd.replace("%player%", asPlayer.getName());
    }

    public static boolean IsAir(Material m) { return m == null || m.isAir(); }

    public static boolean IsAirNullAllowed(ItemStack item) { return item == null || IsAir(item.getType()) || item.getAmount() <= 0; }

    public static boolean IsLeaves(Material m) { return m != null && m.name().endsWith("_LEAVES"); }

    public static int GetRandomInt(int min, int max) {
        if (max < min) { int t = min; min = max; max = t; }
        return ThreadLocalRandom.current().nextInt(min, max + 1);
    }

    public static Entity getEntityByUniqueId(String uuid) {
        UUID id = UUIDFromString(uuid);
        if (id == null) return null;
        for (World w : Bukkit.getWorlds()) for (Entity e : w.getEntities()) if (id.equals(e.getUniqueId())) return e;
        return null;
    }

    public static Location ValidLocation(String world, String x, String y, String z, RefSimulator<String> logger) {
        World w = world == null ? null : Bukkit.getWorld(world);
        if (w == null) { log(logger, "Invalid world \u00a7e" + world); return null; }
        try {
            return new Location(w, Double.parseDouble(x.trim()), Double.parseDouble(y.trim()), Double.parseDouble(z.trim()));
        } catch (NumberFormatException | NullPointerException e) {
            log(logger, "Invalid coordinates \u00a7e" + x + " " + y + " " + z);
            return null;
        }
    }

    public static String BlockLocation2String(Location loc) {
        if (loc == null || loc.getWorld() == null) return null;
        return loc.getWorld().getName() + " " + loc.getBlockX() + " " + loc.getBlockY() + " " + loc.getBlockZ();
    }

    public static boolean MatchesItemNBTtestString(ItemStack item, String type, String idOrMaterial, String amountOrData, RefSimulator<String> logger) {
        if (IsAirNullAllowed(item) || IsInvalidItemNBTtestString(type, idOrMaterial, amountOrData, logger)) return false;
        if (type.equalsIgnoreCase("v"))
            return Material.matchMaterial(idOrMaterial) == item.getType() && item.getAmount() >= Integer.parseInt(amountOrData.trim());
        NBTItem nbt = NBTItem.get(item);
        return nbt.getString("MMOITEMS_ITEM_TYPE").equalsIgnoreCase(idOrMaterial) && nbt.getString("MMOITEMS_ITEM_ID").equalsIgnoreCase(amountOrData);
    }

    public static boolean IsInvalidItemNBTtestString(String type, String idOrMaterial, String third, RefSimulator<String> logger) {
        if (type == null || idOrMaterial == null || third == null) { log(logger, "Incomplete item filter"); return true; }
        if (type.equalsIgnoreCase("m")) return false;
        if (!type.equalsIgnoreCase("v")) { log(logger, "Unknown item filter kind \u00a7e" + type + "\u00a77 (expected v or m)"); return true; }
        if (Material.matchMaterial(idOrMaterial) == null) { log(logger, "Unknown material \u00a7e" + idOrMaterial); return true; }
        try { Integer.parseInt(third.trim()); } catch (NumberFormatException e) { log(logger, "Amount \u00a7e" + third + "\u00a77 is not an integer"); return true; }
        return false;
    }

    private static void log(RefSimulator<String> logger, String message) { if (logger != null) logger.setValue(message); }
}
