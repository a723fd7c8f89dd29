/*
 * Holds one Shrub Type: what it produces, its generation and capacity rules, its display settings
 * and the instances planted from it. The constructor stores the settings and builds the produce
 * stack right away, and the setters fill in the optional parts afterwards: fertilizer, recovery,
 * seed or tree kind, Vault cost and revenue, shake filters and shake commands. Whether a shake is
 * allowed is decided by VaultCanShake and CanBeShookWith, and VaultShakeApply charges the cost.
 * RunCommandOnShake fills in the shrub placeholders through ParseAsShrub, then dispatches each
 * command as the console.
 */
package belvafen.ootilities.mmoitem_shrubs;

import belvafen.ootilities.belvafen_ootilities_plugin.OotilityCeption;
import belvafen.ootilities.belvafen_ootilities_plugin.compatibilities.GooPMMOItems;
import belvafen.ootilities.belvafen_ootilities_plugin.compatibilities.GooPVault;
import belvafen.ootilities.belvafen_ootilities_plugin.misc.PlusMinusPercent;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * A Shrub Type, as loaded from the shrub types file: the template
 * that every planted shrub of its name follows.
 */
public class MMOItem_Shrub {

    /**
     * Used by ParseAsShrub to fill %shrub_type%.
     */
    String name;
    public String getName() { return name; }

    // What it produces
    public String mmoitem_type;
    public String mmoitem_id;
    /**
     * Rebuilt by RegenerateGenerated from mmoitem_type and mmoitem_id.
     */
    public ItemStack mmoitem_Generated;

    // Generation rules
    public double minimumGenerationTime;
    /**
     * A percent: the growth tick generates when random.nextInt(100) is below it, so 0 never
     * generates and 100 or more always does.
     */
    public int generationChance;
    public boolean requireConstantConditions;
    /**
     * Produce added per generation, capped by the space left; with capacity 4, a count of 3 and 3
     * simultaneous, only 1 is added.
     */
    public int simultaneousGenerations;
    /**
     * Compared with random.nextDouble() once a shrub is full, so 1 always autodrops and 0 never
     * does.
     */
    public double autodropChance;
    ArrayList<MMOItem_Shrub_Conditions> conditions;
    public ArrayList<MMOItem_Shrub_Conditions> getConditions() { return conditions; }

    /**
     * Boxed, so it may be null.
     */
    Integer maxResources;
    public Integer getMaxResources() { return maxResources; }
    public int maxCapacity;
    public int getMaxCapacity() { return maxCapacity; }

    public AlternativeTypes type;
    public AlternativeTypes getType() { return type; }
    public boolean glowing;
    public boolean getGlowing() { return glowing; }
    boolean pistonFarmable;
    public boolean isPistonFarmable() { return pistonFarmable; }

    // Planted instances of this type
    public ArrayList<MMOItem_Shrub_Instance> instances = new ArrayList<>();

    // Replaced by a reload
    public boolean markedForOblivion = false;
    public void MarkForOblivion() { markedForOblivion = true; }

    public MMOItem_Shrub(String shrubName, String producedType, String producedID, double genTime, int genChance, boolean constantConditions, ArrayList<MMOItem_Shrub_Conditions> conds, Integer maxRes, int maxCap, AlternativeTypes displayType, int simultaneous, boolean pistonFarm, boolean glow) {
        name = shrubName;
        mmoitem_type = producedType;
        mmoitem_id = producedID;
        minimumGenerationTime = genTime;
        generationChance = genChance;
        requireConstantConditions = constantConditions;
        conditions = conds;
        maxResources = maxRes;
        maxCapacity = maxCap;
        type = displayType;
        simultaneousGenerations = simultaneous;
        pistonFarmable = pistonFarm;
        glowing = glow;

        // Displays are not refreshed here, since a new type has no planted instances yet.
        RegenerateGenerated(false);
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    //        Produce
    public double fertilizerEfficiency = 1D;
    public void SetFertilizerEfficiency(double efficiency) { fertilizerEfficiency = efficiency; }

    boolean harvestReset;
    public void SetHarvestReset(boolean reset) { harvestReset = reset; }
    public boolean HarvestReset() { return harvestReset; }

    boolean forceRegeneration;
    public void SetForceRegeneration(boolean force) { forceRegeneration = force; }
    public boolean ForcesRegeneration() { return forceRegeneration; }

    public void RegenerateGenerated() { RegenerateGenerated(true); }
    /**
     * Rebuilds the produce from the produced MMOItem.
     * @param refreshDisplays also show the new produce on the displays of the planted shrubs
     */
    public void RegenerateGenerated(boolean refreshDisplays) {
        mmoitem_Generated = GooPMMOItems.GetMMOItemOrDefault(mmoitem_type, mmoitem_id);
        // Loops over a copy, so AdjustDisplay may add to or remove from instances without breaking
        // the iteration.
        if (refreshDisplays) { for (MMOItem_Shrub_Instance inst : new ArrayList<>(instances)) { inst.AdjustDisplay(); } }
    }

    double recovery;
    public void SetRecovery(double recover) { recovery = recover; }
    public double GetRecovery() { return recovery; }

    public void SetAutodropChance(double chance) { autodropChance = chance; }

    //////////////////////////////////////////////////////////////////////////////////////////
    //        Kinds: plain shrub, seeds, tree
    boolean seeds;
    public SeedsMask mask;
    boolean tree;
    double leavesConcentration;

    /**
     * Clears both the seed and the tree kind; SetAsSeeds and SetAsTree each set only their own
     * flag and leave the other as it was.
     */
    public void SetAsShrub() { seeds = false; mask = null; tree = false; }
    public void SetAsSeeds(SeedsMask seedsMask) { seeds = true; mask = seedsMask; }
    public boolean IsSeeds() { return seeds; }
    public void SetAsTree(double leafDensity) { tree = true; leavesConcentration = leafDensity; }
    public boolean IsTree() { return tree; }
    public double getLeavesConcentration() { return leavesConcentration; }

    //////////////////////////////////////////////////////////////////////////////////////////
    //        Vault
    double vaultCost;
    double vaultRevenue;

    public void SetVaultConstants(double cost, double revenue) { vaultCost = cost; vaultRevenue = revenue; }
    /**
     * Cost and revenue count only when above zero, so zero or a negative value means there is
     * none.
     */
    public boolean HasVaultCost() { return vaultCost > 0; }
    public boolean HasVaultRevenue() { return vaultRevenue > 0; }
    public PlusMinusPercent VaultRevenueOperation() { return new PlusMinusPercent(vaultRevenue, true, false); }

    // Without a cost anyone may shake; with one, only a player whose balance covers it.
    public boolean VaultCanShake(Player as) {
        if (!HasVaultCost()) { return true; }
        if (as == null) { return false; }
        // A balance exactly equal to the cost is enough.
        return GooPVault.GetPlayerBalance(as) >= vaultCost;
    }
    public void VaultShakeApply(Player as) {
        // Charges by passing the negated cost, and does nothing when there is no cost or no
        // player.
        if (HasVaultCost() && as != null) { GooPVault.SetPlayerBalance(as, new PlusMinusPercent(-vaultCost, true, false), false); }
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    //        What may shake it
    String shookableDisplayName;
    ArrayList<String> shookableFilters = new ArrayList<>();

    public void SetShookableFilters(String displayName, ArrayList<String> filters) { shookableDisplayName = displayName; shookableFilters = filters; }

    public boolean CanBeShookWith(ItemStack with) {
        // No filters, any item
        if (shookableDisplayName == null && shookableFilters.size() == 0) { return true; }
        // Once filters exist, an air or null item can never shake the shrub.
        if (OotilityCeption.IsAirNullAllowed(with)) { return false; }

        // The item's display name must equal the colour-parsed configured name exactly.
        if (shookableDisplayName != null && with.hasItemMeta() && with.getItemMeta().hasDisplayName()) {
            if (with.getItemMeta().getDisplayName().equals(OotilityCeption.ParseColour(shookableDisplayName))) { return true; }
        }

        for (String filter : shookableFilters) {
            // Each filter must have at least three space-separated words, since its first three
            // are passed to the NBT test.
            String[] args = filter.split(" ");
            if (OotilityCeption.MatchesItemNBTtestString(with, args[0], args[1], args[2], null)) { return true; }
        }
        // Reached only when neither the display name nor any filter matched.
        return false;
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    //        Commands on shake
    ArrayList<String> commandsOnShake = new ArrayList<>();
    public void AddCommandOnShake(String command) { commandsOnShake.add(command); }

    public void RunCommandOnShake(Player as, MMOItem_Shrub_Instance shrub) {
        for (String command : commandsOnShake) {
            // Shrub placeholders are replaced first; the player is then passed twice, along with
            // the shrub's block, before the command is dispatched as the console.
            String parsed = OotilityCeption.ParseConsoleCommand(ParseAsShrub(command, shrub), as, as, shrub.getLocation().getBlock(), null);
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), parsed);
        }
    }

    /**
     * Replaces the shrub placeholders: %shrub_type%, %shrub_world%, %shrub_x%, %shrub_y% and %shrub_z%.
     */
    public static String ParseAsShrub(String source, MMOItem_Shrub_Instance shrub) {
        // Block coordinates are used, so a shrub at 20.7, 64, -0.5 fills %shrub_x% with 20 and
        // %shrub_z% with -1.
        return source.replace("%shrub_type%", shrub.getParent().getName())
                .replace("%shrub_world%", shrub.getWorld().getName())
                .replace("%shrub_x%", String.valueOf(shrub.getLocation().getBlockX()))
                .replace("%shrub_y%", String.valueOf(shrub.getLocation().getBlockY()))
                .replace("%shrub_z%", String.valueOf(shrub.getLocation().getBlockZ()));
    }
}
