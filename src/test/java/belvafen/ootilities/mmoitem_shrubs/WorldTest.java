/*
 * Covers how shrubs react to world events: pistons, tree growth, blocks changing under them,
 * water, fading, clicks on a tall plant's top half, placing against them, and chunk loads. Pistons
 * and block changes are handled a tick later, so the tests advance the server after firing an
 * event and only then check blocks and shrubs. The last tests check chunk handling. That covers
 * linking a shrub to its tagged armor stand display when its chunk loads, removing tagged stands
 * that have no shrub, and the chunk keys used to file shrubs, which floor negative coordinates.
 */
package belvafen.ootilities.mmoitem_shrubs;

import static org.junit.jupiter.api.Assertions.*;

import belvafen.ootilities.mmoitem_shrubs.chunks.MajorShrubChunk;
import belvafen.ootilities.mmoitem_shrubs.chunks.ShrubChunk;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.Bisected;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.block.BlockFadeEvent;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.world.StructureGrowEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class WorldTest extends ShrubTestBase {

    /**
     * The same type text as in StartTest, producing within a second.
     */
    static final String BERRY = StartTest.BERRY;

    Block At(int x, int y, int z) { return world.getBlockAt(x, y, z); }

    MMOItem_Shrub_Instance ShrubAt(int x, int y, int z) { return MMOItem_Shrub_Manager.GetShrubAt(At(x, y, z).getLocation()); }

    /**
     * A snapshot with a new type; the world changes only when update is called on it.
     */
    BlockState State(int x, int y, int z, Material mat) { BlockState s = At(x, y, z).getState(); s.setType(mat); return s; }

    /**
     * A piston at x - 1 pushes the block at x one step east.
     */
    BlockPistonExtendEvent Push(int x) { return Fire(new BlockPistonExtendEvent(At(x - 1, 64, 0), List.of(At(x, 64, 0)), BlockFace.EAST)); }

    /**
     * Tagged MMOItem_Shrub; the untagged stand in the chunk test shows that only tagged stands are
     * treated as displays.
     */
    Entity Stand(int x, int z) { Entity e = world.spawnEntity(new Location(world, x, 64, z), EntityType.ARMOR_STAND); e.addScoreboardTag("MMOItem_Shrub"); return e; }

    @Test
    void PistonsMoveShrubsAndShakeFarmableOnes() throws Exception {
        // Firm differs from Berry only by Piston_Farmable false.
        Start(BERRY + BERRY.replace("Berry:", "Firm:") + "  Piston_Farmable: false\n");
        MMOItem_Shrub_Instance berry = Plant("Berry", 0, 64, 0, Material.SWEET_BERRY_BUSH);
        MMOItem_Shrub_Instance firm = Plant("Firm", 0, 64, 5, Material.SWEET_BERRY_BUSH);
        server.tick(20);

        // The push event is cancelled, and one tick later the shrub and its block have moved.
        assertTrue(Push(0).isCancelled());
        server.tick(1);
        assertEquals(Material.AIR, At(0, 64, 0).getType());
        assertEquals(Material.SWEET_BERRY_BUSH, At(1, 64, 0).getType());
        assertNull(ShrubAt(0, 64, 0));
        assertSame(berry, ShrubAt(1, 64, 0));
        assertEquals("world 1 64 0", Saved().getString("Shrub_" + berry.internalID + ".Location"));
        // Berry is piston farmable and held one produce, so the push shook it out.
        assertEquals(1, Drops().size());

        // Pulled, not shaken
        assertTrue(Fire(new BlockPistonRetractEvent(At(0, 64, 3), List.of(At(0, 64, 5)), BlockFace.NORTH)).isCancelled());
        server.tick(1);
        // The piston at z 3 pulled the block at z 5 one step north, to z 4.
        assertSame(firm, ShrubAt(0, 64, 4));
        assertEquals(1, firm.GetCurrentCount());
        assertEquals(1, Drops().size());
    }

    @Test
    void BlacklistedOrTooManyBlocksOnlyCancelThePush() throws Exception {
        Start(BERRY);
        MMOItem_Shrub_Instance shrub = Plant("Berry", 0, 64, 0, Material.SWEET_BERRY_BUSH);
        // Obsidian in the path stops the whole push.
        At(1, 64, 0).setType(Material.OBSIDIAN);
        assertTrue(Push(0).isCancelled());
        // Two ticks give any delayed move time to happen before the shrub is checked.
        server.tick(2);
        assertSame(shrub, ShrubAt(0, 64, 0));

        // The shrub and 12 blocks in line are too many, the shrub and 11 are moved
        for (int x = 1; x <= 12; x++) At(x, 64, 0).setType(Material.STONE);
        // With stones at x 1 to 12 the push would move 13 blocks, above the game's limit of 12.
        // Once x 12 is cleared, the shrub and 11 stones make 12.
        assertTrue(Push(0).isCancelled());
        server.tick(2);
        assertSame(shrub, ShrubAt(0, 64, 0));

        At(12, 64, 0).setType(Material.AIR);
        assertTrue(Push(0).isCancelled());
        server.tick(2);
        assertSame(shrub, ShrubAt(1, 64, 0));
        // The stones from x 1 to 11 moved to x 2 to 12.
        assertEquals(Material.STONE, At(12, 64, 0).getType());

        // No shrub, no cancel
        assertFalse(Push(5).isCancelled());
    }

    @Test
    void SaplingShrubsGrowIntoLeafShrubs() throws Exception {
        Write("config.yml", "MaxClusterSize: 4\n");
        // Tree adds TreeLeafDensity 1.0, and MaxClusterSize 4 sets how many shrubs may stand close
        // together.
        Start(BERRY + BERRY.replace("Berry:", "Tree:") + "  TreeLeafDensity: 1.0\n");
        Plant("Tree", 0, 64, 0, Material.OAK_SAPLING);
        // A freshly planted sapling holds nothing, so the click is not cancelled.
        assertFalse(RightClick(At(0, 64, 0), null).isCancelled());

        // A trunk under a plus of leaves: the centre leaf is enclosed, five are outer
        List<BlockState> tree = new ArrayList<>();
        for (int y = 64; y <= 66; y++) tree.add(State(0, y, 0, Material.OAK_LOG));
        int[][] leaves = { { 0, 67, 0 }, { 1, 67, 0 }, { -1, 67, 0 }, { 0, 67, 1 }, { 0, 67, -1 }, { 0, 68, 0 } };
        for (int[] l : leaves) tree.add(State(l[0], l[1], l[2], Material.OAK_LEAVES));
        // The growth goes ahead and the sapling shrub is removed; the leaf shrubs follow later.
        assertFalse(Fire(new StructureGrowEvent(At(0, 64, 0).getLocation(), tree)).isCancelled());
        for (BlockState s : tree) s.update(true);
        assertNull(ShrubAt(0, 64, 0));

        // After 11 ticks there are four leaf shrubs, the configured MaxClusterSize. None sits on
        // the centre leaf at (0, 67, 0), which has leaves on four sides, a leaf above and a log
        // below.
        server.tick(11);
        List<MMOItem_Shrub_Instance> grown = MMOItem_Shrub_Manager.GetShrub("Tree").instances;
        assertEquals(4, grown.size());
        for (MMOItem_Shrub_Instance s : grown) {
            assertEquals(Material.OAK_LEAVES, s.getLocation().getBlock().getType());
            assertNotEquals(At(0, 67, 0).getLocation(), s.getLocation());
        }

        // Other shrubs don't grow
        MMOItem_Shrub_Instance berry = Plant("Berry", 20, 64, 0, Material.OAK_SAPLING);
        // A type without TreeLeafDensity has its growth cancelled and keeps its shrub on the
        // sapling.
        assertTrue(Fire(new StructureGrowEvent(At(20, 64, 0).getLocation(), List.of(State(20, 64, 0, Material.OAK_LOG)))).isCancelled());
        assertSame(berry, ShrubAt(20, 64, 0));
    }

    @Test
    void BlockChangesBreakOrGuardShrubs() throws Exception {
        Start(BERRY);
        MMOItem_Shrub_Instance changed = Plant("Berry", 0, 64, 0, Material.SWEET_BERRY_BUSH);
        Plant("Berry", 4, 64, 0, Material.SWEET_BERRY_BUSH);
        // The third shrub sits on the bottom half of tall grass, whose top half is then set at y
        // 65.
        Plant("Berry", 8, 64, 0, Material.TALL_GRASS);
        BlockData top = Material.TALL_GRASS.createBlockData();
        ((Bisected) top).setHalf(Bisected.Half.TOP);
        At(8, 65, 0).setBlockData(top);
        server.tick(20);

        // The block became another type: a tick later the shrub breaks
        At(0, 64, 0).setType(Material.DIRT);
        // In the same tick as the change the shrub is still registered.
        assertSame(changed, ShrubAt(0, 64, 0));
        server.tick(1);
        assertNull(ShrubAt(0, 64, 0));
        // The break drops the stored produce and the origin item, two items.
        assertEquals(2, Drops().size());

        // Water flowing into a shrub
        Fire(new BlockFromToEvent(At(5, 64, 0), BlockFace.WEST));
        At(4, 64, 0).setType(Material.WATER);
        // Water flowing west from x 5 into x 4 removes that shrub at once, dropping two more
        // items.
        assertNull(ShrubAt(4, 64, 0));
        assertEquals(4, Drops().size());

        // The tall grass bottom is kept from fading, so that shrub stays.
        assertTrue(Fire(new BlockFadeEvent(At(8, 64, 0), State(8, 64, 0, Material.AIR))).isCancelled());

        // The top half of a tall plant shakes the shrub below
        assertTrue(RightClick(At(8, 65, 0), null).isCancelled());
        // One produce drops, taking the total to 5.
        assertEquals(5, Drops().size());

        // Placing against the shrub needs sneaking
        assertTrue(Place(At(8, 66, 0), Material.STONE, new ItemStack(Material.STONE)).isCancelled());
        // The place at (8, 66, 0) is against the grass top half; it was cancelled above and goes
        // through only while sneaking.
        player.setSneaking(true);
        assertFalse(Place(At(8, 66, 0), Material.STONE, new ItemStack(Material.STONE)).isCancelled());
    }

    @Test
    void ChunksLinkDisplaysAndRemoveStrayStands() throws Exception {
        Start(BERRY);
        At(3, 64, 3).setType(Material.SWEET_BERRY_BUSH);
        // display and stray are in chunk (0, 0); far, at (40, 40), is in chunk (2, 2), which stays
        // loaded.
        Entity display = Stand(3, 3), stray = Stand(5, 5), far = Stand(40, 40);
        Entity untagged = world.spawnEntity(new Location(world, 6, 64, 6), EntityType.ARMOR_STAND);
        // Unloading chunk (0, 0) keeps its stands out of reach when the plug-in is next enabled.
        world.getChunkAt(0, 0).unload();

        // The next start reads a shrub with no native material, its display in an unloaded chunk
        Write("shrubs/world.yml", "Shrub_1:\n  Parent: Berry\n  Location: world 3 64 3\n  DisplayUUID: " + display.getUniqueId() + "\n");
        // The shrub saved just before names its display by UUID and has no NativeMat.
        server.disablePlugin(plugin);
        plugin = server.loadPlugin();
        server.enablePlugin(plugin);
        // On enable, the tagged stand in a loaded chunk with no shrub is removed, while the stands
        // in the unloaded chunk are left alone.
        assertTrue(far.isDead());
        assertFalse(display.isDead() || stray.isDead());

        MMOItem_Shrub_Instance shrub = ShrubAt(3, 64, 3);
        world.getChunkAt(0, 0).load();
        assertSame(display, shrub.getArmorStandDisplay());
        // When the chunk loads, the display is linked and moved to the block centre on x and z (3
        // + 0.5 = 3.5) at y 64, and the native material is read from the block.
        assertEquals(new Location(world, 3.5, 64, 3.5), display.getLocation());
        assertEquals(Material.SWEET_BERRY_BUSH, shrub.getNativeMat());
        // The stray tagged stand is removed once its chunk loads, and the untagged one is kept.
        assertTrue(stray.isDead());
        assertFalse(display.isDead() || untagged.isDead());

        world.getChunkAt(0, 0).unload();
        // Unloading the chunk again marks the shrub as not loaded.
        assertFalse(shrub.IsLoaded());
    }

    @Test
    void ChunkKeysFloorNegativeCoordinates() throws Exception {
        // Keys floor by 16: x -1 falls in chunk -1 and x 0 in chunk 0, while -16 and -1 share
        // chunk -1.
        assertNotEquals(MajorShrubChunk.GetFrom(-1, 0, null), MajorShrubChunk.GetFrom(0, 0, null));
        assertEquals(MajorShrubChunk.GetFrom(-16, -1, null), MajorShrubChunk.GetFrom(-1, -16, null));
        // ShrubChunk also splits on y: 0 and 63 share a section, while 63 and 64 do not.
        assertEquals(ShrubChunk.GetFrom(-16, 0, -1, null), ShrubChunk.GetFrom(-1, 63, -16, null));
        assertNotEquals(ShrubChunk.GetFrom(0, 63, 0, null), ShrubChunk.GetFrom(0, 64, 0, null));

        Start(BERRY);
        World nether = server.createWorld("nether", World.Environment.NETHER);
        // The key does not depend on the world: the same coordinates in the overworld and the
        // nether give equal keys.
        assertEquals(ShrubChunk.GetFrom(new Location(world, -1, 2, 3)), ShrubChunk.GetFrom(new Location(nether, -1, 2, 3)));

        MMOItem_Shrub berry = MMOItem_Shrub_Manager.GetShrub("Berry");
        MMOItem_Shrub_Manager.CreateNewShrubInstanceAt(berry, At(-1, 64, 5).getLocation(), null, null);
        MMOItem_Shrub_Manager.CreateNewShrubInstanceAt(berry, At(3, 200, -20).getLocation(), null, null);
        assertEquals(List.of(ShrubAt(-1, 64, 5)), MMOItem_Shrub_Manager.InstancesAtChunk(world, -1, 0));
        // x 3 and z -20 floor to chunk (0, -2), and y 200 does not change which column it falls
        // in.
        assertEquals(List.of(ShrubAt(3, 200, -20)), MMOItem_Shrub_Manager.InstancesAtChunk(world, 0, -2));
        assertEquals(List.of(), MMOItem_Shrub_Manager.InstancesAtChunk(world, 0, 0));
    }
}
