/*
 * Checks the growth timer end to end: saved shrubs or planted ones are started with given types,
 * the server is ticked, and counts, saved values, drops and displays are compared with the
 * generation rules. One test runs CheckConditions directly under changing time, weather, height,
 * distance, dimension and count, to show that any condition passes its group and every group must
 * pass. The last two cover constant conditions and fertilizer shortening the wait.
 */
package belvafen.ootilities.mmoitem_shrubs;

import static org.junit.jupiter.api.Assertions.*;

import belvafen.ootilities.belvafen_ootilities_plugin.misc.OptimizedTimeFormat;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class GrowTest extends ShrubTestBase {

    /**
     * Looks a shrub up by internal id; null once it has been removed.
     */
    static MMOItem_Shrub_Instance Shrub(long id) { return MMOItem_Shrub_Manager.shrubInstanceLink.get(id); }

    @Test
    void GrowsOnTheTimer() throws Exception {
        String ago = "LastGeneration: " + Ago(30);
        Write("shrubs/world.yml", Shrub(1, "Slow", 0, "LastGeneration: " + Ago(5)) + Shrub(2, "Never", 10, ago)
                + Shrub(3, "Bunch", 20, ago) + Shrub(4, "Bunch", 30, ago, "CurrentCount: 3") + Shrub(5, "Ripe", 40, ago, "CurrentCount: 2", "TotalCount: 2")
                + Shrub(6, "Slow", 50, "NativeMat: SWEET_BERRY_BUSH"));
        Start(Type("Slow", "Minimum_Generation_Time: 10", "Generation_Chance: 100")
                + Type("Never", "Minimum_Generation_Time: 1", "Generation_Chance: 0")
                + Type("Bunch", "Minimum_Generation_Time: 1", "Generation_Chance: 100", "Simultaneous_Generations: 3", "Storage_Capacity: 4")
                + Type("Ripe", "Minimum_Generation_Time: 1", "Generation_Chance: 100", "Simultaneous_Generations: 3", "Storage_Capacity: 2", "RipeDropChance: 1"));
        world.getBlockAt(50, 64, 0).setType(Material.STONE, false);

        server.tick(20);
        // Waited 5 of 10 minutes, so nothing yet.
        assertEquals(0, Shrub(1).GetCurrentCount());
        // A chance of 0 never passes nextInt(100) < 0, so the count stays 0 while the last
        // generation is rewritten to now.
        assertEquals(0, Shrub(2).GetCurrentCount());
        OptimizedTimeFormat saved = OptimizedTimeFormat.Convert(Saved().getString("Shrub_2.LastGeneration"));
        assertTrue(OptimizedTimeFormat.GetMinutesBetween(saved, OptimizedTimeFormat.Convert(OptimizedTimeFormat.GetCurrentTime())) < 1);
        // Empty with capacity 4 and batch 3: min(3, 4 - 0) adds 3.
        assertEquals(3, Shrub(3).GetCurrentCount());
        // Count 3: min(3, 4 - 3) adds only 1, and realtime saving writes 4.
        assertEquals(4, Shrub(4).GetCurrentCount());
        assertEquals(4, Saved().getInt("Shrub_4.CurrentCount"));

        // Ripe and full: drops Simultaneous_Generations, keeps its count
        assertEquals(2, Shrub(5).GetCurrentCount());
        // Full at 2 with RipeDropChance 1, so it autodrops a batch of 3 and the total rises from 2
        // to 5.
        assertEquals(5, Shrub(5).GetCummulativeGenerations());
        assertEquals(3, Drops().stream().filter(i -> i.getType() == Material.APPLE).count());

        // Its block changed without physics: broken, the native block dropped
        assertNull(Shrub(6));
        assertFalse(Saved().contains("Shrub_6"));
        assertEquals(1, Drops().stream().filter(i -> i.getType() == Material.SWEET_BERRY_BUSH).count());
    }

    @Test
    void DisplayShowsTheProduceByFillAndGlowingTypesBurn() throws Exception {
        String ago = "LastGeneration: " + Ago(30);
        Write("shrubs/world.yml", Shrub(1, "Shown", 0, ago) + Shrub(2, "Shown", 10, ago, "CurrentCount: 1")
                + Shrub(3, "Shown", 20, ago, "CurrentCount: 2") + Shrub(4, "Shown", 30, ago, "CurrentCount: 3") + Shrub(5, "Glowing", 40, ago));
        Start(Type("Shown", "Minimum_Generation_Time: 10", "Generation_Chance: 100", "Storage_Capacity: 4")
                + Type("Glowing", "Minimum_Generation_Time: 10", "Generation_Chance: 100", "Glow: true"));
        // Two timer runs, yet each shrub gains exactly one, since generating restarts its wait.
        server.tick(40);

        // For counts 1 to 4 of capacity 4: the helmet shows from 1, the off hand from 3 and the
        // main hand at 4.
        boolean[][] shown = { { true, false, false }, { true, false, false }, { true, true, false }, { true, true, true } };
        for (int i = 0; i < 4; i++) {
            assertEquals(i + 1, Shrub(i + 1).GetCurrentCount());
            EntityEquipment eq = Shrub(i + 1).GetArmorStandDisplay().getEquipment();
            ItemStack[] slots = { eq.getHelmet(), eq.getItemInOffHand(), eq.getItemInMainHand() };
            for (int s = 0; s < 3; s++) assertEquals(shown[i][s], slots[s] != null && slots[s].getType() == Material.APPLE, "count " + (i + 1) + " slot " + s);
        }
        ArmorStand glowing = Shrub(5).GetArmorStandDisplay();
        assertTrue(glowing.getFireTicks() > 0);
        assertEquals(0, Shrub(1).GetArmorStandDisplay().getFireTicks());
    }

    @Test
    void ConditionGroups() throws Exception {
        // A wait of 0 leaves the conditions alone to decide generation.
        String rest = "Minimum_Generation_Time: 0\n  Generation_Chance: 100";
        Start(Type("DayNight", rest, "Conditions: [DAY, NIGHT]") + Type("DayRain", rest, "Conditions: [DAY, RAIN]")
                + Type("Sunset", rest, "Conditions: [SUNSET]") + Type("Cavern", rest, "Conditions: [CAVERN]")
                + Type("Underground", rest, "Conditions: [UNDERGROUND]") + Type("Near", rest, "Conditions: [NEARLANDS]")
                + Type("Medium", rest, "Conditions: [MEDIUMLANDS]") + Type("Nether", rest, "Conditions: [NETHER]")
                + Type("Uncapped", rest, "Conditions: [UNCAPPED]"));
        MMOItem_Shrub_Instance dayNight = Plant("DayNight", 0, 64, 0, Material.SWEET_BERRY_BUSH);
        MMOItem_Shrub_Instance dayRain = Plant("DayRain", 10, 64, 0, Material.SWEET_BERRY_BUSH);
        MMOItem_Shrub_Instance sunset = Plant("Sunset", 20, 64, 0, Material.SWEET_BERRY_BUSH);
        MMOItem_Shrub_Instance cavern = Plant("Cavern", 30, 25, 0, Material.SWEET_BERRY_BUSH);
        MMOItem_Shrub_Instance under = Plant("Underground", 40, 25, 0, Material.SWEET_BERRY_BUSH);
        MMOItem_Shrub_Instance cavernHigh = Plant("Cavern", 50, 26, 0, Material.SWEET_BERRY_BUSH);
        MMOItem_Shrub_Instance nearEdge = Plant("Near", 2000, 64, 0, Material.SWEET_BERRY_BUSH);
        MMOItem_Shrub_Instance mediumEdge = Plant("Medium", 0, 64, 2000, Material.SWEET_BERRY_BUSH);
        MMOItem_Shrub_Instance medium = Plant("Medium", 0, 64, -2001, Material.SWEET_BERRY_BUSH);
        MMOItem_Shrub_Instance overworld = Plant("Nether", 60, 64, 0, Material.SWEET_BERRY_BUSH);
        MMOItem_Shrub_Instance uncapped = Plant("Uncapped", 70, 64, 0, Material.SWEET_BERRY_BUSH);
        World nether = server.createWorld("nether", World.Environment.NETHER);
        MMOItem_Shrub_Manager.CreateNewShrubInstanceAt(MMOItem_Shrub_Manager.GetShrub("Nether"), nether.getBlockAt(0, 64, 0).getLocation(), null, null);

        // Any one condition of a group passes it
        world.setTime(5000);
        assertTrue(dayNight.CheckConditions());
        world.setTime(12500);
        // At 12500 neither DAY nor NIGHT holds, so the daytime group fails.
        assertFalse(dayNight.CheckConditions());

        // All groups must pass
        world.setTime(6000);
        // Sunny weather fails the RAIN group although DAY passes.
        assertFalse(dayRain.CheckConditions());
        world.setStorm(true);
        assertTrue(dayRain.CheckConditions());
        world.setTime(18000);
        assertFalse(dayRain.CheckConditions());

        // Inclusive edges
        world.setTime(12000);
        // SUNSET holds at 12000 and fails at 13001.
        assertTrue(sunset.CheckConditions());
        world.setTime(13001);
        assertFalse(sunset.CheckConditions());
        // Height 25 passes CAVERN and UNDERGROUND; 26 fails CAVERN.
        assertTrue(cavern.CheckConditions() && under.CheckConditions());
        assertFalse(cavernHigh.CheckConditions());

        // Strict distance edges
        assertFalse(nearEdge.CheckConditions());
        assertFalse(mediumEdge.CheckConditions());
        assertTrue(medium.CheckConditions());

        // NETHER fails in the overworld and passes for the shrub planted in the nether world.
        assertFalse(overworld.CheckConditions());
        assertTrue(MMOItem_Shrub_Manager.GetShrubAt(nether.getBlockAt(0, 64, 0).getLocation()).CheckConditions());

        assertTrue(uncapped.CheckConditions());
        server.tick(20);
        // UNCAPPED holds at count 0, so the tick generates one, after which it fails.
        assertEquals(1, uncapped.GetCurrentCount());
        assertFalse(uncapped.CheckConditions());
    }

    @Test
    void ConstantConditionsCountFromTheLastFailure() throws Exception {
        String times = "LastGeneration: " + Ago(60) + "\n  LastConditionFail: " + Ago(2);
        Write("shrubs/world.yml", Shrub(1, "Steady", 0, times) + Shrub(2, "Loose", 10, times));
        String rest = "Minimum_Generation_Time: 10\n  Generation_Chance: 100\n  Conditions: [DAY]";
        Start(Type("Steady", rest, "Require_Constant_Conditions: true") + Type("Loose", rest));
        server.tick(20);
        // The wait counts from the failure 2 minutes ago, short of 10.
        assertEquals(0, Shrub(1).GetCurrentCount());
        // Without constant conditions the wait counts from 60 minutes ago.
        assertEquals(1, Shrub(2).GetCurrentCount());
    }

    @Test
    void FertilizerShortensTheMinimumTime() throws Exception {
        Write("shrubs/world.yml", Shrub(1, "Fert", 0, "LastGeneration: " + Ago(6), "NativeMat: SWEET_BERRY_BUSH"));
        Start(Type("Fert", "Minimum_Generation_Time: 10", "Generation_Chance: 100", "FertilizerEfficiency: 0.6", "Storage_Capacity: 3"));
        world.getBlockAt(0, 64, 0).setType(Material.SWEET_BERRY_BUSH);
        server.tick(20);
        // 6 minutes waited against 10 times a factor of 1.
        assertEquals(0, Shrub(1).GetCurrentCount());

        RightClick(world.getBlockAt(0, 64, 0), new ItemStack(Material.BONE_MEAL, 2));
        // Bone meal lowers the factor to the type's FertilizerEfficiency, so the wait needed drops
        // to 6 minutes.
        assertEquals(0.6, Shrub(1).GetFeFF(), 1e-9);
        server.tick(20);
        assertEquals(1, Shrub(1).GetCurrentCount());
        // The factor returns to 1 once produce is generated.
        assertEquals(1.0, Shrub(1).GetFeFF());
    }
}
