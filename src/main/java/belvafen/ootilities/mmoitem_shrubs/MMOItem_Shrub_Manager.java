/*
 * Keeps the plugin's registry of shrub types and placed shrubs, and reacts to world events so that
 * shrub blocks act as producers that are shaken, fertilised, moved, grown or broken. ReloadShrubs
 * builds templates from the shrub-type config and rebuilds instances from per-world files.
 * Instances are indexed in worldShrubInstances by world, major chunk, minor chunk and exact block
 * location. shrubInstanceLink finds an instance by id, and instanceShrubStorages gives the file
 * that holds it. Event handlers look blocks up through IsBlockAShrub and GetShrubAt before acting.
 * Several handlers batch their work into one task scheduled a tick or more later.
 */
package belvafen.ootilities.mmoitem_shrubs;

import belvafen.ootilities.belvafen_ootilities_plugin.Belvafen_Ootilities_Plugin;
import belvafen.ootilities.belvafen_ootilities_plugin.OotilityCeption;
import belvafen.ootilities.belvafen_ootilities_plugin.compatibilities.GooPGriefPrevention;
import belvafen.ootilities.belvafen_ootilities_plugin.compatibilities.GooPMMOItems;
import belvafen.ootilities.belvafen_ootilities_plugin.compatibilities.GooPTowny;
import belvafen.ootilities.belvafen_ootilities_plugin.misc.FileConfigPair;
import belvafen.ootilities.belvafen_ootilities_plugin.misc.OptimizedTimeFormat;
import belvafen.ootilities.belvafen_ootilities_plugin.misc.RefSimulator;
import belvafen.ootilities.mmoitem_shrubs.chunks.MajorShrubChunk;
import belvafen.ootilities.mmoitem_shrubs.chunks.ShrubChunk;

import io.lumine.mythic.lib.api.item.NBTItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.Indyuce.mmoitems.api.interaction.Consumable;
import net.Indyuce.mmoitems.api.interaction.UseItem;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.Bisected;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Leaves;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockFadeEvent;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.block.BlockPhysicsEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.event.world.StructureGrowEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * The static maps are shared by everything that touches shrubs. The batching fields further down
 * (pistonAffecting, moveset, dtsrShrubs, pdeShrubIDs and their flags) belong to each listener
 * instance, so their batching spans one instance.
 */
@SuppressWarnings("WeakerAccess")
public class MMOItem_Shrub_Manager implements Listener {

    public static OptimizedTimeFormat currentTickTime;

    // All loaded MMOItem Shrub types
    public static ArrayList<MMOItem_Shrub> loadedShrubTemplates = new ArrayList<MMOItem_Shrub>();
    /**
     * Maps a template's name to the template itself, using exact, case-sensitive string keys.
     * ReloadShrubs replaces this map and the two around it with new objects rather than clearing
     * them, so a reference taken before a reload keeps pointing at the old map.
     */
    public static HashMap<String, MMOItem_Shrub> loadedShrubLink = new HashMap<String, MMOItem_Shrub>();
    /**
     * Every template loaded by ReloadShrubs is mapped to the same FileConfigPair, the shrubTypes
     * file it was read from.
     */
    public static HashMap<String, FileConfigPair> loadedShrubStorages = new HashMap<String, FileConfigPair>();

    // All loaded MMOItem Shrub Instances, linked by their ID
    public static HashMap<Long, MMOItem_Shrub_Instance> shrubInstanceLink = new HashMap<Long, MMOItem_Shrub_Instance>();
    /**
     * Four-level index of world, then major chunk, then minor chunk, then block Location, then
     * instance. SetShrubAt creates missing levels on demand. The lookup methods also insert an
     * empty world map whenever the outer map is non-empty, so a world key may map to an empty map.
     * Keys are Location objects matched through HashMap equality, so stored and queried locations
     * must be the same block-aligned coordinates.
     */
    public static HashMap<World, HashMap<MajorShrubChunk, HashMap<ShrubChunk, HashMap<Location, MMOItem_Shrub_Instance>>>> worldShrubInstances = new HashMap<World, HashMap<MajorShrubChunk, HashMap<ShrubChunk, HashMap<Location, MMOItem_Shrub_Instance>>>>();
    /**
     * Maps a shrub id to the per-world file whose Shrub_<id> section stores it. The
     * SaveShrubInstance* methods and DeleteShrubInstance fetch the file from here.
     */
    public static HashMap<Long, FileConfigPair> instanceShrubStorages = new HashMap<Long, FileConfigPair>();

    // Finds a Shrub Template of a given name, returns null if no such
    // shrubconfig is loaded
    public static MMOItem_Shrub GetShrub(String name) { return loadedShrubLink.get(name); }

    /**
     * Existence check used to tell an unknown name apart before GetShrub is called, since GetShrub
     * returns null for both an unknown name and a missing key.
     */
    public static boolean IsShrubLoaded(String name) { return loadedShrubLink.containsKey(name); }

    /**
     * Set by ReloadShrubs only when a template with one particular name loads, and reset to null
     * at the start of every reload. When set, OnBlockPlace may plant it on leaves placed by two
     * specific player names. The roll rand.nextInt(128) <= 1 accepts 0 or 1, a 2-in-128 chance per
     * placement.
     */
    static MMOItem_Shrub blessing = null;

    // BLOCK PLACE EVENT ------------------------------------------------------------
    boolean pistonAffecting;
    /**
     * Runs at HIGHEST priority, so it sees cancellations made by lower-priority listeners. The
     * event is checked for three cancel cases in order: placing into a shrub's own block, placing
     * just above the bottom half of a tall shrub, and clicking against a shrub without sneaking. A
     * shrub-type MMOItem is planted only when the event survives all three.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void OnBlockPlace(BlockPlaceEvent event) {
        // If cancelled, that's all out
        if (!event.isCancelled()) {
            // AdjustBisected maps a top half to the block below, so both halves of a two-block
            // plant resolve to the one location under which the shrub is registered.
            Block truBlock = AdjustBisected(event.getBlock());
            // A placement whose own location is already registered as a shrub replaces that
            // shrub's block. The placement is cancelled, but the shrub stays registered until the
            // check one tick later.
            if (IsBlockAShrub(truBlock.getLocation())) {
                event.setCancelled(true);

                // One tick later the world has settled. If the block is now air, the shrub block
                // really is gone, so it is shaken for the placing player with the item in hand and
                // then unregistered, with drops only outside creative. If the block is still
                // there, nothing more happens.
                new BukkitRunnable() { public void run() {
                    // If the block is air on the next tick, the shrub is gone
                    if (OotilityCeption.IsAir(truBlock.getLocation().getWorld().getBlockAt(truBlock.getLocation()).getType())) {
                        // The shrub is looked up inside the task rather than captured beforehand,
                        // so the registry as it stands one tick later decides which instance is
                        // handled.
                        MMOItem_Shrub_Instance shrub = GetShrubAt(truBlock.getLocation());

                        shrub.Shake(event.getPlayer(), event.getItemInHand());
                        shrub.Unregister(event.getPlayer().getGameMode() != GameMode.CREATIVE);
                    }
                }}.runTaskLater(MMOItem_Shrubs.getPlugin(), 1L);
            } else {
                // Perhaps it is being placed above the bottom half of a tall shrub?
                Block underblock = GetBlockUnder(truBlock);
                // Protects the top-half space of a registered tall plant. Example: the bottom half
                // of a shrub sunflower is at y=64 and a block is placed at y=65. The block under
                // it is a tall plant and a bottom half, and its location is registered, so the
                // placement is cancelled.
                if (IsTallPlant(underblock.getType()))
                    if (IsBottomHalfOfBisected(underblock))
                        if (IsBlockAShrub(underblock.getLocation()))
                            event.setCancelled(true);
            }


            // Also make sure that if the player ISNT SNEAKING, they shouldnt be able to place the block it says it is placing against (So it's like right click)
            if (!event.isCancelled()) {
                // The clicked-against block is adjusted too, so clicking either half counts. A
                // non-sneaking click on a shrub is meant as an interaction, which OnPlayerInteract
                // turns into a shake, so block placement is refused. Sneaking players may still
                // build against shrubs.
                if (IsBlockAShrub(AdjustBisected(event.getBlockAgainst()).getLocation())) {

                    // If the player is not sneaking, they should not be able to place
                    if (!event.getPlayer().isSneaking()) event.setCancelled(true);
                }
            }
            // If the item in hand is an MMOItem, check whether it is a shrub
            if (!event.isCancelled()) {
                // Only MMOItems can carry the shrub-type stat. Any other item skips straight to
                // the leaf check below.
                if (GooPMMOItems.IsMMOItem(event.getItemInHand())) {

                    // The NBT wrapper is read for the shrub-type stat here and, further down, for
                    // the item's type and id tags.
                    NBTItem tNBT = NBTItem.get(event.getItemInHand());

                    // Shrub type?
                    String shrubname = GooPMMOItems.GetStringStatValue(tNBT, MMOItem_Shrubs.SHRUB_TYPE, event.getPlayer(), false);

                    // A null name means the item has no shrub-type stat. A name that is not loaded
                    // is ignored without a log, and the block is placed as a plain block.
                    if (shrubname != null) {
                        // Shrub specified!
                        if (IsShrubLoaded(shrubname)) {
                            MMOItem_Shrub shrub = GetShrub(shrubname);

                            // Seeds are not placed, they are planted with a right click on a block
                            if (shrub.IsSeeds()) {
                                // Seed-type shrub items never become blocks through placement;
                                // they are planted by right click in OnSeedsPlant. The return also
                                // skips the leaf check.
                                event.setCancelled(true);
                                return;
                            }

                            // Directly plant that thing
                            String mmoiType = null;
                            String mmoiId = null;

                            // The item's MMOItems type and id are recorded as the shrub's origin
                            // only outside creative. A creative-planted shrub therefore stores
                            // null for both, and SaveShrubInstance writes those values as MIO_Type
                            // and MIO_ID.
                            if (event.getPlayer().getGameMode() != GameMode.CREATIVE) {
                                mmoiType = tNBT.getString("MMOITEMS_ITEM_TYPE");
                                mmoiId = tNBT.getString("MMOITEMS_ITEM_ID");
                            }

                            // Plants at the placed block, owned by the placing player.
                            // CreateNewShrubInstanceAt first replaces any shrub already registered
                            // there and then applies the cluster size limit, which may remove the
                            // new shrub one tick later.
                            CreateNewShrubInstanceAt(event.getPlayer(), shrub, truBlock.getLocation(), mmoiType, mmoiId);
                        }
                    }
                }

                // The Blessing
                if (blessing != null)
                    if (OotilityCeption.IsLeaves(truBlock.getType()))
                        if (new Random().nextInt(128) <= 1)
                            if (event.getPlayer().getName().equals("BlessedGardener") || event.getPlayer().getName().equals("BlessedForager"))
                                CreateNewShrubInstanceAt(event.getPlayer(), blessing, truBlock.getLocation(), null, null);
            }
        }
    }
    /**
     * The two-block plants used for the above-bottom-half rule in OnBlockPlace. Other bisected
     * blocks, such as doors, return false here even though AdjustBisected still treats them as two
     * halves.
     */
    public static boolean IsTallPlant(Material plant) {
        switch (plant) {
            case TALL_GRASS:
            case SUNFLOWER:
            case LARGE_FERN:
            case LILAC:
            case ROSE_BUSH:
            case PEONY:
                return true;
            default:
                return false;
        }
    }
    /**
     * The six saplings listed here count as unplanted trees. A tree shrub on one of them is not
     * shaken by OnPlayerInteract, and CreateNewShrubInstanceAt calls TreeInit only when the block
     * is one of them.
     */
    public static boolean IsSappling(Material tree) {
        switch (tree) {
            case ACACIA_SAPLING:
            case SPRUCE_SAPLING:
            case BIRCH_SAPLING:
            case DARK_OAK_SAPLING:
            case JUNGLE_SAPLING:
            case OAK_SAPLING:
                return true;
            default:
                return false;
        }
    }
    // BLOCK PLACE EVENT ------------------------------------------------------------
    // BLOCK DECAY EVENT ------------------------------------------------------------
    @EventHandler(priority = EventPriority.LOWEST)
    public void OnBlockDecay(BlockFadeEvent event) { if (IsBlockAShrub(AdjustBisected(event.getBlock()).getLocation())) event.setCancelled(true); }
    // BLOCK DECAY EVENT ------------------------------------------------------------
    // PISTON EVENT ----------------------------------------------------------------
    @EventHandler(priority = EventPriority.HIGHEST)
    public void OnPistonExtend(BlockPistonExtendEvent event) { if (!event.isCancelled()) {
        // Blocks moved by the piston, plus those in front of them
        ArrayList<Block> realBlocks = new ArrayList<>(event.getBlocks());

        // Any shrubs?
        RefSimulator<Boolean> anyShrubs = new RefSimulator<>(false);
        // Out-parameters for BlocksInFront. anyShrubs, declared just above, turns true when any
        // block in a collected line is a shrub. iCancellation turns true when a blacklisted
        // material stops a line.
        RefSimulator<Boolean> iCancellation = new RefSimulator<>(false);

        // For each pushed block, up to 15 blocks ahead in the push direction are collected.
        // Collection stops at air, at a blacklisted material, or at a block that is itself in the
        // pushed list, so only the frontmost block of each row adds anything. Example: pushing
        // (0,64,0) and (1,64,0) east, with stone at (2,64,0) and air at (3,64,0). From the first
        // block, step 1 hits a pushed block, so nothing is added. From the second, the stone is
        // added and the air ends the line.
        for (Block bkk : event.getBlocks()) {
            realBlocks.addAll(BlocksInFront(AdjustBisected(bkk), event.getDirection(), 15, event.getBlocks(), true, anyShrubs, iCancellation));

            // The pushed blocks are also checked for shrubs, besides the blocks collected ahead of
            // them.
            if (IsBlockAShrub(AdjustBisected(bkk).getLocation())) {
                anyShrubs.setValue(true);
            }
        }

        // When no shrub is involved, the vanilla piston runs unchanged. When one is involved, the
        // vanilla move is always cancelled, and the blocks are moved by hand only if no
        // blacklisted block was met and at most 12 blocks take part. Otherwise the piston simply
        // fails to move anything, so the shrub stays where its registration says.
        if (anyShrubs.getValue()) {
            event.setCancelled(true);

            // realBlocks holds the pushed blocks plus every block collected ahead of them, so the
            // limit counts both. Example: 3 pushed plus 10 ahead gives 13, and no manual move
            // happens.
            if (!iCancellation.getValue()) if (realBlocks.size() <= 12) {
                for (Block bk : realBlocks) {
                    // Each block is shifted one step along the event's direction. All shifts land
                    // in the batch that PistonEffect rebuilds next tick.
                    PistonEffect(AdjustBisected(bk), event.getDirection());
                }
            }
        }
    } }
    /**
     * Same procedure as for extension, applied to the blocks a sticky piston pulls and to the
     * direction the retract event reports. A dragged shrub therefore either moves together with
     * its registration or is not moved at all.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void OnPistonRetract(BlockPistonRetractEvent event) { if (!event.isCancelled()) {

        // Blocks moved by the piston, plus those in front of them
        ArrayList<Block> realBlocks = new ArrayList<>(event.getBlocks());

        // Any shrubs?
        RefSimulator<Boolean> anyShrubs = new RefSimulator<>(false);
        RefSimulator<Boolean> iCancellation = new RefSimulator<>(false);

        for (Block bkk : event.getBlocks()) {
            // The line is scanned from each pulled block along the retract direction, with the
            // same 15-block range and the same stop rules as for extension.
            realBlocks.addAll(BlocksInFront(AdjustBisected(bkk), event.getDirection(), 15, event.getBlocks(), true, anyShrubs, iCancellation));

            if (IsBlockAShrub(AdjustBisected(bkk).getLocation())) {
                anyShrubs.setValue(true);
            }
        }

        if (anyShrubs.getValue()) {
            event.setCancelled(true);

            // The same 12-block limit and blacklist rule as for extension decide whether the
            // manual move happens.
            if (!iCancellation.getValue()) if (realBlocks.size() <= 12) {
                for (Block bk : realBlocks) {
                    PistonEffect(AdjustBisected(bk), event.getDirection());
                }
            }
        }
    } }

    /**
     * Maps destination location to the shrub instance moving there. PistonEffect fills it, and the
     * delayed task consumes and clears it.
     */
    HashMap<Location, MMOItem_Shrub_Instance> moveset = new HashMap<>();
    /**
     * Material of each moved block, keyed by its destination location rather than its source.
     */
    HashMap<Location, Material> materialset = new HashMap<>();
    /**
     * Full block data of each moved block, keyed like materialset, so orientation and state
     * survive the move.
     */
    HashMap<Location, BlockData> blockdataset = new HashMap<>();
    /**
     * Shifts one block a single step along direction. The destination is the origin plus the
     * direction vector plus the block position: block (10,64,5) pushed EAST (1,0,0) goes to
     * (11,64,5). The block's material, data and any shrub are recorded against that destination,
     * and the source block is cleared to air at once. One shared task rebuilds every recorded
     * destination next tick, so blocks moved in one tick cannot overwrite each other's sources
     * mid-move.
     */
    void PistonEffect(Block blockk, BlockFace direction) {
        // Forseeing where they are going to go
        Location tru = new Location(blockk.getWorld(),0D,0D,0D)
                .add(direction.getDirection()).add(blockk.getLocation());

        // Any position at the state of the observed event?
        if (IsBlockAShrub(blockk.getLocation())) {
            // The shrub is removed from its old location in the index right away. Until the task
            // runs, it is reachable only through moveset, so IsBlockAShrub is false at both the
            // old and the new spot. Piston-farmable shrubs are also shaken once per move, with no
            // player and no item.
            MMOItem_Shrub_Instance shrub = GetShrubAt(blockk.getLocation());

            // Soon-to-be new location
            SetShrubAt(shrub.getLocation(), null);
            moveset.put(tru, shrub);

            // Piston-farmable shrubs are shaken when moved
            if (shrub.getParent().isPistonFarmable()) shrub.Shake(null, null);
        }

        // Saving materials and data
        materialset.put(tru, blockk.getType());
        // If two moved blocks target the same destination, the later call overwrites the earlier
        // entry in all three maps.
        blockdataset.put(tru, blockk.getBlockData());

        // Clear it
        blockk.setType(Material.AIR);

        // Assure it is not going to happen twice!
        if (!pistonAffecting) {
            // Only the first call in a tick schedules the rebuild task. Later calls in the same
            // tick just add their entries to the three maps.
            pistonAffecting = true;

            // Move stuff one tick in the future for safety
            new BukkitRunnable() { public void run() {

                // The flag is reset at the start of the run, so the next PistonEffect call
                // schedules a fresh task instead of relying on this one.
                pistonAffecting = false;

                // Every destination gets its material first and then the full saved block data.
                // Setting the data after the type restores the exact state the block had before
                // the move.
                for (Location truLoc : materialset.keySet()) {
                    Block blockk = truLoc.getWorld().getBlockAt(truLoc);

                    // Refilling
                    blockk.setType(materialset.get(truLoc));
                    blockk.setBlockData(blockdataset.get(truLoc));

                    // Persistent Leaves Detection
                    if (OotilityCeption.IsLeaves(blockk.getType())) {
                        // Moved leaves are made persistent, so they do not decay after being
                        // carried away from the logs that kept them alive.
                        Leaves leaves = (Leaves) blockk.getBlockData();
                        leaves.setPersistent(true);

                        blockk.setBlockData(leaves);
                    }

                    // Any shrubs moved here?
                    if (moveset.containsKey(truLoc)) {
                        MMOItem_Shrub_Instance truShrub = moveset.get(truLoc);

                        // Gives the moved shrub its destination location. This runs after the
                        // destination block has been rebuilt, so the shrub's block already exists
                        // when it is repositioned.
                        truShrub.UpdatePosition(truLoc, true);

                        // Still, we must now check whether it should still be destroyed.
                        new BukkitRunnable() { public void run() {

                            // The cluster check waits one more tick, until every shrub in the
                            // batch has been re-registered. A push that packs shrubs closer
                            // together can then remove a shrub that ends up over the limit.
                            ValidateClusterSize(truShrub);
                        }}.runTaskLater(MMOItem_Shrubs.getPlugin(), 1L);
                    }
                }

                // Clearing
                moveset.clear();
                // All three maps are emptied together after the rebuild, so each batch starts
                // empty. Entries are only ever consumed here.
                materialset.clear();
                blockdataset.clear();
            } }.runTaskLater(MMOItem_Shrubs.getPlugin(), 1L);
        }
    }

    /**
     * Materials that stop a manual piston move. BlocksInFront reports them through
     * illegalBlockCancellation, and the piston handlers then cancel without moving anything. While
     * the list is empty, no material blocks a move.
     */
    public static ArrayList<Material> blacklistedBlocks = new ArrayList<>();

    /**
     * Walks steps 1 to range from first along dir and returns, in order, the blocks it passes. It
     * stops before the first air block when cancelOnAir is set, before a blacklisted material when
     * illegalBlockCancellation is non-null, and before any block in blacklist. foundAnyBushes is
     * set true when any returned block is a shrub. It is dereferenced without a null check, so
     * callers must pass a reference object. A null illegalBlockCancellation lets blacklisted
     * materials through like any other block.
     */
    ArrayList<Block> BlocksInFront(Block first, BlockFace dir, int range, List<Block> blacklist, boolean cancelOnAir, RefSimulator<Boolean> foundAnyBushes, RefSimulator<Boolean> illegalBlockCancellation) {
        ArrayList<Block> affected = new ArrayList<>();

        // Every block in front
        for (int i = 1; i <= range; i++) {

            // Each step is measured from first, not chained from the previous block, so step i is
            // always exactly i blocks away.
            Block bkk = GetBlockAt(first.getLocation(), dir, i);

            // Cancel on air?
            if (cancelOnAir) {
                if (OotilityCeption.IsAir(bkk.getType())) return affected;
            }

            // Some special block cancellation?
            if (!OotilityCeption.IsAir(bkk.getType()) && blacklistedBlocks.contains(bkk.getType())) {
                if (illegalBlockCancellation != null) {
                    illegalBlockCancellation.setValue(true);
                    return affected;
                }
            }

            // Stopping at a block that the piston already moves prevents a block from being
            // collected twice. The comparison goes through LocationEquals, which uses world and
            // block coordinates only.
            for (Block blck : blacklist) {
                if (LocationEquals(bkk.getLocation(), blck.getLocation())) {
                    // Stop at blocks already being moved by the piston
                    return affected;
                }
            }

            affected.add(bkk);

            if (IsBlockAShrub(bkk.getLocation())) {
                foundAnyBushes.setValue(true);
            }
        }
        return affected;
    }

    /**
     * Returns the block at relative plus range times the face's direction. Example: relative
     * (0,64,0), face UP, range 3 gives (0,67,0). A new Location is built first and added to, so
     * relative itself is not changed by add.
     */
    Block GetBlockAt(Location relative, BlockFace dir, int range) {
        return relative.getWorld().getBlockAt(new Location(relative.getWorld(),0D, 0D, 0D).add(relative).add(PositivelyScaleVector(dir.getDirection(), range)));
    }

    /**
     * Multiplies each component by sc and returns a new Vector, leaving ver unchanged. Example:
     * (0,1,0) scaled by 3 gives (0,3,0).
     */
    Vector PositivelyScaleVector(Vector ver, double sc) {
        return new Vector(ver.getX() * sc, ver.getY() * sc , ver.getZ() * sc);
    }

    // PISTON EVENT ----------------------------------------------------------------
    // TREE GROW -------------------------------------------------------------------
    @EventHandler(priority = EventPriority.LOWEST)
    public void OnTreeGrow(StructureGrowEvent event) {

        // If supposed to be a shrub...
        if (IsBlockAShrub(event.getLocation())) {
            // The event's location is the sapling's position. A shrub registered there is either a
            // tree shrub, whose growth goes ahead and is then replaced by new shrubs on the tree's
            // leaves, or any other shrub, whose growth is cancelled. Runs at LOWEST priority, so
            // later listeners can still cancel the growth.
            MMOItem_Shrub_Instance shrub = GetShrubAt(event.getLocation());

            // Trees can generate uninteruppted...
            if (shrub.getParent().IsTree()) {
                // One Random serves every leaf pick for this tree.
                Random rand = new Random();

                // First, I gotta know what leaves actually exist
                ArrayList<BlockState> structureLeaves = new ArrayList<>();
                // structureLeaves holds every leaf state in the grown structure. trueLeaves keeps
                // those with at least one face that no other block of the structure covers,
                // meaning the outer leaves of the canopy.
                ArrayList<Block> trueLeaves = new ArrayList<>();

                int totalCount = 0;
                int expectedLeafCount = 0;

                // Getting valid leaves
                for (BlockState bkkS : event.getBlocks()) if (OotilityCeption.IsLeaves(bkkS.getType())) { structureLeaves.add(bkkS); }

                // Only leaves with at least one free side are kept
                for (BlockState sl : structureLeaves) {

                    // All six faces start out free. Each other structure block at Manhattan
                    // distance exactly 1 removes one face, and each offset removes a different
                    // face. Example: leaf at (5,70,5) with structure blocks at (6,70,5) and
                    // (5,71,5). Both offsets sum to 1, two faces go, four remain, and the leaf is
                    // kept. A leaf with all six neighbours in the structure ends with none and is
                    // left out.
                    ArrayList<BlockFace> available = new ArrayList<>();
                    Collections.addAll(available, BlockFace.UP, BlockFace.DOWN, BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST);

                    for (BlockState bkkS : event.getBlocks()) {
                        if (!LocationEquals(bkkS.getLocation(), sl.getLocation())) {

                            // The offset from the leaf to the other block is taken at block
                            // precision. Only offsets whose absolute components add up to 1 are
                            // face neighbours; edge and corner neighbours sum to 2 or 3 and are
                            // ignored.
                            Location relative = bkkS.getLocation().subtract(sl.getLocation());

                            // Sum of values must be exactly one
                            if (1 == Math.abs(relative.getBlockX())
                             + Math.abs(relative.getBlockY())
                             + Math.abs(relative.getBlockZ())) {

                                // Which side?
                                if (relative.getBlockX() == +1) { available.remove(BlockFace.WEST); continue; }
                                if (relative.getBlockX() == -1) { available.remove(BlockFace.EAST); continue; }
                                if (relative.getBlockY() == +1) { available.remove(BlockFace.UP); continue; }
                                if (relative.getBlockY() == -1) { available.remove(BlockFace.DOWN); continue; }
                                if (relative.getBlockZ() == +1) { available.remove(BlockFace.SOUTH); continue; }
                                if (relative.getBlockZ() == -1) { available.remove(BlockFace.NORTH); continue; }
                            }
                        }
                    }

                    // Only leaves with at least one free face can receive a shrub.
                    if (available.size() > 0) trueLeaves.add(sl.getBlock());
                }

                // Number of actual leaves...
                expectedLeafCount = (int) Math.round(Math.floor(trueLeaves.size() * shrub.getParent().getLeavesConcentration()));

                // Pick leaves at random until enough have been chosen
                HashMap<Location, MMOItem_Shrub> shrubberies = new HashMap<>();
                // The target is floor(outer leaves × concentration); Math.round of the floor only
                // turns it into a long. Example: 40 outer leaves at 0.25 gives 10. Each sweep over
                // the leaves picks a leaf when nextInt(100), which ranges 0 to 99, is at most 25,
                // about 26 in 100. Every pick counts toward the target, even when the cluster
                // limit refuses it or the leaf was already picked. The target is checked only
                // between full sweeps, so the count can end above it. A target of 0 runs no sweep
                // at all.
                while (totalCount < expectedLeafCount) { for (Block bkk : trueLeaves) {
                    if (rand.nextInt(100) <= 100d * shrub.getParent().getLeavesConcentration()){

                        totalCount++;

                        // Respect the cluster size limit
                        if (CurrentClusterSize(bkk.getLocation()) + 1 <= MMOItem_Shrubs.maxClusterSize) {

                            // The cluster check counts only shrubs already registered, not those
                            // still pending in this map. Because the map is keyed by location, a
                            // leaf picked twice still yields one shrub.
                            shrubberies.put(bkk.getLocation(), shrub.getParent());
                        }
                    }
                } }

                // Planting is deferred, and the new shrubs take the sapling shrub's owner.
                OnDelayedShrubberyInclude(shrubberies, shrub.getOwner());

                // The sapling's own instance is removed without drops. Its place is taken by the
                // leaf shrubs queued above.
                shrub.Unregister(false);
            }
            else {
                // Non-tree shrubs don't grow into structures
                event.setCancelled(true);
            }
        }
    }
    /**
     * Flag and queue for deferred leaf planting. Every tree that grows before the task runs adds
     * to the same dtsrShrubs queue.
     */
    boolean delayedTreeShrubberingRunning = false;
    HashMap<Location, PlannedShrub> dtsrShrubs = new HashMap<>();
    /**
     * Adds planned shrubs to the queue and, if no task is pending, schedules one 10 ticks later
     * that plants everything queued. By then the tree's blocks exist, so the native material that
     * CreateNewShrubInstanceAt records for each location is the leaf itself.
     */
    void OnDelayedShrubberyInclude(HashMap<Location, MMOItem_Shrub> args, OfflinePlayer underOwner) {
        // Queue the planned shrubs
        for (Location loc : args.keySet()) {
            // A location already in the queue is overwritten by the newest plan.
            dtsrShrubs.put(loc, new PlannedShrub(args.get(loc), underOwner));
        }

        // Assure it is not going to happen twice!
        if (!delayedTreeShrubberingRunning) {
            delayedTreeShrubberingRunning = true;

            // Plant them a few ticks later, once the tree exists
            new BukkitRunnable() { public void run() {

                // The flag is cleared before planting, so a tree growing during or after this run
                // schedules its own task.
                delayedTreeShrubberingRunning = false;

                for (Location loc : dtsrShrubs.keySet()) {
                    PlannedShrub pair = dtsrShrubs.get(loc);

                    // Leaf shrubs are planted without an item origin. CreateNewShrubInstanceAt
                    // applies the cluster limit to each one again.
                    CreateNewShrubInstanceAt(pair.getOwner(), pair.getType(), loc, null, null);
                }

                // The queue is emptied once every entry has been planted.
                dtsrShrubs.clear();
            } }.runTaskLater(MMOItem_Shrubs.getPlugin(), 10L);
        }
    }
    // TREE GROW -------------------------------------------------------------------
    // PHYSICS EVENT ---------------------------------------------------------------
    @EventHandler(priority = EventPriority.LOWEST)
    public void OnPhysics(BlockPhysicsEvent event) {
        // Physics events are filtered by their source block. Only a registered shrub source queues
        // a recheck, and the comparison against the native material is done a tick later rather
        // than inside the event.
        if (IsBlockAShrub(event.getSourceBlock().getLocation())) OnPhysicsDelayedEvaluation(event.getSourceBlock());
    }
    /**
     * Flag and map for the physics recheck. The map goes from shrub id to the block to examine, so
     * several physics events for one shrub in a tick collapse into one check.
     */
    boolean delayedPhysicsEvaluationRunning = false;
    HashMap<Long, Block> pdeShrubIDs = new HashMap<>();
    /**
     * Records, for each shrub id, the block from the first physics event of the tick. If no task
     * is pending, it schedules one for the next tick that breaks every recorded shrub whose block
     * no longer has the shrub's native material.
     */
    void OnPhysicsDelayedEvaluation(Block place) {
        // Called only after IsBlockAShrub succeeded on the same location, so a shrub instance is
        // found here.
        MMOItem_Shrub_Instance shrub = GetShrubAt(place.getLocation());

        // Each shrub is only evaluated once per tick
        if (!pdeShrubIDs.containsKey(shrub.internalID)) {
            pdeShrubIDs.put(shrub.internalID, place);

            // Assure it is not going to happen twice!
            if (!delayedPhysicsEvaluationRunning) {
                delayedPhysicsEvaluationRunning = true;

                // Move stuff one tick in the future for safety
                new BukkitRunnable() {
                    public void run() {
                        // The flag is cleared at the start of the run, so the next physics event
                        // schedules a new task.
                        delayedPhysicsEvaluationRunning = false;

                        for (Long py : pdeShrubIDs.keySet()) {

                            // Break it if the block is no longer its native material
                            MMOItem_Shrub_Instance shrubbery = shrubInstanceLink.get(py);
                            // An id whose instance was unregistered during the tick is no longer
                            // in shrubInstanceLink and is skipped.
                            if (shrubbery != null) {
                                Block tBlock = pdeShrubIDs.get(py);

                                // A block whose type differs from the native material means the
                                // shrub's block was replaced or destroyed. A null native material
                                // never equals a block type, so such a shrub is broken on its
                                // first recheck.
                                if (shrubbery.nativeMat != tBlock.getType()) {

                                    MMOItem_Shrub_Instance shrub = GetShrubAt(tBlock.getLocation());
                                    // The shrub is broken as if by the world: no player, no item,
                                    // drops included.
                                    BreakShrub(shrub, null, null, true);
                                }
                            }
                        }
                        // The map is emptied after the run, so the next tick starts collecting
                        // afresh.
                        pdeShrubIDs.clear();
                    }
                }.runTaskLater(MMOItem_Shrubs.getPlugin(), 1L);
            }
        }
    }
    // PHYSICS EVENT ---------------------------------------------------------------
    // BLOCK BREAK EVENT ------------------------------------------------------------
    @EventHandler(priority = EventPriority.MONITOR)
    public void OnBlockBreak(BlockBreakEvent event) {
        // If cancelled, that's all out
        if (!event.isCancelled()) {

            // Runs at MONITOR priority, after every other listener. A break that is still not
            // cancelled here is final, so the shrub is dealt with as well.
            Block truBlock = AdjustBisected(event.getBlock());
        if (IsBlockAShrub(truBlock.getLocation())) {
                // Shrubs that have a Vault cost are not shaken on break. Other shrubs are shaken
                // for the breaking player with the main-hand item.
                MMOItem_Shrub_Instance shrub = GetShrubAt(truBlock.getLocation());

                // Some shrubs are meant to have prices payed for damaging them, and not shake
                if (!shrub.getParent().HasVaultCost()) shrub.Shake(event.getPlayer(), event.getPlayer().getInventory().getItemInMainHand());

                // Unregistered with drops only when the event still drops items and the player is
                // not in creative. Vanilla drops are then switched off, because the shrub has
                // already handled its own drops.
                shrub.Unregister(event.isDropItems() && event.getPlayer().getGameMode() != GameMode.CREATIVE);

                // Drops were already handled by the shrub
                if (event.isDropItems()) event.setDropItems(false);
            }
        }
    }
    // BLOCK BREAK EVENT ------------------------------------------------------------
    // LIQUID FLOW EVENT ------------------------------------------------------------
    @EventHandler(priority = EventPriority.MONITOR)
    public void OnLiquidFlow(BlockFromToEvent event) {
        // If cancelled, that's all out
        if (!event.isCancelled()) {

            // For this event, getBlock is the liquid's source and the relative block along getFace
            // is where it flows. A flow into a shrub's block, or into the top half of a tall
            // shrub, breaks that shrub with drops.
            Block truBlock = AdjustBisected(event.getBlock().getRelative(event.getFace()));

            if (IsBlockAShrub(truBlock.getLocation())) {

                MMOItem_Shrub_Instance shrub = GetShrubAt(truBlock.getLocation());
                BreakShrub(shrub, null, null, true);
            }
        }
    }
    // LIQUID FLOW EVENT ------------------------------------------------------------
    public Block AdjustBisected(Block source) {
        // Maps the top half of any bisected block to the block below it. Other blocks, including
        // bottom halves, are returned as they are. Example: a tall shrub at y=64/65; a call with
        // y=65 returns y=64.
        if (source.getBlockData() instanceof Bisected)
            if (((Bisected)source.getBlockData()).getHalf() == Bisected.Half.TOP) {
                return source.getRelative(BlockFace.DOWN);
            }
        return source;
    }
    /**
     * True only for the bottom half of a bisected block. Any block that is not bisected gives
     * false.
     */
    public boolean IsBottomHalfOfBisected(Block source) {
        if (source.getBlockData() instanceof Bisected)
                return ((Bisected)source.getBlockData()).getHalf() == Bisected.Half.BOTTOM;
        return false;
    }
    // PLAYER INTERACT EVENT --------------------------------------------------------
    public static boolean ShrubProtectedAgainst(Player player, Location where) {
        // A null player or a null place is reported as unprotected. Towny is consulted first when
        // it is present, and its answer is returned without asking GriefPrevention. Towny is asked
        // about OAK_LEAVES as the material in question.
        if (player == null) return false;
        if (where == null) return false;

        // Grief prevention?
        if (Belvafen_Ootilities_Plugin.foundTowny) return GooPTowny.IsProtectedAgainst(where, player, Material.OAK_LEAVES);
        if (Belvafen_Ootilities_Plugin.foundGriefPrevention) return GooPGriefPrevention.IsProtectedAgainst(where, player);
        return false;
    }
    /**
     * The block directly below source. OnBlockPlace uses it to test for the bottom half of a tall
     * shrub.
     */
    public Block GetBlockUnder(Block source) {
        return source.getRelative(BlockFace.DOWN);
    }
    /**
     * Runs at HIGH priority, after OnSeedsPlant at LOWEST for the same event. A non-sneaking right
     * click on a shrub either fertilises it with bone meal or shakes it, and both cancel the event
     * so the vanilla interaction does not happen. Sneaking players get the normal block
     * interaction.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void OnPlayerInteract(PlayerInteractEvent event) {
        // If cancelled, that's all out
        if (!event.isCancelled()) {
            // They must have clicked a block
            if (event.getAction() == Action.RIGHT_CLICK_BLOCK) {
                // It must exist
                if (event.getClickedBlock() != null) {
                    // It musn't be air.
                    if (!OotilityCeption.IsAir(event.getClickedBlock().getType())) {

                        // Clicking the top half of a tall shrub resolves to the bottom half, where
                        // the shrub is registered.
                        Block truBlock = AdjustBisected(event.getClickedBlock());

                        // Check that it is a shrub
                        if (IsBlockAShrub(truBlock.getLocation())) {

                            // Sneaking players interact with the block normally
                            if (!event.getPlayer().isSneaking()) {

                                // Attempt shake...
                                MMOItem_Shrub_Instance shrbb = GetShrubAt(truBlock.getLocation());

                                // Tree shrubs that are still saplings are left alone
                                if (shrbb.getParent().IsTree() && IsSappling(truBlock.getType())) {
                                    // A tree shrub that is still a sapling returns without
                                    // cancelling, so the sapling's normal interactions still
                                    // apply.
                                    return;
                                }

                                // Fertilizer check...
                                boolean fert = false;
                                // Fertiliser applies only to templates whose fertilizerEfficiency
                                // is below 1; the default is 0.85. The held item must be non-air
                                // and match the bone meal test string. A shrub already at or above
                                // its maximum capacity is not fertilised and falls through to a
                                // shake. One bone meal is used up whatever the game mode,
                                // Fertilize runs the growth step, and the particles are shown only
                                // to the clicking player.
                                if (shrbb.getParent().fertilizerEfficiency < 1) { if (!OotilityCeption.IsAirNullAllowed(event.getItem())) { if (OotilityCeption.MatchesItemNBTtestString(event.getItem(), "v", "bone_meal", "0", null)) {

                                    // If already fully grown, it doesnt work
                                    if (shrbb.getCurrentCount() < shrbb.getParent().getMaxCapacity()) {

                                        // Ok it IS bone meal, take it away
                                        event.getItem().setAmount(event.getItem().getAmount() - 1);

                                        // Growth Process
                                        shrbb.Fertilize();

                                        // Animation
                                        event.getPlayer().spawnParticle(Particle.VILLAGER_HAPPY, shrbb.getLocation().getBlockX() + 0.5D, shrbb.getLocation().getBlockY() + 0.5D, shrbb.getLocation().getBlockZ() + 0.5D, 3, 0.5D, 0.5D, 0.5D);

                                        fert = true; event.setCancelled(true);
                                    }
                                } } }

                                // Anything other than an accepted bone meal use turns into a shake
                                // with the held item. The event is cancelled, so the block's
                                // vanilla interaction does not also run.
                                if (!fert) {
                                    // Ok it isnt fertilizer, maybe they want to shake
                                    shrbb.Shake(event.getPlayer(), event.getItem());
                                    event.setCancelled(true);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Runs at LOWEST priority, before OnPlayerInteract. A right click on a block that is not
     * already a shrub, while holding a seed-type shrub MMOItem whose mask accepts the clicked
     * material, turns the clicked block itself into a new shrub. The new shrub is owned by the
     * player and records no item origin.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void OnSeedsPlant(PlayerInteractEvent event) {
        // If cancelled, that's all out
        if (!event.isCancelled()) {
            // They must have clicked a block
            if (event.getAction() == Action.RIGHT_CLICK_BLOCK) {
                // It must exist
                if (event.getClickedBlock() != null) {
                    // It musn't be air.
                    if (!OotilityCeption.IsAir(event.getClickedBlock().getType())) {

                        // The clicked block is adjusted for bisected halves before the shrub check
                        // and the planting.
                        Block truBlock = AdjustBisected(event.getClickedBlock());

                        // Check that it ISNT a shrub already
                        if (!IsBlockAShrub(truBlock.getLocation())) {
                            // Ok cool, what is in the player's hand?
                            if (GooPMMOItems.IsMMOItem(event.getItem())) {

                                // Yes, it is an MMOItem.
                                NBTItem tNBT = NBTItem.get(event.getItem());

                                // Shrub type?
                                String shrubname = GooPMMOItems.GetStringStatValue(tNBT, MMOItem_Shrubs.SHRUB_TYPE, event.getPlayer(), false);

                                // Items without the stat, and names of unloaded types, leave the
                                // click untouched.
                                if (shrubname != null) {
                                    // Shrub specified!
                                    if (IsShrubLoaded(shrubname)) {
                                        MMOItem_Shrub shrub = GetShrub(shrubname);

                                        if (shrub.IsSeeds()) {
                                            // The seed mask is tested against the clicked block's
                                            // material. A mismatch quietly does nothing.
                                            if (shrub.mask.AppliesTo(truBlock.getType())) {
                                                // They are indeed seeds ok we are planting them

                                                // Respect the cluster size limit
                                                int currentCSize = CurrentClusterSize(truBlock.getLocation());
                                                // The limit is checked before planting. Example:
                                                // maximum 5 with 5 shrubs already in the box gives 5
                                                // + 1 = 6 > 5, so nothing is planted, no item is
                                                // used and nothing is logged.
                                                if (currentCSize + 1 <= MMOItem_Shrubs.maxClusterSize) {
                                                    CreateNewShrubInstanceAt(event.getPlayer(), shrub, truBlock.getLocation(), null, null);

                                                    event.getPlayer().spawnParticle(Particle.VILLAGER_HAPPY, truBlock.getLocation().getBlockX() + 0.5D, truBlock.getLocation().getBlockY() + 0.5D, truBlock.getLocation().getBlockZ() + 0.5D, 3, 0.5D, 0.5D, 0.5D);
                                                    // One item is used up only outside creative, and
                                                    // only when the MMOItems use handler for this item
                                                    // is a Consumable.
                                                    if (event.getPlayer().getGameMode() != GameMode.CREATIVE) {
                                                        if (UseItem.getItem(event.getPlayer(), tNBT, GooPMMOItems.GetMMOItemType(tNBT)) instanceof Consumable) event.getItem().setAmount(event.getItem().getAmount() - 1);
                                                    }
                                                }

                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    // PLAYER INTERACT EVENT --------------------------------------------------------

    // Same world and same block coordinates
    public static boolean LocationEquals(Location l1, Location l2) {
        // Compares world by reference and integer block coordinates only. Example: (10.2, 64.0,
        // 5.9) and (10.8, 64.5, 5.1) in the same world are equal.
        return l1.getWorld() == l2.getWorld()
                && l1.getBlockX() == l2.getBlockX()
                && l1.getBlockY() == l2.getBlockY()
                && l1.getBlockZ() == l2.getBlockZ();
    }

    /**
     * Returns false at once when no world is indexed. Otherwise it makes sure the world has a map,
     * which is a side effect, and then walks major chunk, minor chunk and exact Location. A
     * missing level at any depth means false.
     */
    public static boolean IsBlockAShrub(Location place) {
        if (worldShrubInstances.size() > 0) {

            if (!worldShrubInstances.containsKey(place.getWorld())) worldShrubInstances.put(place.getWorld(), new HashMap<>());
            HashMap<MajorShrubChunk, HashMap<ShrubChunk, HashMap<Location, MMOItem_Shrub_Instance>>> wShrubs = worldShrubInstances.get(place.getWorld());

            // Which Major chunk is the observed block at?
            MajorShrubChunk obsMajorChunk = MajorShrubChunk.GetFrom(place);

            // Well do we even have shrubs there?
            if (wShrubs.containsKey(obsMajorChunk)) {
                HashMap<ShrubChunk, HashMap<Location, MMOItem_Shrub_Instance>> cShrubs = wShrubs.get(obsMajorChunk);

                // So we are on the correct world and Major chunk. Now the Minor Location
                // Which Minor chunk is the observed block at?
                ShrubChunk obsMinorChunk = ShrubChunk.GetFrom(place);

                // Well do we even have shrubs there?
                if (cShrubs.containsKey(obsMinorChunk)) {
                    HashMap<Location, MMOItem_Shrub_Instance> lShrubs = cShrubs.get(obsMinorChunk);

                    return lShrubs.containsKey(place);
                } else return false;
            } else return false;
        } else return false;
    }
    /**
     * Same walk as IsBlockAShrub, but returns the instance, or null wherever IsBlockAShrub would
     * return false. Most callers here check IsBlockAShrub first.
     */
    public static MMOItem_Shrub_Instance GetShrubAt(Location loc) {
        if (worldShrubInstances.size() > 0) {

            if (!worldShrubInstances.containsKey(loc.getWorld())) worldShrubInstances.put(loc.getWorld(), new HashMap<>());
            HashMap<MajorShrubChunk, HashMap<ShrubChunk, HashMap<Location, MMOItem_Shrub_Instance>>> wShrubs = worldShrubInstances.get(loc.getWorld());

            // Which Major chunk is the observed block at?
            MajorShrubChunk obsMajorChunk = MajorShrubChunk.GetFrom(loc);

            // Well do we even have shrubs there?
            if (wShrubs.containsKey(obsMajorChunk)) {
                HashMap<ShrubChunk, HashMap<Location, MMOItem_Shrub_Instance>> cShrubs = wShrubs.get(obsMajorChunk);

                // So we are on the correct world and Major chunk. Now the Minor Location
                // Which Minor chunk is the observed block at?
                ShrubChunk obsMinorChunk = ShrubChunk.GetFrom(loc);

                // Well do we even have shrubs there?
                if (cShrubs.containsKey(obsMinorChunk)) {
                    HashMap<Location, MMOItem_Shrub_Instance> lShrubs = cShrubs.get(obsMinorChunk);

                    return lShrubs.get(loc);
                } else return null;
            } else return null;
        } else return null;
    }
    /**
     * Shakes the shrub as the given player with the given item, either of which may be null, and
     * then unregisters it, with drops when withDrops is set.
     */
    void BreakShrub(MMOItem_Shrub_Instance shrub, Player as, ItemStack with, boolean withDrops) {
        shrub.Shake(as, with);

        shrub.Unregister(withDrops);
    }
    /**
     * Creates missing world, major and minor levels, then stores the shrub at loc, replacing any
     * entry already there. A null shrub removes only the innermost entry and leaves the possibly
     * empty outer maps in place.
     */
    public static void SetShrubAt(Location loc, MMOItem_Shrub_Instance shrub) {
        // Does this world actually exist?
        if (!worldShrubInstances.containsKey(loc.getWorld())) worldShrubInstances.put(loc.getWorld(), new HashMap<>());
        HashMap<MajorShrubChunk, HashMap<ShrubChunk, HashMap<Location, MMOItem_Shrub_Instance>>> wShrubs = worldShrubInstances.get(loc.getWorld());

        // Which Major chunk is the observed block at?
        MajorShrubChunk obsMajorChunk = MajorShrubChunk.GetFrom(loc);

        // Well do we even have shrubs there?
        if (!wShrubs.containsKey(obsMajorChunk)) wShrubs.put(obsMajorChunk, new HashMap<>());
        HashMap<ShrubChunk, HashMap<Location, MMOItem_Shrub_Instance>> cShrubs = wShrubs.get(obsMajorChunk);


        // Which Minor chunk is the observed block at?
        ShrubChunk obsMinorChunk = ShrubChunk.GetFrom(loc);

        // Well do we even have shrubs there?
        if (!cShrubs.containsKey(obsMinorChunk)) cShrubs.put(obsMinorChunk, new HashMap<>());
        HashMap<Location, MMOItem_Shrub_Instance> lShrubs = cShrubs.get(obsMinorChunk);

        // Well then, do we set or remove it?
        if (shrub != null) lShrubs.put(loc, shrub);
        else lShrubs.remove(loc);
    }

    // Reloads file storage, and all cached shrubs. Does not regenerate shrubs
    public static void ReloadShrubs(OotilityCeption oots, boolean reloadInstances) {
        // Keep the existing instances when they are not being reloaded
        HashMap<String, ArrayList<MMOItem_Shrub_Instance>> knownShrubInstances = null;
        // When instances are not reloaded, each old template's instance list is kept by template
        // name and the template is marked for oblivion. The new template of the same name gets
        // that list back at the end. Lists whose name no longer loads are dropped. When instances
        // are reloaded, every index is rebuilt from the per-world files instead.
        if (!reloadInstances) {
            knownShrubInstances = new HashMap<String, ArrayList<MMOItem_Shrub_Instance>>();
            for (MMOItem_Shrub shrb : loadedShrubTemplates) { knownShrubInstances.put(shrb.getName(), shrb.instances); shrb.MarkForOblivion(); }
        }

        // Clear loaded types
        loadedShrubTemplates = new ArrayList<MMOItem_Shrub>();
        // The template maps are replaced with new objects, so a type removed from the config is
        // not found by name after the reload.
        loadedShrubLink = new HashMap<String, MMOItem_Shrub>();
        loadedShrubStorages = new HashMap<String, FileConfigPair>();

        // Blessing
        blessing = null;

        // Names already handled. A name seen again is logged, and only its first occurrence is
        // kept.
        ArrayList<String> usedNames = new ArrayList<>();

        // Start loading shrubs!!!
        if (MMOItem_Shrubs.theMain.shrubTypes != null) { YamlConfiguration csConfig = MMOItem_Shrubs.theMain.shrubTypes.getStorage();

            // Each top-level key of the shrub-type config is one template. Its settings are read
            // below as '<name>.<Setting>' paths.
            for (Map.Entry<String, Object> val : csConfig.getValues(false).entrySet()) {

            String tName = val.getKey();

            // Duplicate names are ignored
            if (usedNames.contains(tName)) {
                oots.ECPLog("MMOItem Shrubs", "Multiple Shrub Types have the same name \u00a73" + tName + "\u00a77. \u00a7cIgnoring them all except the first one.");
            }

            else {
                usedNames.add(tName);

                // What MMOItem does it produce?
                String mmoi_type = null;
                String mmoi_id = null;

                // Generation based
                Double genTime = null;
                Integer genChance = null;

                if (csConfig.contains(tName + ".Produced_MMOItem_Type")) mmoi_type = csConfig.getString(tName + ".Produced_MMOItem_Type");
                if (csConfig.contains(tName + ".Produced_MMOItem_ID")) mmoi_id = csConfig.getString(tName + ".Produced_MMOItem_ID");
                // Minimum_Generation_Time accepts any number, while Generation_Chance must be
                // stored as an integer. Example: a Generation_Chance of 12.5 leaves genChance null
                // and fails the whole type.
                if (csConfig.get(tName + ".Minimum_Generation_Time") instanceof Number) genTime = csConfig.getDouble(tName + ".Minimum_Generation_Time");
                if (csConfig.isInt(tName + ".Generation_Chance")) genChance = csConfig.getInt(tName + ".Generation_Chance");

                // Additional condition stuff
                List<String> rawConditions = null;
                Boolean genTimeCond = null;
                String alternate = null;

                String asSeeds = null;
                Double feff = null;
                Double asTree = null;
                Double autoDropChance = null;

                if (csConfig.contains(tName + ".Require_Constant_Conditions")) genTimeCond = csConfig.getBoolean(tName + ".Require_Constant_Conditions");
                if (csConfig.contains(tName + ".Alternate_Type")) alternate = csConfig.getString(tName + ".Alternate_Type");
                if (csConfig.contains(tName + ".Conditions")) rawConditions = csConfig.getStringList(tName + ".Conditions");
                String cmdShrub = null;
                List<String> cmdsShrub = null;
                // CommandOnShake may be one string or a list. For a single string, getStringList
                // returns an empty list, so only cmdShrub carries it. For a list, cmdShrub stays
                // null and the list is used.
                if (csConfig.contains(tName + ".CommandOnShake")) { if (!csConfig.isList(tName + ".CommandOnShake")) cmdShrub = csConfig.getString(tName + ".CommandOnShake"); cmdsShrub = csConfig.getStringList(tName + ".CommandOnShake"); }
                List<String> harvestableFiltersRaw = null;
                if (csConfig.contains(tName + ".HarvestWith")) harvestableFiltersRaw = csConfig.getStringList(tName + ".HarvestWith");

                // Maximum Resources
                Integer maxRes = null;

                // Storage Capacity
                Integer maxCap = null;

                // Simultaneous generation capacity
                Integer simulGen = null;

                // Interactions
                Boolean pistonFarmable = null;

                // QoL
                Boolean glow = null;
                Boolean regenerateProduce = null;
                Boolean harvestReset = null;

                // Shrub Recover when destroyed
                double recover = 0D;

                // Additional condition stuff
                if (csConfig.contains(tName + ".Maximum_Cummulative_Generation")) maxRes = csConfig.getInt(tName + ".Maximum_Cummulative_Generation");
                if (csConfig.contains(tName + ".Storage_Capacity")) maxCap = csConfig.getInt(tName + ".Storage_Capacity");
                // RecoverWhenBroken defaults to 0 when it is missing, and also when it is present
                // but not a number.
                if (csConfig.contains(tName + ".RecoverWhenBroken")) recover = csConfig.getDouble(tName + ".RecoverWhenBroken", 0D);
                if (csConfig.contains(tName + ".Simultaneous_Generations")) simulGen = csConfig.getInt(tName + ".Simultaneous_Generations");
                if (csConfig.contains(tName + ".Piston_Farmable")) pistonFarmable = csConfig.getBoolean(tName + ".Piston_Farmable");
                if (csConfig.contains(tName + ".Glow")) glow = csConfig.getBoolean(tName + ".Glow");
                if (csConfig.contains(tName + ".RandomizeProduce")) regenerateProduce = csConfig.getBoolean(tName + ".RandomizeProduce");
                if (csConfig.contains(tName + ".HarvestResetCooldown")) harvestReset = csConfig.getBoolean(tName + ".HarvestResetCooldown");
                if (csConfig.contains(tName + ".FertilizerEfficiency")) feff = csConfig.getDouble(tName + ".FertilizerEfficiency");
                if (csConfig.contains(tName + ".TreeLeafDensity")) asTree = csConfig.getDouble(tName + ".TreeLeafDensity");
                if (csConfig.contains(tName + ".RipeDropChance")) autoDropChance = csConfig.getDouble(tName + ".RipeDropChance");

                if (csConfig.contains(tName + ".SeedPacket")) asSeeds = csConfig.getString(tName + ".SeedPacket");

                // Vault stuff
                Double vaultCost = null;
                Double vaultRevenue = null;
                // Vault cost and revenue are read only when Vault was found. Otherwise both stay
                // null and later default to 0, even if the config sets them.
                if (Belvafen_Ootilities_Plugin.foundVault) {
                    if (csConfig.contains(tName + ".VaultCost")) vaultCost = csConfig.getDouble(tName + ".VaultCost");
                    if (csConfig.contains(tName + ".VaultRevenue")) vaultRevenue = csConfig.getDouble(tName + ".VaultRevenue");
                }

                // We start with the assumption that everything is correct
                boolean failure = false;

                // Both produced MMOItem values must be specified
                if (mmoi_type == null || mmoi_id == null) {
                    // Errors set failure but loading carries on, so every problem of a type is
                    // logged in one pass before the type is skipped.
                    failure = true;
                    if (!Belvafen_Ootilities_Plugin.blockImportantErrorFeedback) oots.ECPLog("MMOItem Shrubs", "Error when loading Shrub Type \u00a73" + tName + "\u00a77: Produced MMOItem values \u00a7eProduced_MMOItem_Type\u00a77 and/or \u00a7eProduced_MMOItem_ID\u00a77 are invalid.");
                }

                // Harvestable with filters?
                ArrayList<String> harvestableFilters = null;
                String harvestDname = null;
                // Once HarvestWith is present, the filter list is non-null even if every entry
                // turns out invalid, so an empty list is still handed to SetShookableFilters.
                if (harvestableFiltersRaw != null) {
                    harvestableFilters = new ArrayList<String>();

                    for (String rawFilter : harvestableFiltersRaw) {
                        String[] args = rawFilter.split(" ");

                        if (args.length >= 2) {

                            // A 'display' entry sets the display name to every later token joined
                            // by single spaces. substring(1) drops the leading space. Example:
                            // 'display Golden Shears' gives 'Golden Shears'.
                            if (args[0].toLowerCase().equals("display")) {
                                // Everything after "display" is the display name
                                StringBuilder compound = new StringBuilder();
                                for (int i = 1; i < args.length; i++) {
                                    compound.append(" ").append(args[i]);
                                }
                                harvestDname = compound.toString().substring(1);
                            }

                            else {
                                // Any other entry must have exactly three tokens, which are
                                // checked as an item test. A valid entry is stored as the raw
                                // string, and an invalid one is logged as a warning without
                                // failing the type.
                                if (args.length == 3) {
                                    RefSimulator<String> logAddition = new RefSimulator<String>("");
                                    if (!OotilityCeption.IsInvalidItemNBTtestString(args[0], args[1], args[2], logAddition))
                                        harvestableFilters.add(rawFilter);
                                    else {
                                        if (!Belvafen_Ootilities_Plugin.blockImportantErrorFeedback)
                                            if (logAddition.getValue() != null) {
                                                oots.ECPLog("MMOItem Shrubs", "Warning issued when loading Shrub Type \u00a73" + tName + "\u00a77: " + logAddition.getValue());
                                            }
                                    }
                                }

                                else
                                    if (!Belvafen_Ootilities_Plugin.blockImportantErrorFeedback)
                                        oots.ECPLog("MMOItem Shrubs", "Warning issued when loading Shrub Type \u00a73" + tName + "\u00a77: Invalid " +
                                                "Harvestable Item Filter \u00a7e" + rawFilter);
                            }
                        }
                        else
                            if (!Belvafen_Ootilities_Plugin.blockImportantErrorFeedback) oots.ECPLog("MMOItem Shrubs", "Warning issued when loading Shrub Type \u00a73" + tName + "\u00a77: Invalid " +
                                    "Harvestable Item Filter \u00a7e" + rawFilter);
                    }
                }

                // Are those the numbers?
                if (genTime == null) {
                    failure = true;
                    if (!Belvafen_Ootilities_Plugin.blockImportantErrorFeedback) oots.ECPLog("MMOItem Shrubs", "Error when loading Shrub Type \u00a73" + tName + "\u00a77: Value of \u00a7eMinimum_Generation_Time\u00a77 is not a number.");
                }
                if (genChance == null) {
                    failure = true;
                    if (!Belvafen_Ootilities_Plugin.blockImportantErrorFeedback) oots.ECPLog("MMOItem Shrubs", "Error when loading Shrub Type \u00a73" + tName + "\u00a77: Value of \u00a7eGeneration_Chance\u00a77 is not an integer number.");
                }

                // Alright what about the conditions now
                ArrayList<MMOItem_Shrub_Conditions> csConditions = new ArrayList<MMOItem_Shrub_Conditions>();
                // Conditions are parsed by enum name, ignoring case. After any failure, including
                // failures from earlier settings, no further conditions are added, but the type is
                // not built then anyway.
                if (rawConditions != null) if (rawConditions.size() > 0) {
                    for (String srcTrigger : rawConditions) {

                        MMOItem_Shrub_Conditions csTrig = null;
                        try { csTrig = MMOItem_Shrub_Conditions.valueOf(srcTrigger.toUpperCase()); }
                        catch (IllegalArgumentException ex) {
                            failure = true;
                            if (!Belvafen_Ootilities_Plugin.blockImportantErrorFeedback) oots.ECPLog("MMOItem Shrubs", "Error when loading Shrub Type \u00a73" + tName + "\u00a77: Condition \u00a7c" + srcTrigger + "\u00a77 doesnt exist.");
                        }

                        if (!failure) csConditions.add(csTrig);
                    }
                }

                // An unknown display type falls back to DEFAULT with a log message, and unlike the
                // errors above it does not fail the type.
                AlternativeTypes shType = AlternativeTypes.DEFAULT;
                if (alternate != null) {
                    try { shType = AlternativeTypes.valueOf(alternate.toUpperCase()); }
                    catch (IllegalArgumentException ex) {
                        shType = AlternativeTypes.DEFAULT;

                        if (!Belvafen_Ootilities_Plugin.blockImportantErrorFeedback) oots.ECPLog("MMOItem Shrubs", "Error when loading Shrub Type \u00a73" + tName + "\u00a77: Display type \u00a7c" + alternate + "\u00a77 doesnt exist. \u00a78Using DEFAULT type.");
                    }
                }

                // Commands on shake?
                ArrayList<String> commandsOnShake = new ArrayList<String>();
                if (cmdShrub != null) commandsOnShake.add(cmdShrub);
                if (cmdsShrub != null) for (String shrubCmd : cmdsShrub) commandsOnShake.add(shrubCmd);

                // Optional settings take their defaults here: storage capacity 1, one simultaneous
                // generation, piston-farmable on, glow off, fertiliser efficiency 0.85, no produce
                // randomising, Vault values 0, ripe-drop chance 0, and harvest resetting the
                // cooldown.
                if (!failure) {

                    // Now if they arent specified, set to default values
                    if (genTimeCond == null) genTimeCond = false;
                    if (maxCap == null) maxCap = 1;
                    if (simulGen == null) simulGen = 1;
                    if (pistonFarmable == null) pistonFarmable = true;
                    if (glow == null) glow = false;
                    // A negative Maximum_Cummulative_Generation is handled the same as a missing
                    // one, giving null.
                    if (maxRes != null) if (maxRes < 0) maxRes = null;
                    if (feff == null) feff = 0.85D;
                    if (regenerateProduce == null) regenerateProduce = false;
                    if (vaultCost == null) vaultCost = 0D;
                    if (vaultRevenue == null) vaultRevenue = 0D;
                    if (autoDropChance == null) autoDropChance = 0D;
                    if (harvestReset == null) harvestReset = true;


                    // And that should be it
                    MMOItem_Shrub csShrub = new MMOItem_Shrub(tName, mmoi_type, mmoi_id, genTime, genChance, genTimeCond, csConditions, maxRes, maxCap, shType, simulGen, pistonFarmable, glow);
                    csShrub.SetAsShrub();
                    // An unknown seed mask name is logged, and the template is kept as a non-seed
                    // shrub.
                    if (asSeeds != null) { if (SeedsMask.GetMask(asSeeds) != null) csShrub.SetAsSeeds(SeedsMask.GetMask(asSeeds)); else MMOItem_Shrubs.theOots.ECPLog("MMOItem Shrubs", "Failed to find Seed Mask of name \u00a7e" + asSeeds + "\u00a77 and thus it was ignored when applying to \u00a73" + csShrub.getName()); }
                    if (harvestableFilters != null) csShrub.SetShookableFilters(harvestDname, harvestableFilters);
                    for (String cmd : commandsOnShake) csShrub.AddCommandOnShake(cmd);
                    if (asTree != null) csShrub.SetAsTree(asTree);
                    csShrub.SetForceRegeneration(regenerateProduce);
                    csShrub.SetRecovery(recover);
                    csShrub.SetVaultConstants(vaultCost, vaultRevenue);
                    csShrub.SetAutodropChance(autoDropChance);
                    csShrub.SetFertilizerEfficiency(feff);
                    csShrub.SetHarvestReset(harvestReset);
                    // The template becomes findable by name here, and its storage is the shared
                    // shrubTypes file.
                    loadedShrubTemplates.add(csShrub); loadedShrubLink.put(tName, csShrub); loadedShrubStorages.put(tName, MMOItem_Shrubs.theMain.shrubTypes);

                    // THE BLESSING
                    if (tName.equals("SupremeMangoShrub")) blessing = csShrub;
                }
            }
        } }

        // Reload instances
        if (reloadInstances) {
            // Instance indexes are replaced with empty maps before the per-world files are read
            // back.
            shrubInstanceLink = new HashMap<Long, MMOItem_Shrub_Instance>();
            worldShrubInstances = new HashMap<World, HashMap<MajorShrubChunk, HashMap<ShrubChunk, HashMap<Location, MMOItem_Shrub_Instance>>>>();
            instanceShrubStorages = new HashMap<Long, FileConfigPair>();

            // Each per-world file is read separately, and the pair is remembered for every
            // instance loaded from it.
            for (FileConfigPair csPair : MMOItem_Shrubs.theMain.perWorldShrubLocations) {

                // Check each generated entry
                YamlConfiguration csConfig = csPair.getStorage();

                // Missing shrub types are only reported once per file
                ArrayList<String> missingBushes = new ArrayList<>();

                for(Map.Entry<String, Object> val : csConfig.getValues(false).entrySet()) {

                    String tBushIDraw = val.getKey();
                    // Keys have the form Shrub_<id>, as SaveShrubInstance writes them;
                    // substring(6) removes 'Shrub_'. Example: 'Shrub_42' gives 42. A key of any
                    // other form makes parseLong throw.
                    Long tBushID = Long.parseLong(tBushIDraw.substring(6));

                    String mmoi_type = null;
                    String mmoi_id = null;

                    String ownerUUIDraw = null;

                    String parentBushName = null;
                    String rawLocation = null;
                    String rawNativeMat = null;

                    String lastGenDate = null;
                    String lastCondDate = null;

                    String dispUUID = null;

                    Integer totalRes = null;
                    Integer currCount = null;

                    // What MMOItem does it produce?
                    if (csConfig.contains(tBushIDraw + ".MIO_Type")) mmoi_type = csConfig.getString(tBushIDraw + ".MIO_Type");
                    if (csConfig.contains(tBushIDraw + ".MIO_ID")) mmoi_id = csConfig.getString(tBushIDraw + ".MIO_ID");

                    // Who owns it?
                    if (csConfig.contains(tBushIDraw + ".OwnerUUID")) ownerUUIDraw = csConfig.getString(tBushIDraw + ".OwnerUUID");

                    if (csConfig.contains(tBushIDraw + ".Parent")) parentBushName = csConfig.getString(tBushIDraw + ".Parent");
                    if (csConfig.contains(tBushIDraw + ".Location")) rawLocation = csConfig.getString(tBushIDraw + ".Location");
                    if (csConfig.contains(tBushIDraw + ".NativeMat")) rawNativeMat = csConfig.getString(tBushIDraw + ".NativeMat");

                    if (csConfig.contains(tBushIDraw + ".LastGeneration")) lastGenDate = csConfig.getString(tBushIDraw + ".LastGeneration");
                    if (csConfig.contains(tBushIDraw + ".LastConditionFail")) lastCondDate = csConfig.getString(tBushIDraw + ".LastConditionFail");

                    if (csConfig.contains(tBushIDraw + ".DisplayUUID")) dispUUID = csConfig.getString(tBushIDraw + ".DisplayUUID");

                    if (csConfig.contains(tBushIDraw + ".TotalCount")) totalRes = csConfig.getInt(tBushIDraw + ".TotalCount");
                    if (csConfig.contains(tBushIDraw + ".CurrentCount")) currCount = csConfig.getInt(tBushIDraw + ".CurrentCount");

                    // We start with the assumption that everything is correct
                    boolean failure = false;

                    // Owner UUID
                    UUID ownerUUID = null;
                    if (ownerUUIDraw != null) {
                        // Only lowercase UUIDs of versions 1 to 5 with an 8, 9, a or b variant
                        // digit are accepted. Anything else leaves the shrub without an owner but
                        // does not fail it.
                        if (ownerUUIDraw.matches("[0-9a-f]{8}-[0-9a-f]{4}-[1-5][0-9a-f]{3}-[89ab][0-9a-f]{3}-[0-9a-f]{12}")) {
                            ownerUUID = UUID.fromString(ownerUUIDraw);
                        }
                    }

                    // Lets also make sure that the parent bush actually exists...
                    MMOItem_Shrub parentBush = null;
                    if (parentBushName == null) {
                        failure = true;
                        if (!Belvafen_Ootilities_Plugin.blockImportantErrorFeedback) oots.ECPLog("MMOItem Shrubs", "Error when loading Shrub Instance \u00a73" + tBushIDraw + "\u00a77 (World \u00a73" + csConfig.getName() + "\u00a77): No parent Shrub Type.");
                    } else { if (IsShrubLoaded(parentBushName)) parentBush = GetShrub(parentBushName); else { if (!missingBushes.contains(parentBushName)) { missingBushes.add(parentBushName); if (!Belvafen_Ootilities_Plugin.blockImportantErrorFeedback) oots.ECPLog("MMOItem Shrubs", "Error when loading Shrub Instance \u00a73" + tBushIDraw + "\u00a77 (World \u00a73" + csConfig.getName() + "\u00a77): Shrub Type \u00a73" + parentBushName + "\u00a77 not found."); } failure = true; } }
                    Location bushLoc = null;
                    if (rawLocation == null) {
                        failure = true;
                        if (!Belvafen_Ootilities_Plugin.blockImportantErrorFeedback) oots.ECPLog("MMOItem Shrubs", "Error when loading Shrub Instance \u00a73" + tBushIDraw + "\u00a77 (World \u00a73" + csConfig.getName() + "\u00a77): No location.");
                    } else {
                        String[] strings = rawLocation.split(" ");
                        // Locations are four space-separated tokens, as BlockLocation2String
                        // writes them. Any other count, or tokens that ValidLocation rejects,
                        // fails the instance.
                        if (strings.length == 4) {
                            bushLoc = OotilityCeption.ValidLocation(strings[0], strings[1], strings[2], strings[3], null);
                            if (bushLoc == null) { if (!Belvafen_Ootilities_Plugin.blockImportantErrorFeedback) oots.ECPLog("MMOItem Shrubs", "Error when loading Shrub Instance \u00a73" + tBushIDraw + "\u00a77 (World \u00a73" + csConfig.getName() + "\u00a77): Invalid location.");failure = true; }
                        } else { if (!Belvafen_Ootilities_Plugin.blockImportantErrorFeedback) oots.ECPLog("MMOItem Shrubs", "Error when loading Shrub Instance \u00a73" + tBushIDraw + "\u00a77 (World \u00a73" + csConfig.getName() + "\u00a77): Invalid location.");failure = true; }
                    }
                    Material nativeMat = null;
                    if (rawNativeMat != null) {
                        // An unknown material name is ignored and leaves nativeMat null.
                        // OnChunkLoad later fills a missing native material from the block that is
                        // actually in the world.
                        try { nativeMat = Material.valueOf(rawNativeMat); }
                        catch (IllegalArgumentException e) {}
                    }

                    // All right, if we made it this far we can finally go through with all of this
                    // If not, we have already logged some warnings in console...
                    if (!failure) {
                        OptimizedTimeFormat lastGenD8 = null;
                        OptimizedTimeFormat lastCondD8 = null;

                        // A missing timestamp is replaced with the current time, so timing
                        // restarts from the load.
                        if (lastGenDate != null) lastGenD8 = OptimizedTimeFormat.Convert(lastGenDate);
                        else lastGenD8 = OptimizedTimeFormat.Convert(OptimizedTimeFormat.GetCurrentTime());

                        if (lastCondDate != null) lastCondD8 = OptimizedTimeFormat.Convert(lastCondDate);
                        else lastCondD8 = OptimizedTimeFormat.Convert(OptimizedTimeFormat.GetCurrentTime());

                        // Missing counters start at zero.
                        if (totalRes == null) totalRes = 0;
                        if (currCount == null) currCount = 0;

                        // An existing ShrubInstance at this location is marked for destruction
                        if (IsBlockAShrub(bushLoc)) {

                            // When two stored instances share a location, the one indexed earlier
                            // is marked for destruction. SetShrubAt below then points the location
                            // at the newer one.
                            GetShrubAt(bushLoc).MarkForDestruction();
                        }

                        MMOItem_Shrub_Instance cShrub = new MMOItem_Shrub_Instance(tBushID, parentBush, bushLoc, dispUUID, lastGenD8, lastCondD8, totalRes, currCount, mmoi_type, mmoi_id);

                        cShrub.SetOwner(ownerUUID);
                        cShrub.SetNativeMat(nativeMat);
                        // The instance joins its template's list, the id map and the storage map,
                        // in that order, before it is indexed by location.
                        parentBush.instances.add(cShrub); shrubInstanceLink.put(tBushID, cShrub); instanceShrubStorages.put(tBushID, csPair);
                        SetShrubAt(bushLoc, cShrub);
                        // The display is adjusted and the instance marked loaded right after
                        // indexing; OnChunkLoad repeats this per chunk as chunks load.
                        cShrub.AdjustDisplay();
                        cShrub.SetLoaded();
                    }
                }
            }
        } else {
            // Use knownShrubInstances
            for (String shrbName : knownShrubInstances.keySet()) { if (IsShrubLoaded(shrbName)) {GetShrub(shrbName).instances = knownShrubInstances.get(shrbName); } }
        }
    }

    /**
     * Asks each loaded template to regenerate its generated content.
     */
    public static void RegenerateGenerateds() {
        for (MMOItem_Shrub lShrubs : loadedShrubTemplates) {
            lShrubs.RegenerateGenerated();
        }
    }

    /**
     * @param type          Type of the Shrub
     * @param loc           Where the CLICK deploys it
     * <p>
     * Creates a new instance of a given Shrub type given
     * an exact location. Checks will be made to prevent
     * multiple shrubs (clears ShrubLocations if such
     * exists already there)
     */
    public static void CreateNewShrubInstanceAt(MMOItem_Shrub type, Location loc, String mmoitem_type_origin, String mmoitem_id_origin) {
        // Same as the full overload, with no owner.
        CreateNewShrubInstanceAt(null, type, loc, mmoitem_type_origin, mmoitem_id_origin);
    }

    /**
     * Any shrub already registered at loc is first shaken with no player and unregistered with
     * drops, so a location never holds two shrubs. The new shrub is then saved and indexed,
     * checked against the cluster limit, initialised as a tree when its block is a sapling, and
     * marked loaded.
     */
    public static void CreateNewShrubInstanceAt(OfflinePlayer owner, MMOItem_Shrub type, Location loc, String mmoitem_type_origin, String mmoitem_id_origin) {
        // Am I here? Then shake and delete me
        if (IsBlockAShrub(loc)) {
            MMOItem_Shrub_Instance shrub = GetShrubAt(loc);
            shrub.Shake(null, null);
            shrub.Unregister(true);
        }

        // Acquire a compatible ID
        // ID 0 is tried first, so the first shrub ever created gets 0. Random IDs are drawn only
        // once 0 is already taken.
        long internalID = 0L;
        while (shrubInstanceLink.containsKey(internalID)) {
            internalID = new Random().nextLong();
            // Negative draws are flipped to positive. A drawn id that is already taken triggers
            // another draw.
            if (internalID < 0) internalID *= -1;
        }

        // A new shrub starts with both counters at zero and both timestamps at the current time.
        MMOItem_Shrub_Instance newShrub = new MMOItem_Shrub_Instance(internalID, type, loc, "invalid", new OptimizedTimeFormat(OptimizedTimeFormat.GetCurrentTime()), new OptimizedTimeFormat(OptimizedTimeFormat.GetCurrentTime()), 0, 0, mmoitem_type_origin, mmoitem_id_origin);

        // If the owner exists
        if (owner != null) {
            newShrub.SetOwner(owner);
        }

        // The native material is the block type at creation, for example the leaf under a tree
        // shrub planted by OnDelayedShrubberyInclude. OnPhysicsDelayedEvaluation later compares
        // the block against this material.
        newShrub.SetNativeMat(loc.getBlock().getType());

        // Save it to file
        SaveShrubInstance(newShrub);

        // Also make sure that it respects the cluster size limit
        ValidateClusterSize(newShrub);

        // Init tree? Only if the planted sapling is still present
        if (type.IsTree() && IsSappling(loc.getBlock().getType())) {
            newShrub.TreeInit();
        }

        // And that should be it
        newShrub.SetLoaded();
    }

    /**
     * @param shrub         Shrub instance to save
     * <p>
     * Saves a shrub instance to file... creates its file
     * if not existing yet
     */
    public static void SaveShrubInstance(MMOItem_Shrub_Instance shrub) {

        // File spawning
        FileConfigPair csPair = MMOItem_Shrubs.theMain.GetConfigAt("shrubs", shrub.getWorld().getName() + ".yml", false, true);
        csPair = MMOItem_Shrubs.theMain.GetLatest(csPair);
        YamlConfiguration ofgStorage = csPair.getStorage();

        // The key format must match what ReloadShrubs parses back with substring(6).
        String shrubKey = "Shrub_" + shrub.internalID;

        ofgStorage.set(shrubKey + ".MIO_Type", shrub.mmoitem_type_origin);
        ofgStorage.set(shrubKey + ".MIO_ID", shrub.mmoitem_id_origin);
        // Owner and native material are written only when present. A shrub without them has no
        // such keys in its section.
        if (shrub.getOwnerUUID() != null) {
            ofgStorage.set(shrubKey + ".OwnerUUID", shrub.getOwnerUUID().toString());
        }
        ofgStorage.set(shrubKey + ".Parent", shrub.getParent().getName());
        ofgStorage.set(shrubKey + ".Location", OotilityCeption.BlockLocation2String(shrub.getLocation()));
        ofgStorage.set(shrubKey + ".LastGeneration", OptimizedTimeFormat.toString(shrub.getLastGenerationDate()));
        ofgStorage.set(shrubKey + ".LastConditionFail", OptimizedTimeFormat.toString(shrub.getLastTimeConditionsWerentMet()));
        ofgStorage.set(shrubKey + ".DisplayUUID", shrub.getDisplayUUID());
        ofgStorage.set(shrubKey + ".TotalCount", shrub.getCummulativeGenerations());
        ofgStorage.set(shrubKey + ".CurrentCount", shrub.getCurrentCount());
        if (shrub.getNativeMat() != null) {
            ofgStorage.set(shrubKey + ".NativeMat", shrub.getNativeMat().toString());
        }

        // The file is saved before the shrub is registered in memory.
        MMOItem_Shrubs.theMain.SaveFile(csPair);

        // Finally add to instance collection
        shrubInstanceLink.put(shrub.internalID, shrub);
        instanceShrubStorages.put(shrub.internalID, csPair);
        SetShrubAt(shrub.getLocation(), shrub);
        shrub.getParent().instances.add(shrub);
    }

    /**
     * @param internalID    Internal ID of Shrub Instance
     * @param generations   Number of cummulative generations to save
     * @param current       Number of current generations to save
     * <p>
     * Saves quantity data
     */
    public static void SaveShrubInstanceQuantities(long internalID, int generations, int current) {
        // Only registered ids are written, so an id missing from shrubInstanceLink is silently
        // ignored. instanceShrubStorages must hold the id's file, because it is fetched without a
        // check.
        if (shrubInstanceLink.containsKey(internalID)) {
            FileConfigPair ofgPair = instanceShrubStorages.get(internalID);
            ofgPair = MMOItem_Shrubs.theMain.GetLatest(ofgPair);
            YamlConfiguration ofgStorage = ofgPair.getStorage();

            ofgStorage.set("Shrub_" + internalID + ".TotalCount", generations);
            ofgStorage.set("Shrub_" + internalID + ".CurrentCount", current);

            MMOItem_Shrubs.theMain.SaveFile(ofgPair);
        }
    }

    /**
     * @param internalID    Internal ID of Shrub Instance
     * @param lastGen       Last generation time to save
     * @param lastCond      Last condition time to save
     * <p>
     * Saves time data
     */
    public static void SaveShrubInstanceTimes(long internalID, OptimizedTimeFormat lastGen, OptimizedTimeFormat lastCond) {
        // Writes the two timestamps through OptimizedTimeFormat.toString, the same format
        // ReloadShrubs converts back, into the shrub's own file.
        if (shrubInstanceLink.containsKey(internalID)) {
            FileConfigPair ofgPair = instanceShrubStorages.get(internalID);
            ofgPair = MMOItem_Shrubs.theMain.GetLatest(ofgPair);
            YamlConfiguration ofgStorage = ofgPair.getStorage();

            ofgStorage.set("Shrub_" + internalID + ".LastGeneration", OptimizedTimeFormat.toString(lastGen));
            ofgStorage.set("Shrub_" + internalID + ".LastConditionFail", OptimizedTimeFormat.toString(lastCond));

            MMOItem_Shrubs.theMain.SaveFile(ofgPair);
        }
    }

    /**
     * @param internalID    Internal ID of Shrub Instance
     * @param loc           New location of the shrub
     * <p>
     * Saves location data
     */
    public static void SaveShrubInstanceLocation(long internalID, Location loc) {
        // Rewrites only the Location key, in the block location format that ReloadShrubs expects
        // when it splits the value into four tokens.
        if (shrubInstanceLink.containsKey(internalID)) {
            FileConfigPair ofgPair = instanceShrubStorages.get(internalID);
            ofgPair = MMOItem_Shrubs.theMain.GetLatest(ofgPair);
            YamlConfiguration ofgStorage = ofgPair.getStorage();

            ofgStorage.set("Shrub_" + internalID + ".Location", OotilityCeption.BlockLocation2String(loc));

            MMOItem_Shrubs.theMain.SaveFile(ofgPair);
        }
    }

    /**
     * @param internalID    Internal ID of Shrub Instance
     * @param tDisplay      UUID of the new display armor stand
     * <p>
     * Saves display data
     */
    public static void SaveShrubInstanceArmorStand(long internalID, String tDisplay) {
        // Stores the display stand's UUID string for this shrub. ReloadShrubs passes it back to
        // the instance on load.
        if (shrubInstanceLink.containsKey(internalID)) {
            FileConfigPair ofgPair = instanceShrubStorages.get(internalID);
            ofgPair = MMOItem_Shrubs.theMain.GetLatest(ofgPair);
            YamlConfiguration ofgStorage = ofgPair.getStorage();

            ofgStorage.set("Shrub_" + internalID + ".DisplayUUID", tDisplay);

            MMOItem_Shrubs.theMain.SaveFile(ofgPair);
        }
    }

    /**
     * @param shrub    Shrub Instance to validate
     * <p>
     * Checks if this new shrub existing properly follows
     * cluster size limits. kills it if not.
     */
    public static void ValidateClusterSize(MMOItem_Shrub_Instance shrub) {
        // Only a shrub whose box holds more shrubs than the maximum is removed, and the removal
        // runs one tick later.
        if (ExceedingClusterSize(shrub.getLocation())) {

            new BukkitRunnable() { public void run() {
                // A block-aligned copy of the location is taken first. The shrub is then
                // unregistered with drops, and the block set to air with physics applied.
                Location loc = new Location(shrub.getLocation().getWorld(), shrub.getLocation().getBlockX(), shrub.getLocation().getBlockY(), shrub.getLocation().getBlockZ());
                shrub.Unregister(true);
                loc.getWorld().getBlockAt(loc).setType(Material.AIR, true);
            } }.runTaskLater(MMOItem_Shrubs.getPlugin(), 1L);
        }
    }

    /**
     * @param loc    World Location
     * @return true if cluster exceeding limits
     * Alias for currentclustersize >> max size from config
     */
    public static boolean ExceedingClusterSize(Location loc) {
        // Strictly greater than the maximum. This matches callers that count the shrub itself,
        // such as CreateNewShrubInstanceAt after SaveShrubInstance.
        return CurrentClusterSize(loc) > MMOItem_Shrubs.maxClusterSize;
    }

    /**
     * @param loc    World Location to theoretically place a shrub
     * @return Current number of shrubs surrounding this place
     * anywhere within the maximum cluster bounding box
     */
    public static int CurrentClusterSize(Location loc) {
        //
        // CHUNK ANALYSIS ----------------------------------------------------
        int minHorizontal = loc.getBlockX() - MMOItem_Shrubs.clusterRadius;
        // The box has side 2r+1 and is centred on loc. Example: r=2 at (10,64,10) covers x 8–12, y
        // 62–66 and z 8–12, which is 125 blocks, and loc itself is counted if it holds a shrub.
        int maxHorizontal = loc.getBlockX() + MMOItem_Shrubs.clusterRadius;
        int minForward = loc.getBlockZ() - MMOItem_Shrubs.clusterRadius;
        int maxForward = loc.getBlockZ() + MMOItem_Shrubs.clusterRadius;
        int minVertical = loc.getBlockY() - MMOItem_Shrubs.clusterRadius;
        int maxVertical = loc.getBlockY() + MMOItem_Shrubs.clusterRadius;

        // Generating MajorChunks
        ArrayList<MajorShrubChunk> observedMajorChunks = new ArrayList<MajorShrubChunk>();
        // Major chunks come from every x,z column in the box. Duplicates are dropped with a list
        // contains check.
        for (int x = minHorizontal; x <= maxHorizontal; x++) {
            for (int z = minForward; z <= maxForward; z++) {

                MajorShrubChunk current = MajorShrubChunk.GetFrom(x, z, null);
                if (!observedMajorChunks.contains(current)) observedMajorChunks.add(current);
            }
        }

        // Generating MinorChunks
        ArrayList<ShrubChunk> observedMinorChunks = new ArrayList<ShrubChunk>();
        for (int x = minHorizontal; x <= maxHorizontal; x++) {
            for (int z = minForward; z <= maxForward; z++) {
                for (int y = minVertical; y <= maxVertical; y++) {

                    int tempY = y;
                    // y is clamped to 0–255, so boxes that reach past the bottom or top of the
                    // world still map to valid minor chunks.
                    if (y > 255) tempY = 255;
                    else if (y < 0) tempY = 0;


                    ShrubChunk current = ShrubChunk.GetFrom(x, tempY, z, null);
                    if (!observedMinorChunks.contains(current)) observedMinorChunks.add(current);
                }
            }
        }
        // CHUNK ANALYSIS ----------------------------------------------------

        int totalFound = 0;

        for (MajorShrubChunk mChunk : observedMajorChunks) {

            // Like the lookup methods, this creates an empty map for a world that has none yet.
            if (!worldShrubInstances.containsKey(loc.getWorld())) worldShrubInstances.put(loc.getWorld(), new HashMap<>());
            HashMap<MajorShrubChunk, HashMap<ShrubChunk, HashMap<Location, MMOItem_Shrub_Instance>>> wShrubs = worldShrubInstances.get(loc.getWorld());

            // Well do we even have shrubs there?
            if (wShrubs.containsKey(mChunk)) {
                HashMap<ShrubChunk, HashMap<Location, MMOItem_Shrub_Instance>> cShrubs = wShrubs.get(mChunk);

                // The key may be mapped to null
                if (cShrubs == null) { wShrubs.put(mChunk, new HashMap<>()); cShrubs = wShrubs.get(mChunk); }

                for (ShrubChunk minChunk : observedMinorChunks) {
                    // Find if this specific Chunk has shrubs
                    if (cShrubs.containsKey(minChunk)) {
                        HashMap<Location, MMOItem_Shrub_Instance> lShrubs = cShrubs.get(minChunk);

                        // The key may be mapped to null
                        if (lShrubs == null) { cShrubs.put(minChunk, new HashMap<>()); lShrubs = cShrubs.get(minChunk); }

                        // Chunk membership only narrows the search. Each shrub is counted only if
                        // its own block coordinates fall inside the box.
                        for (MMOItem_Shrub_Instance shrub : lShrubs.values()) {
                            // We lastly have to belong within the bounds to increment the counter
                            if (shrub.getLocation().getBlockX() >= minHorizontal)
                                if (shrub.getLocation().getBlockX() <= maxHorizontal)
                                    if (shrub.getLocation().getBlockZ() >= minForward)
                                        if (shrub.getLocation().getBlockZ() <= maxForward)
                                            if (shrub.getLocation().getBlockY() >= minVertical)
                                                if (shrub.getLocation().getBlockY() <= maxVertical)
                                                    totalFound++;
                        }
                    }
                }
            }
        }

        return totalFound;
    }

    /**
     * Removes the whole Shrub_<id> section from the shrub's file and saves it. The id must still
     * be in instanceShrubStorages. The in-memory indexes are not changed here.
     */
    public static void DeleteShrubInstance(long internalID) {
        FileConfigPair csPair = instanceShrubStorages.get(internalID);
        csPair = MMOItem_Shrubs.theMain.GetLatest(csPair);
        YamlConfiguration ofgStorage = csPair.getStorage();

        ofgStorage.set("Shrub_" + internalID, null);

        MMOItem_Shrubs.theMain.SaveFile(csPair);
    }

    @EventHandler
    public void OnChunkLoad(ChunkLoadEvent event) {
        // Armor stands tagged MMOItem_Shrub in the loading chunk are collected as candidates,
        // either to link to shrubs or to remove.
        ArrayList<ExtraneousArmorStand> aStands = new ArrayList<>();

        Entity[] entities = event.getChunk().getEntities();

        for (Entity ent : entities) {
            if (ent instanceof ArmorStand) {

                // Shrub display armor stands
                if (ent.getScoreboardTags().contains("MMOItem_Shrub")) {
                    aStands.add(new ExtraneousArmorStand((ArmorStand) ent));
                }
            }
        }

        // Shrubs in this chunk
        ArrayList<MMOItem_Shrub_Instance> cInstances = InstancesAtChunk(event.getChunk().getWorld(), event.getChunk().getX(), event.getChunk().getZ());

        // Each shrub in the chunk is marked loaded and tries to claim one of the collected stands
        // as its display. A missing native material is filled from the current block, and the
        // display is then adjusted and repositioned.
        for (MMOItem_Shrub_Instance shrub : cInstances) {
            shrub.SetLoaded();
            shrub.DisplayLinkAttempt(aStands);

            if (!shrub.HasNativeMat()) shrub.SetNativeMat(shrub.getLocation().getBlock().getType());

            shrub.AdjustDisplay();
            shrub.RepositionDisplay();
        }

        // Tagged stands that no shrub in this chunk claimed are passed on for possible removal.
        if (aStands.size() > 0) RemoveExtraneousEntities(aStands, cInstances);
    }

    /**
     * Shrubs in an unloading chunk are only marked unloaded. They stay in every index and file.
     */
    @EventHandler
    public void OnChunkUnoad(ChunkUnloadEvent event) {

        // Shrubs in this chunk
        ArrayList<MMOItem_Shrub_Instance> cInstances = InstancesAtChunk(event.getChunk().getWorld(), event.getChunk().getX(), event.getChunk().getZ());

        for (MMOItem_Shrub_Instance shrub : cInstances) {
            shrub.SetUnloaded();
        }
    }

    /**
     * Lists the shrubs whose chunk coordinates match the given chunk. An unindexed world or major
     * chunk gives an empty list.
     */
    public static ArrayList<MMOItem_Shrub_Instance> InstancesAtChunk(World wrld, int chunkX, int chunkZ) {
        ArrayList<MMOItem_Shrub_Instance> ret = new ArrayList<MMOItem_Shrub_Instance>();

        HashMap<MajorShrubChunk, HashMap<ShrubChunk, HashMap<Location, MMOItem_Shrub_Instance>>> wLocs = worldShrubInstances.get(wrld);
        if (wLocs != null) {
            // Chunk coordinates are scaled to the chunk's corner block. Example: chunk (3,-2)
            // starts at block x 48, z -32.
            MajorShrubChunk MChunk = MajorShrubChunk.GetFrom(chunkX * 16, chunkZ * 16, null);
            HashMap<ShrubChunk, HashMap<Location, MMOItem_Shrub_Instance>> MLocs = wLocs.get(MChunk);

            if (MLocs != null) {

                // Visits the minor chunk of each height slice of that column, n = 0, 1, 2…, while
                // ShrubChunk.HEIGHT × n stays below 255.
                for (int n = 0; ShrubChunk.HEIGHT * n < 255; n++) {
                    ShrubChunk mChunk = ShrubChunk.GetFrom(chunkX * 16, n * ShrubChunk.HEIGHT, chunkZ * 16, null);
                    HashMap<Location, MMOItem_Shrub_Instance> mLocs = MLocs.get(mChunk);

                    if (mLocs != null) {
                        // Acquire the observed chunk's locaters

                        ArrayList<MMOItem_Shrub_Instance> mShrub = new ArrayList<MMOItem_Shrub_Instance>(mLocs.values());

                        for (MMOItem_Shrub_Instance ishrub : mShrub) {
                            // A minor chunk may cover more than one world chunk, so each shrub is
                            // filtered by its own chunk coordinates.
                            if (ishrub.getChunkZ() == chunkZ && ishrub.getChunkX() == chunkX) {
                                ret.add(ishrub);
                            }
                        }
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Server-wide version of the chunk-load cleanup. It gathers every tagged armor stand in every
     * world and checks them against all registered shrubs.
     */
    public static void VerifyExtraneousityOfAllEntities() {
        ArrayList<World> lWorlds = new ArrayList<World>(Bukkit.getWorlds());
        ArrayList<ExtraneousArmorStand> aStands = new ArrayList<>();
        for (World world : lWorlds) {

            ArrayList<Entity> entities = new ArrayList<Entity>(world.getEntities());
            for (Entity ent : entities) {
                if (ent instanceof ArmorStand) {

                    // Shrub display armor stands
                    if (ent.getScoreboardTags().contains("MMOItem_Shrub")) {
                        aStands.add(new ExtraneousArmorStand((ArmorStand) ent));
                    }
                }
            }
        }

        RemoveExtraneousEntities(aStands, new ArrayList<MMOItem_Shrub_Instance>(shrubInstanceLink.values()));
    }

    /**
     * Stands equal to some shrub's display are marked valid and dropped from a working copy, so
     * the caller's list is not changed. Each remaining stand that reports itself extraneous is
     * destroyed.
     */
    public static void RemoveExtraneousEntities(ArrayList<ExtraneousArmorStand> entities, ArrayList<MMOItem_Shrub_Instance> shrubz) {
        ArrayList<ExtraneousArmorStand> aStands = new ArrayList<>(entities);

        // Let's see which entities are ACTUALLY valid and rightful displays of these shrubs
        for (MMOItem_Shrub_Instance shrub : shrubz) {
            for (int i = 0; i < aStands.size(); i++) {
                ExtraneousArmorStand aStd = aStands.get(i);

                if (aStd.Compare(shrub.getArmorStandDisplay())) {
                    aStd.SetValid();
                    // Index i is stepped back after the removal, so the element that shifts into
                    // slot i is still examined.
                    aStands.remove(i); i--;
                }
            }
        }

        for (ExtraneousArmorStand stand : aStands) {
            if (stand.IsExtraneous()) stand.Destroy();
        }
    }

}
