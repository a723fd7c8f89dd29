/*
 * Starts the plug-in on prepared files and checks what enabling sets up: the SHRUB_TYPE stat,
 * config values, the type list, saved shrubs and the once-a-second growth timer. Type loading is
 * checked for defaults, for types rejected with a console message, and for settings that are
 * logged and dropped while the type still loads. Later tests cover ReloadShrubs, which swaps in
 * new type objects and moves planted shrubs onto them. They also cover saving on disable, reading
 * shrubs back at the next start, and the manager's public calls.
 */
package belvafen.ootilities.mmoitem_shrubs;

import static org.junit.jupiter.api.Assertions.*;

import belvafen.ootilities.belvafen_ootilities_plugin.Belvafen_Ootilities_Plugin;

import net.Indyuce.mmoitems.MMOItems;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class StartTest extends ShrubTestBase {

    /**
     * Minimum_Generation_Time 0 and Generation_Chance 100 make one produce appear within the first
     * 20 ticks; WorldTest reuses this text.
     */
    static final String BERRY = "Berry:\n  Produced_MMOItem_Type: CONSUMABLE\n  Produced_MMOItem_ID: BERRY\n  Minimum_Generation_Time: 0\n  Generation_Chance: 100\n";

    @Test
    void StartRegistersStatReadsFilesListensAndGrows() throws Exception {
        // A shrub saved before the start, with ID 7 and no owner or origin item.
        Write("shrubs/world.yml", "Shrub_7:\n  Parent: Berry\n  Location: world 3 64 -5\n  NativeMat: SWEET_BERRY_BUSH\n");
        Write("config.yml", "MaxClusterSize: 2\nPistonBlacklist:\n- OBSIDIAN\n");
        Start(BERRY);
        // The block is set to the saved NativeMat before the shrub is used.
        world.getBlockAt(3, 64, -5).setType(Material.SWEET_BERRY_BUSH);

        assertNotNull(MMOItems.plugin.getStats().get("SHRUB_TYPE"));
        assertEquals(2, MMOItem_Shrubs.maxClusterSize);
        assertTrue(MMOItem_Shrub_Manager.blacklistedBlocks.contains(Material.OBSIDIAN));
        assertTrue(MMOItem_Shrub_Manager.IsShrubLoaded("Berry"));
        // shrubInstanceLink maps internal IDs to instances, and the lookup by location returns the
        // same object.
        MMOItem_Shrub_Instance shrub = MMOItem_Shrub_Manager.shrubInstanceLink.get(7L);
        assertSame(shrub, MMOItem_Shrub_Manager.GetShrubAt(world.getBlockAt(3, 64, -5).getLocation()));

        // The growth timer runs once a second
        server.tick(20);
        // 20 ticks make one second, and the new count is already written to the world file.
        assertEquals(1, shrub.GetCurrentCount());
        assertEquals(1, Saved().getInt("Shrub_7.CurrentCount"));

        // ...and the listener shakes it
        RightClick(world.getBlockAt(3, 64, -5), null);
        assertEquals(1, Drops().size());
    }

    @Test
    void TypesLoadWithDefaultsAndRejectBrokenOnes() throws Exception {
        // NoProduce has no produced item, and BadCondition names the unknown condition TEATIME.
        // Both are rejected, with console lines naming them.
        Start(BERRY + "NoProduce:\n  Minimum_Generation_Time: 1\n  Generation_Chance: 5\n"
                + "BadCondition:\n  Produced_MMOItem_Type: CONSUMABLE\n  Produced_MMOItem_ID: BERRY\n  Minimum_Generation_Time: 1\n  Generation_Chance: 5\n  Conditions: [DAY, TEATIME]\n");

        MMOItem_Shrub berry = MMOItem_Shrub_Manager.GetShrub("Berry");
        // Defaults for a type that sets only the required keys: capacity 1, one generation at a
        // time, fertilizer efficiency 0.85, piston farmable, harvest reset on, no glow and no
        // total maximum.
        assertEquals(1, berry.getMaxCapacity());
        assertEquals(1, berry.simultaneousGenerations);
        assertEquals(0.85, berry.fertilizerEfficiency);
        assertTrue(berry.isPistonFarmable() && berry.HarvestReset() && !berry.getGlowing());
        assertNull(berry.getMaxResources());
        assertEquals(AlternativeTypes.DEFAULT, berry.getType());
        // mmoitem_Generated is built from the BERRY template, whose display name is Berry.
        assertEquals("Berry", berry.mmoitem_Generated.getItemMeta().getDisplayName());

        assertFalse(MMOItem_Shrub_Manager.IsShrubLoaded("NoProduce"));
        assertFalse(MMOItem_Shrub_Manager.IsShrubLoaded("BadCondition"));
        assertTrue(Logged("NoProduce") && Logged("TEATIME"));
    }

    @Test
    void TypeFileBranches() throws Exception {
        String rest = "  Produced_MMOItem_Type: CONSUMABLE\n  Produced_MMOItem_ID: BERRY\n";
        // Words gives its generation time as text. Odd has an unknown Alternate_Type, a negative
        // maximum, five HarvestWith entries, an unknown seed mask and a VaultCost. Seeds uses a
        // known mask and a single command.
        Start("Words:\n" + rest + "  Minimum_Generation_Time: soon\n  Generation_Chance: 5\n"
                + "Odd:\n" + rest + "  Minimum_Generation_Time: 1\n  Generation_Chance: 5\n  Alternate_Type: SPIRAL\n  Maximum_Cummulative_Generation: -3\n"
                + "  HarvestWith: [display &6Golden Hoe, v shears 1, v unobtainium 1, m TOOL, x y z]\n  SeedPacket: Nowhere\n  VaultCost: 5\n"
                + "  CommandOnShake: [say one, say two]\n"
                + "Seeds:\n" + rest + "  Minimum_Generation_Time: 1\n  Generation_Chance: 5\n  SeedPacket: Farmland\n  CommandOnShake: say alone\n");

        // A number that is no number rejects the type
        assertFalse(MMOItem_Shrub_Manager.IsShrubLoaded("Words"));

        // An unknown display type, a negative maximum, an unknown mask and bad filters are logged, the type loads
        MMOItem_Shrub odd = MMOItem_Shrub_Manager.GetShrub("Odd");
        assertEquals(AlternativeTypes.DEFAULT, odd.getType());
        // The maximum of -3 is logged and left unset rather than kept.
        assertNull(odd.getMaxResources());
        assertFalse(odd.IsSeeds());
        assertTrue(Logged("SPIRAL") && Logged("Nowhere") && Logged("unobtainium") && Logged("m TOOL"));
        // The display entry goes to shookableDisplayName with &6 as written; of the other entries,
        // only v shears 1 becomes a filter.
        assertEquals("&6Golden Hoe", odd.shookableDisplayName);
        assertEquals(1, odd.shookableFilters.size());

        // Vault prices are read only with Vault
        assertFalse(odd.HasVaultCost());

        // CommandOnShake as a list or as one command
        assertEquals(2, odd.commandsOnShake.size());
        assertEquals("say alone", MMOItem_Shrub_Manager.GetShrub("Seeds").commandsOnShake.get(0));
        assertEquals(1, MMOItem_Shrub_Manager.GetShrub("Seeds").commandsOnShake.size());
        assertTrue(MMOItem_Shrub_Manager.GetShrub("Seeds").IsSeeds());

        Belvafen_Ootilities_Plugin.foundVault = true;
        // Once the Vault flag is set, a reload reads Odd's VaultCost.
        MMOItem_Shrub_Manager.ReloadShrubs(MMOItem_Shrubs.theOots, true);
        assertTrue(MMOItem_Shrub_Manager.GetShrub("Odd").HasVaultCost());
    }

    @Test
    void ReloadKeepsPlantedShrubsOnTheNewTemplate() throws Exception {
        Start(BERRY);
        MMOItem_Shrub_Instance shrub = Plant("Berry", 0, 64, 0, Material.SWEET_BERRY_BUSH);
        MMOItem_Shrub old = MMOItem_Shrub_Manager.GetShrub("Berry");

        // Changes the loaded shrub_types.yml only in memory; the reload then reads capacity 3 from
        // it.
        MMOItem_Shrubs.theMain.shrubTypes.getStorage().set("Berry.Storage_Capacity", 3);
        MMOItem_Shrub_Manager.ReloadShrubs(MMOItem_Shrubs.theOots, false);

        MMOItem_Shrub renewed = MMOItem_Shrub_Manager.GetShrub("Berry");
        // The reload builds a new type object, moves the planted shrub into its instances and
        // points the shrub at it, while the lookup by location still returns the same instance.
        assertNotSame(old, renewed);
        assertTrue(renewed.instances.contains(shrub));
        assertSame(renewed, shrub.GetParent());
        assertEquals(3, shrub.GetParent().getMaxCapacity());
        assertSame(shrub, MMOItem_Shrub_Manager.GetShrubAt(shrub.getLocation()));
    }

    @Test
    void PlantedShrubsAreSavedAndReadBackAtTheNextStart() throws Exception {
        Start(BERRY);
        MMOItem_Shrub_Instance shrub = Plant("Berry", -4, 70, 9, Material.SWEET_BERRY_BUSH);
        // One second of growth gives one produce and one total generation, which are both expected
        // back after the restart.
        server.tick(20);
        // Disabling the plug-in writes the shrubs to the world file.
        server.disablePlugin(plugin);

        YamlConfiguration saved = Saved();
        String key = "Shrub_" + shrub.internalID;
        // The location is saved as the world name and block x, y, z.
        assertEquals("world -4 70 9", saved.getString(key + ".Location"));
        assertEquals(player.getUniqueId().toString(), saved.getString(key + ".OwnerUUID"));

        String owner = player.getUniqueId().toString();
        // Restart keeps the data folder, so the plug-in reads the saved shrub back under the same
        // ID.
        Restart();
        world.getBlockAt(-4, 70, 9).setType(Material.SWEET_BERRY_BUSH);
        MMOItem_Shrub_Instance back = MMOItem_Shrub_Manager.GetShrubAt(world.getBlockAt(-4, 70, 9).getLocation());
        assertNotNull(back);
        assertEquals(shrub.internalID, back.internalID);
        assertEquals(1, back.GetCurrentCount());
        assertEquals(1, back.GetCummulativeGenerations());
        assertEquals(owner, back.GetOwnerUUID().toString());
        assertEquals(Material.SWEET_BERRY_BUSH, back.getNativeMat());
        // mmoitem_type_origin keeps BLOCK, the item type Plant used.
        assertEquals("BLOCK", back.mmoitem_type_origin);
    }

    @Test
    void PublicCalls() throws Exception {
        Start(BERRY);
        MMOItem_Shrub berry = MMOItem_Shrub_Manager.GetShrub("Berry");
        world.getBlockAt(-1, 64, -1).setType(Material.SWEET_BERRY_BUSH);
        // The first call has no player or origin, so the shrub has no owner. The second takes its
        // owner from the player and its origin type and ID as given.
        MMOItem_Shrub_Manager.CreateNewShrubInstanceAt(berry, world.getBlockAt(-1, 64, -1).getLocation(), null, null);
        MMOItem_Shrub_Manager.CreateNewShrubInstanceAt(player, berry, world.getBlockAt(1, 64, 1).getLocation(), "BLOCK", "BUSH");

        assertTrue(MMOItem_Shrub_Manager.IsBlockAShrub(world.getBlockAt(-1, 64, -1).getLocation()));
        assertNull(MMOItem_Shrub_Manager.GetShrubAt(world.getBlockAt(-1, 64, -1).getLocation()).GetOwnerUUID());
        assertEquals(player.getUniqueId(), MMOItem_Shrub_Manager.GetShrubAt(world.getBlockAt(1, 64, 1).getLocation()).GetOwnerUUID());
        // (-1, 64, -1) lies in chunk (-1, -1) and (1, 64, 1) in chunk (0, 0), since block
        // coordinates are floored by 16.
        assertEquals(1, MMOItem_Shrub_Manager.InstancesAtChunk(world, -1, -1).size());
        assertEquals(1, MMOItem_Shrub_Manager.InstancesAtChunk(world, 0, 0).size());
        // Both shrubs are one block from (0, 64, 0) on x and z, so both fall inside the cluster
        // cube.
        assertEquals(2, MMOItem_Shrub_Manager.CurrentClusterSize(world.getBlockAt(0, 64, 0).getLocation()));

        MMOItems.plugin.RegisterTemplate("CONSUMABLE", "BERRY", Material.APPLE, "Ripe Berry", java.util.Map.of());
        // The template is registered again under a new name, and RegenerateGenerateds rebuilds
        // each type's produce from it.
        MMOItem_Shrub_Manager.RegenerateGenerateds();
        assertEquals("Ripe Berry", berry.mmoitem_Generated.getItemMeta().getDisplayName());
    }

    /**
     * True when any console message contains the text.
     */
    boolean Logged(String part) { return server.getConsoleMessages().stream().anyMatch(m -> m.contains(part)); }
}
