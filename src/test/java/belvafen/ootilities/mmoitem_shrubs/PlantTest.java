/*
 * Plants shrubs in the two ways a player can: placing a shrub item as a block, or right-clicking a
 * seed item onto a block listed under its SeedPacket mask. It checks what each way saves and what
 * it refuses. Each test writes config.yml before Start, because the plug-in reads it as it
 * enables. The later tests cover bone meal, whose effect depends on FertilizerEfficiency and on
 * whether the shrub is full, and the cluster count that planting checks against MaxClusterSize.
 */
package belvafen.ootilities.mmoitem_shrubs;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class PlantTest extends ShrubTestBase {

    /**
     * Shared body of every type here. With Minimum_Generation_Time 100 a shrub is still empty
     * after 20 ticks, while the Full type below, set to 0, holds one produce by then.
     */
    static final String REST = "  Produced_MMOItem_Type: CONSUMABLE\n  Produced_MMOItem_ID: BERRY\n  Minimum_Generation_Time: 100\n  Generation_Chance: 100\n";
    /**
     * Seeds differs from Berry only by SeedPacket: Farmland, which names the SeedMasks entry each
     * test puts in config.yml.
     */
    static final String TYPES = "Berry:\n" + REST + "Seeds:\n" + REST + "  SeedPacket: Farmland\n";

    static MMOItem_Shrub_Instance At(Block block) { return MMOItem_Shrub_Manager.GetShrubAt(block.getLocation()); }

    @Test
    void PlacingAShrubItemPlantsIt() throws Exception {
        Write("config.yml", "MaxClusterSize: 2\nSeedMasks:\n  Farmland: [FARMLAND]\n");
        Start(TYPES);
        MMOItem_Shrub_Instance shrub = Plant("Berry", 0, 64, 0, Material.SWEET_BERRY_BUSH);
        YamlConfiguration saved = Saved();
        // Shrubs are saved under Shrub_ followed by their internal ID.
        String key = "Shrub_" + shrub.internalID;
        assertEquals("Berry", saved.getString(key + ".Parent"));
        assertEquals(player.getUniqueId().toString(), saved.getString(key + ".OwnerUUID"));
        assertEquals("BLOCK", saved.getString(key + ".MIO_Type"));
        // ShrubItem registers the template ID Berry_ITEM, and the saved origin ID reads
        // BERRY_ITEM.
        assertEquals("BERRY_ITEM", saved.getString(key + ".MIO_ID"));
        assertEquals("SWEET_BERRY_BUSH", saved.getString(key + ".NativeMat"));

        player.setGameMode(GameMode.CREATIVE);
        MMOItem_Shrub_Instance creative = Plant("Berry", 1, 64, 0, Material.SWEET_BERRY_BUSH);
        // When the player is in creative mode no origin item is kept, so MIO_Type is saved as the
        // text null.
        assertEquals("null", Saved().getString("Shrub_" + creative.internalID + ".MIO_Type"));
        player.setGameMode(GameMode.SURVIVAL);

        // Seeds are not placed
        Block seedBlock = world.getBlockAt(20, 64, 0);
        // A seed-type item placed as a block has its place event cancelled and leaves no shrub at
        // that block.
        assertTrue(Place(seedBlock, Material.WHEAT, ShrubItem("Seeds", Material.WHEAT, "CONSUMABLE")).isCancelled());
        assertNull(At(seedBlock));

        // A third shrub within the radius exceeds MaxClusterSize 2: removed a tick later
        MMOItem_Shrub_Instance third = Plant("Berry", 2, 64, 0, Material.SWEET_BERRY_BUSH);
        // Shrubs already stand at x 0 and x 1, so this third one is within range of both; it is
        // planted first and only removed by the cluster check afterwards.
        assertNotNull(third);
        server.tick(1);
        assertNull(At(world.getBlockAt(2, 64, 0)));
        // The removal clears the block to air and deletes the save entry, while the older shrub at
        // x 0 stays.
        assertEquals(Material.AIR, world.getBlockAt(2, 64, 0).getType());
        assertFalse(Saved().contains("Shrub_" + third.internalID));
        assertNotNull(At(world.getBlockAt(0, 64, 0)));
    }

    @Test
    void SeedsArePlantedByRightClickingAMaskedBlock() throws Exception {
        Write("config.yml", "MaxClusterSize: 2\nSeedMasks:\n  Farmland: [FARMLAND]\n");
        Start(TYPES);
        ItemStack seeds = ShrubItem("Seeds", Material.WHEAT_SEEDS, "CONSUMABLE");
        seeds.setAmount(5);
        // soil and near are two blocks apart; full at (1, 64, 1) lies within the cluster range of
        // both once they hold shrubs.
        Block stone = world.getBlockAt(20, 64, 0), soil = world.getBlockAt(0, 64, 0), near = world.getBlockAt(0, 64, 2), full = world.getBlockAt(1, 64, 1);
        stone.setType(Material.STONE);
        for (Block b : new Block[] { soil, near, full }) b.setType(Material.FARMLAND);

        // Stone is not in the Farmland mask, so nothing is planted and the stack keeps all 5
        // seeds.
        RightClick(stone, seeds);
        assertNull(At(stone));
        assertEquals(5, seeds.getAmount());

        RightClick(soil, seeds);
        assertEquals("Seeds", At(soil).GetParent().getName());
        assertEquals(player.getUniqueId(), At(soil).GetOwnerUUID());
        // Planting in survival uses one seed, taking the stack from 5 to 4; planting in creative
        // below uses none.
        assertEquals(4, seeds.getAmount());

        player.setGameMode(GameMode.CREATIVE);
        RightClick(near, seeds);
        assertNotNull(At(near));
        assertEquals(4, seeds.getAmount());

        // Two shrubs within the radius already: refused
        player.setGameMode(GameMode.SURVIVAL);
        // full already has two shrubs nearby, which meets MaxClusterSize 2, so the seed is refused
        // and not used.
        RightClick(full, seeds);
        assertNull(At(full));
        assertEquals(4, seeds.getAmount());
    }

    @Test
    void BoneMealFertilizesOnlyWillingShrubsNotFull() throws Exception {
        // Willing multiplies its factor by 0.5 per bone meal and stores up to two produce. Plain
        // has efficiency 1. Full uses a generation time of 0 and the default capacity of one, so
        // after 20 ticks it is full.
        Start("Willing:\n" + REST + "  FertilizerEfficiency: 0.5\n  Storage_Capacity: 2\nPlain:\n" + REST + "  FertilizerEfficiency: 1\n"
                + "Full:\n" + REST.replace("Time: 100", "Time: 0") + "  FertilizerEfficiency: 0.5\n");
        MMOItem_Shrub_Instance willing = Plant("Willing", 0, 64, 0, Material.SWEET_BERRY_BUSH);
        MMOItem_Shrub_Instance plain = Plant("Plain", 10, 64, 0, Material.SWEET_BERRY_BUSH);
        MMOItem_Shrub_Instance full = Plant("Full", 20, 64, 0, Material.SWEET_BERRY_BUSH);
        server.tick(20);
        assertEquals(0, willing.GetCurrentCount());
        assertEquals(1, full.GetCurrentCount());

        ItemStack meal = new ItemStack(Material.BONE_MEAL, 5);
        // Each accepted bone meal cancels the click and uses one item: two clicks take the stack
        // from 5 to 3 and the factor from 1.0 to 0.5 to 0.25.
        assertTrue(RightClick(world.getBlockAt(0, 64, 0), meal).isCancelled());
        RightClick(world.getBlockAt(0, 64, 0), meal);
        assertEquals(0.25, willing.GetFeFF(), 1e-9);
        assertEquals(3, meal.getAmount());

        RightClick(world.getBlockAt(10, 64, 0), meal);
        RightClick(world.getBlockAt(20, 64, 0), meal);
        // Plain, with efficiency 1, and the full shrub both turn bone meal away, so their factors
        // stay at 1.0 and no meal is used.
        assertEquals(1.0, plain.GetFeFF());
        assertEquals(1.0, full.GetFeFF());
        assertEquals(3, meal.getAmount());
        // The full one was shaken instead
        assertEquals(0, full.GetCurrentCount());
        assertEquals(1, Drops().size());
    }

    @Test
    void ClusterSizeCountsTheCubeAroundALocation() throws Exception {
        Start(TYPES);
        // Read with the assertions below, these spots fit a cube reaching 3 blocks each way. From
        // (0, 64, 0), (-3, 61, 0) and (3, 67, -3) sit on its edge, while x -4, y 60 and z 4 are
        // one step past it.
        int[][] spots = { { -3, 61, 0 }, { 3, 67, -3 }, { -4, 64, 0 }, { 0, 60, 0 }, { 0, 64, 4 }, { -17, 64, -16 } };
        for (int[] s : spots) assertNotNull(Plant("Berry", s[0], s[1], s[2], Material.SWEET_BERRY_BUSH));

        // Edges at the radius count, one further does not, across x -1/0 and y 63/64
        assertEquals(2, MMOItem_Shrub_Manager.CurrentClusterSize(world.getBlockAt(0, 64, 0).getLocation()));
        // From (-1, 63, -1) the cube spans x -4 to 2 and y 60 to 66, so it takes in (-3, 61, 0),
        // (-4, 64, 0) and (0, 60, 0).
        assertEquals(3, MMOItem_Shrub_Manager.CurrentClusterSize(world.getBlockAt(-1, 63, -1).getLocation()));
        // (-17, 64, -16) is 3 away on both x and z and lies in another 16-block column on both
        // axes, yet it still counts; from x -21 it is 4 away.
        assertEquals(1, MMOItem_Shrub_Manager.CurrentClusterSize(world.getBlockAt(-14, 64, -19).getLocation()));
        assertEquals(0, MMOItem_Shrub_Manager.CurrentClusterSize(world.getBlockAt(-21, 64, -16).getLocation()));
    }
}
