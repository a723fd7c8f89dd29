/*
 * Shakes shrubs by right-click, which hands out their stored produce, and covers what can stop a
 * shake and what follows one. Most tests write shrubs/world.yml before Start, then use Bush to set
 * each block so it matches the saved NativeMat. Results are read from dropped item entities, the
 * saved CurrentCount and LastGeneration, dispatched commands, player messages and Vault balances.
 * The gates tested are HarvestWith filters, GriefPrevention claims and VaultCost. The effects
 * after a shake are the clock reset, the generation limit and the drops on breaking.
 */
package belvafen.ootilities.mmoitem_shrubs;

import static org.junit.jupiter.api.Assertions.*;

import belvafen.ootilities.belvafen_ootilities_plugin.Belvafen_Ootilities_Plugin;
import belvafen.ootilities.belvafen_ootilities_plugin.compatibilities.GooPGriefPrevention;
import belvafen.ootilities.belvafen_ootilities_plugin.compatibilities.GooPVault;
import belvafen.ootilities.belvafen_ootilities_plugin.misc.PlusMinusPercent;

import java.util.List;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

class ShakeTest extends ShrubTestBase {

    /**
     * Minimum_Generation_Time 0 with Generation_Chance 100 lets a shrub fill within 20 ticks. The
     * more text is appended raw, so each rule in it needs its own two-space indent and newline.
     */
    static String Instant(String name, String more) { return Type(name, "Minimum_Generation_Time: 0", "Generation_Chance: 100") + more; }

    // A saved shrub on a sweet berry bush at (x, 64, 0)
    static String Stored(int id, String parent, int x, int count, int total, String more) {
        // count and total become CurrentCount and TotalCount, and more is appended raw under the
        // same indent rule as in Instant.
        return Shrub(id, parent, x, "NativeMat: SWEET_BERRY_BUSH", "CurrentCount: " + count, "TotalCount: " + total) + more;
    }

    /**
     * A saved shrub only names a location, so the block is set here to the SWEET_BERRY_BUSH saved
     * as its NativeMat.
     */
    Block Bush(int x) { Block b = world.getBlockAt(x, 64, 0); b.setType(Material.SWEET_BERRY_BUSH); return b; }

    MMOItem_Shrub_Instance At(int x) { return MMOItem_Shrub_Manager.GetShrubAt(world.getBlockAt(x, 64, 0).getLocation()); }

    long Count(Material mat) { return Drops().stream().filter(i -> i.getType() == mat).count(); }

    /**
     * The break event fires first and the block is cleared afterwards, as the server does once a
     * break goes through.
     */
    void Break(int x) { Block b = world.getBlockAt(x, 64, 0); Fire(new BlockBreakEvent(b, player)); b.setType(Material.AIR); }

    ItemStack Named(Material mat, String name) { ItemStack i = new ItemStack(mat); ItemMeta m = i.getItemMeta(); m.setDisplayName(name); i.setItemMeta(m); return i; }

    @Test
    void RightClickDropsTheProduceAndRunsTheCommands() throws Exception {
        Write("shrubs/world.yml", Stored(1, "Berry", -3, 2, 2, ""));
        // Capacity 2 keeps the saved count of 2 valid, and the command uses every placeholder
        // tested.
        Start(Instant("Berry", "  Storage_Capacity: 2\n  CommandOnShake: give %player% %shrub_type% %shrub_world% %shrub_x% %shrub_y% %shrub_z%\n"));
        Block bush = Bush(-3);

        assertTrue(RightClick(bush, null).isCancelled());
        // Start registers the BERRY produce as an apple, and one item drops per stored count.
        assertEquals(2, Count(Material.APPLE));
        // Items appear half a block above the block centre: -3 + 0.5 gives -2.5 and 64 + 0.5 gives
        // 64.5.
        for (Entity e : world.getEntities()) if (e instanceof Item) assertEquals(new Location(world, -2.5, 64.5, 0.5), e.getLocation());
        assertEquals(0, Saved().getInt("Shrub_1.CurrentCount", -1));
        // Gardener is the player added by Restart; the world name and x, y, z come from the
        // shrub's block.
        assertEquals(List.of("give Gardener Berry world -3 64 0"), server.getDispatchedCommands());

        // Nothing stored
        RightClick(bush, null);
        // CurrentCount is 0 after the first shake, so the drops stay at 2 and no second command
        // runs.
        assertEquals(2, Drops().size());
        assertEquals(1, server.getDispatchedCommands().size());
    }

    @Test
    void HarvestWithFiltersChooseTheItem() throws Exception {
        Write("shrubs/world.yml", Stored(1, "Picky", 0, 1, 1, "") + Stored(2, "Picky", 2, 1, 1, ""));
        // The display filter needs the name with &6 turned into a colour code, and v shears 1 lets
        // plain shears through.
        Start(Instant("Picky", "  HarvestWith: [display &6Golden Hoe, v shears 1]\n"));
        Block hoe = Bush(0), shears = Bush(2);

        // An unnamed hoe, a hoe named without colour and an empty hand each fail both filters.
        RightClick(hoe, new ItemStack(Material.GOLDEN_HOE));
        RightClick(hoe, Named(Material.GOLDEN_HOE, "Golden Hoe"));
        RightClick(shears, null);
        assertEquals(0, Drops().size());

        RightClick(hoe, Named(Material.GOLDEN_HOE, "\u00a76Golden Hoe"));
        RightClick(shears, new ItemStack(Material.SHEARS));
        assertEquals(2, Drops().size());
    }

    @Test
    void ProtectedShrubsAreNotShakenAndTellThePlayer() throws Exception {
        Write("config.yml", "ProtectedShrubMessage: '&c%player%, %shrub_type% is protected'\n");
        Write("shrubs/world.yml", Stored(1, "Berry", 0, 1, 1, ""));
        Start(Instant("Berry", ""));
        Block bush = Bush(0);
        // The GriefPrevention flag is static and Start clears it, so it is set after Start.
        Belvafen_Ootilities_Plugin.foundGriefPrevention = true;
        // Claims are static, so the finally block clears them even when an assertion fails,
        // keeping them out of later tests.
        try {
            // A claim owned by a random UUID covers the bush at (0, 64, 0), so the player has no
            // rights there.
            GooPGriefPrevention.RegisterClaim(world, -5, -5, 5, 5, UUID.randomUUID());
            RightClick(bush, null);
            assertEquals(0, Drops().size());
            assertEquals(1, At(0).GetCurrentCount());
            // The placeholders are filled in and &c becomes the section-sign colour code.
            assertEquals(List.of("\u00a7cGardener, Berry is protected"), player.getReceivedMessages());

            // The player's own claim
            GooPGriefPrevention.ClearClaims();
            GooPGriefPrevention.RegisterClaim(world, -5, -5, 5, 5, player.getUniqueId());
            RightClick(bush, null);
            assertEquals(1, Drops().size());
        } finally { GooPGriefPrevention.ClearClaims(); }
    }

    @Test
    void VaultCostIsPaidByTheShakerAndRevenueGoesToTheOwner() throws Exception {
        Start(Instant("Paid", "  VaultCost: 5\n  VaultRevenue: 3\n"));
        // Start clears the Vault flag, so it is set afterwards and Restart enables the plug-in
        // again to read VaultCost and VaultRevenue with Vault present.
        Belvafen_Ootilities_Plugin.foundVault = true;
        Restart();
        Player shaker = player;
        // A second player plants the shrub so that owner and shaker differ; player is switched
        // back for the clicks.
        player = server.addPlayer("Planter", world);
        Plant("Paid", 0, 64, 0, Material.SWEET_BERRY_BUSH);
        Player owner = player;
        player = shaker;
        server.tick(20);
        Block bush = world.getBlockAt(0, 64, 0);

        GooPVault.SetPlayerBalance(shaker, new PlusMinusPercent(4, false, false), false);
        // A balance of 4 is below the cost of 5, so nothing drops and the balance is left alone.
        RightClick(bush, null);
        assertEquals(0, Drops().size());
        assertEquals(4, GooPVault.GetPlayerBalance(shaker));

        GooPVault.SetPlayerBalance(shaker, new PlusMinusPercent(10, false, false), false);
        RightClick(bush, null);
        assertEquals(1, Drops().size());
        // 10 - 5 leaves 5 for the shaker, and the owner's balance reads 3, the revenue.
        assertEquals(5, GooPVault.GetPlayerBalance(shaker));
        assertEquals(3, GooPVault.GetPlayerBalance(owner));

        // Breaking a shrub with a cost does not shake it
        server.tick(20);
        // After 20 more ticks the shrub holds one produce again, yet breaking it charges nothing
        // and drops no apple; the single apple counted comes from the paid shake.
        Break(0);
        assertEquals(5, GooPVault.GetPlayerBalance(shaker));
        assertEquals(1, Count(Material.APPLE));
        assertTrue(Drops().contains(ShrubItem("Paid", Material.SWEET_BERRY_BUSH, "BLOCK")));
    }

    @Test
    void OnlyShakingAFullShrubResetsItsClock() throws Exception {
        String old = MinutesAgo(30), at = "  LastGeneration: '" + old + "'\n";
        // Shrub 1 is full at 2 of 2 and shrub 2 holds 1 of 2. Shrub 3 is full at Keep's default
        // capacity of 1 but has HarvestResetCooldown turned off.
        Write("shrubs/world.yml", Stored(1, "Pair", 0, 2, 2, at) + Stored(2, "Pair", 2, 1, 1, at) + Stored(3, "Keep", 4, 1, 1, at));
        Start(Instant("Pair", "  Storage_Capacity: 2\n") + Instant("Keep", "  HarvestResetCooldown: false\n"));

        RightClick(Bush(0), null);
        RightClick(Bush(2), null);
        RightClick(Bush(4), null);
        // 2 + 1 + 1 items of produce.
        assertEquals(4, Drops().size());
        // Only shrub 1 has its LastGeneration rewritten.
        assertNotEquals(old, Saved().getString("Shrub_1.LastGeneration"));
        assertEquals(old, Saved().getString("Shrub_2.LastGeneration"));
        assertEquals(old, Saved().getString("Shrub_3.LastGeneration"));
    }

    @Test
    void ReachingTheMaximumGenerationBreaksTheShrub() throws Exception {
        // Shrub 1 has already produced 2, the maximum, while shrub 2 has produced 1.
        Write("shrubs/world.yml", Stored(1, "Limited", 0, 1, 2, "") + Stored(2, "Limited", 2, 1, 1, ""));
        Start(Instant("Limited", "  Maximum_Cummulative_Generation: 2\n"));
        Block spent = Bush(0);

        RightClick(spent, null);
        RightClick(Bush(2), null);
        assertEquals(2, Count(Material.APPLE));
        // Shaking shrub 1 at its maximum removes it, clears its block to air and deletes its save
        // entry, while shrub 2 stays.
        assertNull(At(0));
        assertEquals(Material.AIR, spent.getType());
        assertFalse(Saved().contains("Shrub_1"));
        assertNotNull(At(2));
    }

    @Test
    void BreakingShakesAndDropsTheOriginItem() throws Exception {
        Start(Instant("Berry", ""));
        Plant("Berry", 0, 64, 0, Material.SWEET_BERRY_BUSH);
        server.tick(20);

        BlockBreakEvent event = Fire(new BlockBreakEvent(world.getBlockAt(0, 64, 0), player));
        world.getBlockAt(0, 64, 0).setType(Material.AIR);
        // isDropItems is false, so the bush's own drop is suppressed. The two items are the one
        // stored apple and the shrub item the bush was planted from.
        assertFalse(event.isDropItems());
        assertNull(At(0));
        // With no keys left, the only shrub's entry is gone.
        assertTrue(Saved().getKeys(false).isEmpty());
        assertEquals(2, Drops().size());
        assertEquals(1, Count(Material.APPLE));
        assertTrue(Drops().contains(ShrubItem("Berry", Material.SWEET_BERRY_BUSH, "BLOCK")));
    }

    @Test
    void BreakDropsFollowRecoveryCreativeAndNativeBlocks() throws Exception {
        String origin = "  MIO_Type: BLOCK\n  MIO_ID: BERRY_ITEM\n";
        // All three have a count of 0, so breaking drops no produce. Shrubs 1 and 2 have produced
        // 2 of 4, and shrub 3 none.
        Write("shrubs/world.yml", Stored(1, "Lose", 0, 0, 2, origin) + Stored(2, "Keep", 2, 0, 2, origin) + Stored(3, "Keep", 4, 0, 0, origin));
        Start(Instant("Lose", "  Maximum_Cummulative_Generation: 4\n  RecoverWhenBroken: 0.6\n")
                + Instant("Keep", "  Maximum_Cummulative_Generation: 4\n  RecoverWhenBroken: 0.4\n"));
        ItemStack originItem = ShrubItem("Berry", Material.SWEET_BERRY_BUSH, "BLOCK");
        Bush(0); Bush(2); Bush(4);

        // Half the resources are left: 0.5 is not above 0.6, but above 0.4
        Break(0);
        // The remaining share is (4 - 2) / 4 = 0.5.
        assertEquals(0, Drops().size());
        Break(2);
        assertEquals(List.of(originItem), Drops());

        player.setGameMode(GameMode.CREATIVE);
        // Shrub 3 has all 4 of 4 left, yet a break in creative drops nothing while still removing
        // the shrub.
        Break(4);
        assertNull(At(4));
        assertEquals(1, Drops().size());
        player.setGameMode(GameMode.SURVIVAL);

        // Without an origin item the native block drops
        world.getBlockAt(6, 64, 0).setType(Material.MELON);
        // With no player and no origin type, this shrub has no origin item; its block is a melon.
        MMOItem_Shrub_Manager.CreateNewShrubInstanceAt(MMOItem_Shrub_Manager.GetShrub("Keep"), world.getBlockAt(6, 64, 0).getLocation(), null, null);
        Break(6);
        // The break drops the block's own material, a melon, after the origin item from the
        // earlier break.
        assertEquals(List.of(originItem, new ItemStack(Material.MELON)), Drops());
    }
}
