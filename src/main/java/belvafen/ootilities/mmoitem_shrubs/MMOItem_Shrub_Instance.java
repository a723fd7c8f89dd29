/*
 * Models one placed shrub: where it sits, who owns it, how much produce it holds and has ever
 * made, when it last generated, and an optional invisible armor stand showing that produce. Stored
 * values come in through the constructor, and DisplayLinkAttempt then rebinds the saved stand.
 * CheckConditions gates growth. GenerateProduce or AutodropProduce add produce, and Shake and
 * DropProduce empty it, each persisting through MMOItem_Shrub_Manager under internalID. Unregister
 * removes the shrub from the manager's maps and the parent's instance list, guarded so it runs
 * once. AdjustDisplay, CorroborateDisplay, RegenDisplayPose and RepositionDisplay keep the stand
 * in step with the count, and Spark re-runs them.
 */
package belvafen.ootilities.mmoitem_shrubs;

import belvafen.ootilities.belvafen_ootilities_plugin.Belvafen_Ootilities_Plugin;
import belvafen.ootilities.belvafen_ootilities_plugin.OotilityCeption;
import belvafen.ootilities.belvafen_ootilities_plugin.compatibilities.GooPMMOItems;
import belvafen.ootilities.belvafen_ootilities_plugin.compatibilities.GooPVault;
import belvafen.ootilities.belvafen_ootilities_plugin.misc.OptimizedTimeFormat;
import belvafen.ootilities.belvafen_ootilities_plugin.misc.PlusMinusPercent;

import java.util.ArrayList;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.EulerAngle;

/**
 * Fields are public and mutable, and most getters come in a lower-case and a capitalised form that
 * return the same value, so either spelling may be in use elsewhere.
 */
public class MMOItem_Shrub_Instance {

    //////////////////////////////////////////////////////////////////////////////////////////
    //
    //
    //        Basic stuff like the parent and the location
    //
    //
    //
    public String mmoitem_type_origin;
    /**
     * Both origin fields hold the literal string "null" when either value was missing at
     * construction. Unregister tests for that string to decide whether the origin item can be
     * dropped back.
     */
    public String mmoitem_id_origin;

    /**
     * Key passed to every MMOItem_Shrub_Manager save and delete call, and used to remove this
     * shrub from shrubInstanceLink and instanceShrubStorages.
     */
    public long internalID;
    /**
     * Can go stale when its definition is reloaded, so code reads it through getParent/GetParent
     * rather than this field.
     */
    public MMOItem_Shrub parent;
    public Location location;
    public ArmorStand display;
    /**
     * A String rather than a UUID, with the literal "null" meaning no display. DisplayLinkAttempt
     * returns early on that value, and the constructor and DestroyDisplay set it.
     */
    public String displayUUID;
    /**
     * ownerUUID can be set while owner stays unset, because owner only changes for a player who
     * has played before. VaultRevenue pays only when owner is non-null.
     */
    public UUID ownerUUID;
    public OfflinePlayer owner;

    public OptimizedTimeFormat lastGenerationDate;

    /**
     * When the held parent is marked for oblivion and the manager has a loaded shrub of the same
     * name, the reference is swapped in place, so later calls reach the reloaded definition. With
     * no replacement, the stale parent is still returned.
     */
    public MMOItem_Shrub getParent() {
        if (parent.markedForOblivion && MMOItem_Shrub_Manager.loadedShrubLink.containsKey(parent.getName())) {
            parent = MMOItem_Shrub_Manager.loadedShrubLink.get(parent.getName());
        }
        return parent;
    }
    /**
     * Same swap-and-return logic as getParent. Each call does it independently.
     */
    public MMOItem_Shrub GetParent() {
        if (parent.markedForOblivion && MMOItem_Shrub_Manager.loadedShrubLink.containsKey(parent.getName())) {
            parent = MMOItem_Shrub_Manager.loadedShrubLink.get(parent.getName());
        }
        return parent;
    } public World getWorld() { return getLocation().getWorld(); }
    public World GetWorld() { return getWorld(); }
    public Location getLocation() { return location; }
    public Location GetLocation() { return location; }
    public ArmorStand getArmorStandDisplay() { return display; }
    public ArmorStand GetArmorStandDisplay() { return display; }
    public String getDisplayUUID() { return displayUUID; }
    public String GetDisplayUUID() { return displayUUID; }
    public UUID getOwnerUUID() { return ownerUUID; }
    public UUID GetOwnerUUID() { return ownerUUID; }
    public OfflinePlayer getOwner() { return owner; }
    public OfflinePlayer GetOwner() { return owner; }
    /**
     * ownerUUID is always overwritten, even with null. owner only changes when the UUID is
     * non-null and that player has played before; otherwise it keeps its previous value.
     */
    public void SetOwner(UUID ownerUUIDpotential) {
        ownerUUID = ownerUUIDpotential;

        if (ownerUUID != null) {
            OfflinePlayer by = Bukkit.getOfflinePlayer(ownerUUIDpotential);
            if (by.hasPlayedBefore()) { owner = by; } }
    }

    /**
     * Takes the UUID straight from the player, so a null argument throws here. owner is set only
     * for players who have played before.
     */
    public void SetOwner(OfflinePlayer basicOwner) {
        ownerUUID = basicOwner.getUniqueId();
        if (basicOwner.hasPlayedBefore()) { owner = basicOwner; }
    }

    public OptimizedTimeFormat getLastGenerationDate() { return lastGenerationDate; }
    public OptimizedTimeFormat GetLastGenerationDate() { return lastGenerationDate; }

    /**
     * Starts at 1 and compounds: each Fertilize multiplies by the parent's fertilizerEfficiency,
     * so two calls at 1.5 give 2.25. GenerateProduce and AutodropProduce reset it to 1.
     */
    public double fertilizerMultiplier = 1D;
    public void Fertilize() { fertilizerMultiplier *= getParent().fertilizerEfficiency; }
    public double GetFeFF() { return fertilizerMultiplier; }

    /**
     * AdjustDisplay and CorroborateDisplay do nothing while this is false, so no stand is spawned
     * or dressed in an unloaded chunk.
     */
    boolean chunkLoaded = false;
    public boolean IsLoaded() { return chunkLoaded; }
    public void SetLoaded() { chunkLoaded = true; }
    public void SetUnloaded() { chunkLoaded = false; }

    public OptimizedTimeFormat getLastTimeConditionsWerentMet() { return lastTimeConditionsNotMet; }
    public OptimizedTimeFormat GetLastTimeConditionsWerentMet() { return lastTimeConditionsNotMet; }
    // Last time at which the conditions of this shrub were not met
    public OptimizedTimeFormat lastTimeConditionsNotMet;

    public Material getNativeMat() { return nativeMat; }
    public boolean HasNativeMat() { return nativeMat != null; }
    public void SetNativeMat(Material nativity) { nativeMat = nativity; }
    /**
     * Null from construction until SetNativeMat is called. While null, NativeCheck does nothing
     * and Unregister cannot fall back to dropping this material.
     */
    Material nativeMat;

    /**
     * generations counts every unit ever produced, auto-dropped units included, and is compared
     * with the parent's max resources. currentCount is the unharvested stock, compared with
     * maxCapacity and reset by a normal drop.
     */
    public int generations;
    public int currentCount;

    public int getCummulativeGenerations() { return generations; }
    public int getCurrentCount() { return currentCount; }
    public int GetCummulativeGenerations() { return generations; }
    public int GetCurrentCount() { return currentCount; }

    /**
     * The constructor derives these by flooring block/16, while UpdatePosition reads them from the
     * Chunk.
     */
    public int chunkX;
    public int chunkZ;

    public int GetChunkX() { return chunkX; }
    public int GetChunkZ() { return chunkZ; }
    public int getChunkX() { return GetChunkX(); }
    public int getChunkZ() { return GetChunkZ(); }

    //////////////////////////////////////////////////////////////////////////////////////////
    //
    //
    //        Constructors ( ͡° ͜ʖ ͡°)
    //
    //
    //
    public MMOItem_Shrub_Instance(long intID, MMOItem_Shrub parentType, Location loc, String armorStandDisplayUUID, OptimizedTimeFormat lastGen, OptimizedTimeFormat lastCond, int totalGen, int currentGen, String mOrigin_Type, String mOrigin_ID) {
        // Rebuilds an instance from stored values. The stand itself is not looked up here;
        // DisplayLinkAttempt does that later from displayUUID.
        internalID = intID;
        parent = parentType;
        location = loc;

        // Dividing by 16D and flooring rounds negative coordinates downward: block x -1 gives
        // floor(-0.0625) = -1, whereas integer division would give 0. Block x 31 gives 1.
        chunkX = (int) Math.floor(loc.getBlockX() / 16D);
        chunkZ = (int) Math.floor(loc.getBlockZ() / 16D);

        nativeMat = null;

        // A string that does not parse as a UUID is stored as "null", so a corrupt entry reads as
        // having no display instead of failing later.
        if (OotilityCeption.UUIDFromString(armorStandDisplayUUID) != null) { displayUUID = armorStandDisplayUUID; } else { displayUUID = "null"; }

        lastGenerationDate = lastGen;
        lastTimeConditionsNotMet = lastCond;
        generations = totalGen;
        currentCount = currentGen;

        // Both parts must be present; with either one missing, both are stored as "null".
        if (mOrigin_ID != null && mOrigin_Type != null) {
            mmoitem_type_origin = mOrigin_Type;
            mmoitem_id_origin = mOrigin_ID;

        } else { mmoitem_type_origin = "null"; mmoitem_id_origin = "null"; }
    }

    /**
     * Takes the first candidate whose Compare matches the stored UUID and marks that candidate
     * valid through SetValid. If none matches, display is cleared and displayUUID becomes "null",
     * which lets CorroborateDisplay spawn a fresh stand later.
     */
    public void DisplayLinkAttempt(ArrayList<ExtraneousArmorStand> possibleEntities) {

        // don't attempt non-displays
        if (displayUUID == null) { return; } if (displayUUID.equals("null")) { return; }

        // attempt
        ArmorStand aStand = null;
        for (ExtraneousArmorStand eas : possibleEntities) {

            // The parse gives the same result on every pass, and an unparsable value simply
            // matches nothing.
            UUID tDisplayUUID = OotilityCeption.UUIDFromString(displayUUID);
            if (tDisplayUUID != null) {
                if (eas.Compare(tDisplayUUID)) {
                    aStand = eas.getEntity();
                    eas.SetValid();
                    break;
                }
            }
        }

        // The only place display is assigned from the candidates. A failed match resets both the
        // entity and the stored id.
        if (aStand != null) { display = aStand; } else { display = null; displayUUID = "null"; } }

    /**
     * Altitude bands for CAVERN through SPACE. The checks are inclusive on both ends, so Y exactly
     * 25 satisfies both CAVERN and UNDERGROUND.
     */
    public static int cavernEdge = 25;
    public static int underEdge = 50;
    public static int surfaceEdge = 175;
    public static int skyEdge = 225;

    /**
     * Compared against SumAsVectors of block X and Z. All three comparisons are strict, so a value
     * of exactly 2000 or exactly 50000 falls into no band.
     */
    public static long nearEdge = 2000;
    public static long farEdge = 50000;

    /**
     * Set by MarkForDestruction. The next Spark then calls Unregister(true) instead of refreshing
     * the display.
     */
    boolean markForDestruction;

    // Checks whether all of the parent's conditions are met at this shrub
    public boolean CheckConditions() {

        // Conditions are grouped by category. Within a category a single passing condition makes
        // it true, and false is recorded only while the category is still unset, so the conditions
        // act as OR. Across categories the results are ANDed, and a category with no conditions
        // stays null and is ignored. For example, RAIN + SUNNY + NIGHT always passes on weather,
        // so the result depends only on the time of night.
        boolean ret = true;
        Boolean weatherRet = null;
        Boolean daytimeRet = null;
        Boolean altitudeRet = null;
        Boolean dimensionalRet = null;
        Boolean distanceRet = null;
        Boolean cappedRet = null;

        // Each enum constant feeds exactly one of the category flags. A constant with no case
        // leaves every flag untouched.
        for (MMOItem_Shrub_Conditions cond : getParent().getConditions()) { switch (cond) {

            case UNCAPPED: {
                // Passes only while the stock is strictly below the parent's maxCapacity, so a
                // full shrub fails and stops generating.
                if (currentCount < GetParent().maxCapacity) { cappedRet = true; } else { if (cappedRet == null) { cappedRet = false; }
                } break;
            }

            // Conpail Weathers
            case RAIN: { if (GetWorld().hasStorm()) { weatherRet = true; } else { if (weatherRet == null) { weatherRet = false; } } break; }
            case THUNDER: { if (GetWorld().isThundering()) { weatherRet = true; } else { if (weatherRet == null) { weatherRet = false; } } break; }
            case SUNNY: { if (!GetWorld().hasStorm()) { weatherRet = true; } else { if (weatherRet == null) { weatherRet = false; } } break; }

            // World time runs in ticks from 0 to 23999. The ranges meet at their edges, so tick
            // 12000 counts as both DAY and SUNSET, and 13000 as both SUNSET and NIGHT.
            case DAY: { if (GetWorld().getTime() >= 1000 && GetWorld().getTime() <= 12000) { daytimeRet = true; } else { if (daytimeRet == null) { daytimeRet = false; } } break; }
            case NIGHT: { if (GetWorld().getTime() >= 13000 && GetWorld().getTime() <= 23000) { daytimeRet = true; } else { if (daytimeRet == null) { daytimeRet = false; } } break; }
            case SUNSET: { if (GetWorld().getTime() >= 12000 && GetWorld().getTime() <= 13000) { daytimeRet = true; } else { if (daytimeRet == null) { daytimeRet = false; } } break; }
            // DAWN wraps past midnight, so it is tested as two ranges: 0–1000 and 23000–24000.
            case DAWN: { if ((GetWorld().getTime() >= 0 && GetWorld().getTime() <= 1000) || (GetWorld().getTime() >= 23000 && GetWorld().getTime() <= 24000)) { daytimeRet = true; } else { if (daytimeRet == null) { daytimeRet = false; } } break; }

            case CAVERN: { if (GetLocation().getY() <= cavernEdge) { altitudeRet = true; } else { if (altitudeRet == null) { altitudeRet = false; } } break; }
            case UNDERGROUND: { if (GetLocation().getY() >= cavernEdge && GetLocation().getY() <= underEdge) { altitudeRet = true; } else { if (altitudeRet == null) { altitudeRet = false; } } break; }
            case SURFACE: { if (GetLocation().getY() >= underEdge && GetLocation().getY() <= surfaceEdge) { altitudeRet = true; } else { if (altitudeRet == null) { altitudeRet = false; } } break; }
            case SKY: { if (GetLocation().getY() >= surfaceEdge && GetLocation().getY() <= skyEdge) { altitudeRet = true; } else { if (altitudeRet == null) { altitudeRet = false; } } break; }
            case SPACE: { if (GetLocation().getY() >= skyEdge) { altitudeRet = true; } else { if (altitudeRet == null) { altitudeRet = false; } } break; }

            case OVERWORLD: { if (GetWorld().getEnvironment() == World.Environment.NORMAL) { dimensionalRet = true; } else { if (dimensionalRet == null) { dimensionalRet = false; } } break; }
            case NETHER: { if (GetWorld().getEnvironment() == World.Environment.NETHER) { dimensionalRet = true; } else { if (dimensionalRet == null) { dimensionalRet = false; } } break; }
            case END: { if (GetWorld().getEnvironment() == World.Environment.THE_END) { dimensionalRet = true; } else { if (dimensionalRet == null) { dimensionalRet = false; } } break; }

            // MEDIUMLANDS computes SumAsVectors twice, and all three cases compare the same value
            // against nearEdge and farEdge.
            case NEARLANDS: { if (OotilityCeption.SumAsVectors(GetLocation().getBlockX(), GetLocation().getBlockZ()) < nearEdge) { distanceRet = true; } else { if (distanceRet == null) { distanceRet = false; } } break; }
            case MEDIUMLANDS: { if (OotilityCeption.SumAsVectors(GetLocation().getBlockX(), GetLocation().getBlockZ()) > nearEdge && OotilityCeption.SumAsVectors(GetLocation().getBlockX(), GetLocation().getBlockZ()) < farEdge) { distanceRet = true; } else { if (distanceRet == null) { distanceRet = false; } } break; }
            case FARLANDS: { if (OotilityCeption.SumAsVectors(GetLocation().getBlockX(), GetLocation().getBlockZ()) > farEdge) { distanceRet = true; } else { if (distanceRet == null) { distanceRet = false; } } break; }

        } }

        if (weatherRet != null) { ret = ret && weatherRet; }
        if (daytimeRet != null) { ret = ret && daytimeRet; }
        if (altitudeRet != null) { ret = ret && altitudeRet; }
        if (dimensionalRet != null) { ret = ret && dimensionalRet; }
        if (distanceRet != null) { ret = ret && distanceRet; }
        if (cappedRet != null) { ret = ret && cappedRet; }

        // Only failures are stamped, so this field records the most recent moment any required
        // category was unmet.
        if (!ret) { lastTimeConditionsNotMet = new OptimizedTimeFormat(OptimizedTimeFormat.GetCurrentTime()); }

        return ret;
    }

    /**
     * Generate some, refresh, save to file.
     * @param amount amount to generate.
     */
    public void GenerateProduce(int amount) {
        // Stock and lifetime total rise together. Unlike TreeInit, both saves run unconditionally
        // rather than depending on realtimeSaving.
        currentCount += amount;
        generations += amount;

        // Generating restarts the timer and consumes any fertilizer boost.
        lastGenerationDate = OptimizedTimeFormat.Convert(OptimizedTimeFormat.GetCurrentTime());
        fertilizerMultiplier = 1D;

        AdjustDisplay();
        MMOItem_Shrub_Manager.SaveShrubInstanceQuantities(internalID, generations, currentCount);
        MMOItem_Shrub_Manager.SaveShrubInstanceTimes(internalID, lastGenerationDate, lastTimeConditionsNotMet);
    }

    /**
     * Auto-drop some directly instead of storing them.
     * @param amount amount to drop.
     */
    public void AutodropProduce(int amount) {
        // Only the lifetime total grows; currentCount is left alone because these units are
        // dropped at once.
        generations += amount;

        lastGenerationDate = OptimizedTimeFormat.Convert(OptimizedTimeFormat.GetCurrentTime());
        fertilizerMultiplier = 1D;

        // The shake command runs with a null player, then DropProduce(amount) drops exactly that
        // many without zeroing the stock or touching the display. DropProduce also saves
        // quantities, so only the times are saved here.
        GetParent().RunCommandOnShake(null, this);
        DropProduce(amount);
        MMOItem_Shrub_Manager.SaveShrubInstanceTimes(internalID, lastGenerationDate, lastTimeConditionsNotMet);
    }

    /**
     * Stamps the last generation as now plus one calendar year, by incrementing the year field.
     * Saves happen only when realtimeSaving is on.
     */
    public void TreeInit() {
        lastGenerationDate = OptimizedTimeFormat.Convert(OptimizedTimeFormat.GetCurrentTime());
        lastGenerationDate.year++;

        if (MMOItem_Shrubs.realtimeSaving) {
            MMOItem_Shrub_Manager.SaveShrubInstanceQuantities(internalID, generations, currentCount);
            MMOItem_Shrub_Manager.SaveShrubInstanceTimes(internalID, lastGenerationDate, lastTimeConditionsNotMet);
        }
    }

    /**
     * When the block under the shrub is no longer its native material, the shrub is shaken with no
     * player and no tool, then unregistered with a drop.
     */
    public void NativeCheck() {

        if (!HasNativeMat()) { return; }

        if (GetLocation().getBlock().getType() != nativeMat) { Shake(null, null); Unregister(true); }
    }

    public void Shake(Player as, ItemStack with) {

        // All three checks must pass: the parent accepts the held item, the Vault check for the
        // player passes, and the location is not protected against them. The protection message is
        // sent before the combined check.
        boolean shakeSuccess = GetParent().CanBeShookWith(with);
        boolean protectedFail = MMOItem_Shrub_Manager.ShrubProtectedAgainst(as, GetLocation());

        if (protectedFail) { if (MMOItem_Shrubs.protectedShrubMessage != null) { as.sendMessage(OotilityCeption.ParseColour(OotilityCeption.ParseConsoleCommand(MMOItem_Shrub.ParseAsShrub(MMOItem_Shrubs.protectedShrubMessage, this), as, as, GetLocation().getBlock(), with))); } }
        shakeSuccess = shakeSuccess && GetParent().VaultCanShake(as) && !protectedFail;
        if (shakeSuccess) {
            // An empty shrub does nothing, so no Vault charge or command is applied for a shake
            // without produce.
            if (currentCount > 0) { // It has a harvest to shake~

                // With harvest reset on, the generation timer restarts only when the shrub was
                // shaken at full capacity; partial harvests keep the old timer.
                if (GetParent().HarvestReset()) {
                    if (currentCount == GetParent().getMaxCapacity()) {

                        // Only reset if you shook it full
                        lastGenerationDate = OptimizedTimeFormat.Convert(OptimizedTimeFormat.GetCurrentTime());
                        MMOItem_Shrub_Manager.SaveShrubInstanceTimes(internalID, lastGenerationDate, lastTimeConditionsNotMet);
                    }
                }

                // Order: the shaker is charged, the shake command runs, the owner is paid, and
                // finally DropProduce empties and saves the stock.
                GetParent().VaultShakeApply(as);
                GetParent().RunCommandOnShake(as, this);

                VaultRevenue();

                DropProduce();
            }
        }
    }

    /**
     * Revenue goes to the stored owner, not to the shaker, and is skipped while owner is null, for
     * example when that player has never played.
     */
    void VaultRevenue() {
        // Only if you DO receive this kind of revenue
        if (Belvafen_Ootilities_Plugin.foundVault && GetParent().HasVaultRevenue() && owner != null) {
            PlusMinusPercent pmp = GetParent().VaultRevenueOperation();
            GooPVault.SetPlayerBalance(owner, pmp, false);
        }
    }

    public void DropProduce() { DropProduce(null); }
    /**
     * A null argument drops the whole stock, zeroes it and refreshes the display. A non-null
     * argument drops that many units and leaves the stock and the display untouched. An empty
     * stock returns early only in the first mode.
     */
    public void DropProduce(Integer asAutoDrop) {

        if (currentCount == 0 && asAutoDrop == null) { return; }

        // When the parent's generated item is air or null, nothing is dropped, but the stock is
        // still zeroed and saved below.
        if (!OotilityCeption.IsAirNullAllowed(GetParent().mmoitem_Generated)) {

            // In case its auto-dropped
            int kount = currentCount;
            if (asAutoDrop != null) { kount = asAutoDrop; }

            // Runs kount times (1 to kount inclusive), one dropItem each. When the parent forces
            // regeneration, the generated item is regenerated after every drop, so successive
            // drops can differ.
            for(int i = 1; i <= kount; i++) {

                GetWorld().dropItem(NextRandomDropLocation(), GetParent().mmoitem_Generated);

                if (GetParent().ForcesRegeneration()) {
                    GetParent().RegenerateGenerated(false);
                }
            }
        }

        if (asAutoDrop == null) { currentCount = 0; }
        MMOItem_Shrub_Manager.SaveShrubInstanceQuantities(internalID, generations, currentCount);
        if (asAutoDrop == null) {
            AdjustDisplay();
        }

        // Once the lifetime total reaches the parent's max resources, the shrub unregisters
        // without its own drop, and then the block is broken naturally. A null max means no limit.
        if (GetParent().getMaxResources() != null) {

            if (GetParent().getMaxResources() <= GetCummulativeGenerations()) {

                // Destroy
                Unregister(false);

                // Easiest way to make this plugin compatible with protection plugins automatically.
                GetWorld().getBlockAt(GetLocation()).breakNaturally(null);
            }
        }
    }

    /**
     * Despite the name, the result is deterministic. It is the block centre when the shrub's block
     * is passable. Otherwise it is the centre of the first air neighbour, checked in the order
     * down, up, north, south, west, east, falling back to the centre if none is air.
     */
    public Location NextRandomDropLocation() {

        // middle outwards drop
        double xShift = 0.5;
        double yShift = 0.5;
        double zShift = 0.5;

        // side spawning sadge
        if (!GetLocation().getBlock().isPassable()) {
            /********************
             * This shrub is OBSTRUCTED from the center, so drop it on one side, with a preference for the bottom */
            for(int freeSide = 0; freeSide <= 6; freeSide++) {

                // For example, an obstructed shrub with air below gets offsets (0.5, -0.5, 0.5),
                // which is the middle of the block underneath.
                if (freeSide == 0) { if (OotilityCeption.IsAir(GetLocation().getBlock().getRelative(BlockFace.DOWN).getType())) { xShift = 0.5; yShift = -0.5; zShift = 0.5; break; } } else
                if (freeSide == 1) { if (OotilityCeption.IsAir(GetLocation().getBlock().getRelative(BlockFace.UP).getType())) { xShift = 0.5; yShift = 1.5; zShift = 0.5; break; } } else
                if (freeSide == 2) { if (OotilityCeption.IsAir(GetLocation().getBlock().getRelative(BlockFace.NORTH).getType())) { xShift = 0.5; yShift = 0.5; zShift = -0.5; break; } } else
                if (freeSide == 3) { if (OotilityCeption.IsAir(GetLocation().getBlock().getRelative(BlockFace.SOUTH).getType())) { xShift = 0.5; yShift = 0.5; zShift = 1.5; break; } } else
                if (freeSide == 4) { if (OotilityCeption.IsAir(GetLocation().getBlock().getRelative(BlockFace.WEST).getType())) { xShift = -0.5; yShift = 0.5; zShift = 0.5; break; } } else
                if (freeSide == 5) { if (OotilityCeption.IsAir(GetLocation().getBlock().getRelative(BlockFace.EAST).getType())) { xShift = 1.5; yShift = 0.5; zShift = 0.5; break; } } else
                { xShift = 0.5; yShift = 0.5; zShift = 0.5; break; } }
        }

        // The offsets are built as a Location and then have the shrub's coordinates added, so they
        // act as relative shifts.
        return new Location(GetWorld(), xShift, yShift, zShift).add(GetLocation());
    }

    /**
     * Makes Unregister run once; every later call returns immediately.
     */
    boolean destroyed = false;
    public void MarkForDestruction() { markForDestruction = true; }
    /**
     * With a drop, the remaining-resource ratio is 1 - generations/max: max 10 with 4 generated
     * gives 0.6. The item is dropped only if this exceeds the parent's recovery value, and without
     * a max the ratio is 1.
     */
    public void Unregister(boolean withDrop) {

        // Could potentially be assigned to many instances
        if (destroyed) { return; }
        destroyed = true;

        if (withDrop) {

            // Drop resources
            double cumulative = GetCummulativeGenerations(); double resources = 1D;

            // Has Max resources, so ratio resources, the rest is a discount on resources
            if (GetParent().getMaxResources() != null) {
                double max = GetParent().getMaxResources();

                resources = 1D - cumulative / max;
            }

            if (resources > GetParent().GetRecovery()) {

                // The origin MMOItem is preferred when known. The native block is the fallback,
                // and it is dropped only if set and not air. Seed-type parents drop neither.
                if (!mmoitem_type_origin.equals("null") && !GetParent().IsSeeds()) {
                    ItemStack drop = GooPMMOItems.GetMMOItemOrDefault(mmoitem_type_origin, mmoitem_id_origin);
                    GetWorld().dropItem(new Location(GetWorld(), 0.5, 0, 0.5).add(GetLocation()), drop);
                } else {
                    if (HasNativeMat() && !GetParent().IsSeeds() && !OotilityCeption.IsAir(nativeMat)) {

                        // Only if it isn't seeds
                        GetWorld().dropItem(new Location(GetWorld(), 0.5, 0, 0.5).add(GetLocation()), new ItemStack(nativeMat));
                    }
                }
            }
        }

        // Removes the shrub from storage, the parent's instance list and both manager maps before
        // the location slot is touched.
        MMOItem_Shrub_Manager.DeleteShrubInstance(internalID);
        GetParent().instances.remove(this);
        MMOItem_Shrub_Manager.shrubInstanceLink.remove(internalID);
        MMOItem_Shrub_Manager.instanceShrubStorages.remove(internalID);

        // The location slot is cleared only if it still points at this shrub. When it holds
        // another shrub or nothing, the stand is looked up again by the stored UUID and removed,
        // in case the field had lost track of it.
        MMOItem_Shrub_Instance inst = MMOItem_Shrub_Manager.GetShrubAt(GetLocation());
        if (inst != null) { if (inst.internalID == internalID) {

            MMOItem_Shrub_Manager.SetShrubAt(GetLocation(), null);

        } else {
            /*
             * The Display UUID is restored correctly
             * Hence the next line is viable.
             * Getting from the UUID here is just to double check eventuals cases where
             * instance UUIDs get reset but a display is still running
             *
             * This is useful when a Shrub is unregistered but its display hasn't been
             * removed for the same reasons. */
            display = (ArmorStand) OotilityCeption.getEntityByUniqueId(displayUUID);
            if (display != null) { GetArmorStandDisplay().remove(); } } } else {
            display = (ArmorStand) OotilityCeption.getEntityByUniqueId(displayUUID);
            if (display != null) { GetArmorStandDisplay().remove(); } }

        // The last step removes whatever stand the field still holds and clears the reference.
        if (GetArmorStandDisplay() != null) { GetArmorStandDisplay().remove(); display = null; }
    }

    /**
     * manualRemove true means the caller has already cleared the old location slot. The new slot
     * is claimed before the location changes.
     */
    public void UpdatePosition(Location newLoc, boolean manualRemove) {

        if (!manualRemove) { MMOItem_Shrub_Manager.SetShrubAt(GetLocation(), null); }
        MMOItem_Shrub_Manager.SetShrubAt(newLoc, this);

        location = newLoc;
        // Read from the Chunk here, rather than computed by floor division as in the constructor.
        chunkX = newLoc.getChunk().getX();
        chunkZ = newLoc.getChunk().getZ();

        // The new location is written to storage only when realtimeLocation is on; otherwise it
        // lives only in memory.
        if (MMOItem_Shrubs.realtimeLocation) {
            MMOItem_Shrub_Manager.SaveShrubInstanceLocation(internalID, newLoc);
        }

        RepositionDisplay();
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    //
    //
    //        Here is that god awful code
    //
    //
    //
    void SetDisplayItem(EquipmentSlot slot, ItemStack itm) {

        // HAND and any other slot not listed fall to the default case and set the main hand.
        // Nothing happens without a display or equipment.
        if (display != null) {

            EntityEquipment equ = display.getEquipment();
            if (equ != null) {

                switch (slot) {
                    case HEAD: { GetArmorStandDisplay().getEquipment().setHelmet(itm); break; }
                    case CHEST: { GetArmorStandDisplay().getEquipment().setChestplate(itm); break; }
                    case LEGS: { GetArmorStandDisplay().getEquipment().setLeggings(itm); break; }
                    case FEET: { GetArmorStandDisplay().getEquipment().setBoots(itm); break; }
                    case OFF_HAND: { GetArmorStandDisplay().getEquipment().setItemInOffHand(itm); break; }
                    default: { GetArmorStandDisplay().getEquipment().setItemInMainHand(itm); break; }
                }
            }
        }
    }

    /**
     * False until RegenDisplayPose poses the stand, and reset whenever CorroborateDisplay spawns a
     * new one, so AdjustDisplay poses each stand once. Spark re-poses on every call regardless.
     */
    boolean basePoseRegeneration = false;
    /**
     * Ensures this display has enough arms in the correct places,
     * as well as the correct pose that it is supposed to have that way. */
    public void AdjustDisplay() {

        // The head shows produce whenever there is stock. The main hand shows it only when full
        // and capacity is above 1. The off hand shows it when more than half full and capacity is
        // at least 3. With capacity 4: count 2 shows the head only (0.5 is not above 0.5), 3 adds
        // the off hand, and 4 shows all three.
        if (MMOItem_Shrubs.useArmorStands && IsLoaded()) { CorroborateDisplay(); if (!basePoseRegeneration) { RegenDisplayPose(GetParent().type); }

            if (currentCount > 0) {
                SetDisplayItem(EquipmentSlot.HEAD, GetParent().mmoitem_Generated);

                double cap = GetParent().getMaxCapacity();
                if (cap > 1) {

                    if (currentCount == cap) {
                        SetDisplayItem(EquipmentSlot.HAND, GetParent().mmoitem_Generated);

                    } else {
                        SetDisplayItem(EquipmentSlot.HAND, null);
                    }

                    if (cap >= 3) {
                        if (currentCount / cap > 0.5D) {
                            SetDisplayItem(EquipmentSlot.OFF_HAND, GetParent().mmoitem_Generated);

                        } else {
                            SetDisplayItem(EquipmentSlot.OFF_HAND, null);
                        }
                    }
                }

            } else { SetDisplayItem(EquipmentSlot.HEAD, null); SetDisplayItem(EquipmentSlot.HAND, null); SetDisplayItem(EquipmentSlot.OFF_HAND, null); } }
    }

    /**
     * Makes sure this Display exists properly
     * wherever it is supposed to.
     */
    void CorroborateDisplay() {

        // Nothing is spawned for a destroyed shrub, with armor stands disabled, or in an unloaded
        // chunk.
        if (MMOItem_Shrubs.useArmorStands && !destroyed) {

            // Only while the chunk is loaded
            if (!IsLoaded()) { return; }

            // if no display, or display is dead or not valid
            boolean reGen = false;
            // A stand that exists but is dead or invalid is treated the same as a missing one and
            // replaced.
            if (GetArmorStandDisplay() == null) { reGen = true; } else { if (GetArmorStandDisplay().isDead() || !GetArmorStandDisplay().isValid()) { reGen = true; } }
            if (reGen) {
                // Hacer uno nuevo
                display = (ArmorStand) GetWorld().spawnEntity(new Location(GetWorld(), 0, 0, 0), EntityType.ARMOR_STAND);
                displayUUID = display.getUniqueId().toString();

                display.setInvulnerable(true);
                display.setMarker(true);
                display.setVisible(false);

                display.setGravity(false);
                display.setSilent(true);
                display.addScoreboardTag("MMOItem_Shrub");

                basePoseRegeneration = false;
                GetArmorStandDisplay().teleport(GetDisplayLocation(GetParent().getType()));
                // The new UUID is saved at once, so DisplayLinkAttempt can relink this stand after
                // a reload.
                MMOItem_Shrub_Manager.SaveShrubInstanceArmorStand(internalID, displayUUID);
            }
        }
    }

    /**
     * Alignment of the arms depending on the shrub type */
    public void RegenDisplayPose(AlternativeTypes as) {

        // Posing only applies to a live stand. Arm pitches are drawn from GetRandomInt ranges, and
        // each arm's roll is either 0 or 90 degrees (360 or 270 on the left), so every call can
        // change the look.
        if (display != null) { if (GetArmorStandDisplay().isValid() && !GetArmorStandDisplay().isDead()) {
            basePoseRegeneration = true;

            switch (as) {
                case VAT: {

                    GetArmorStandDisplay().setSmall(false);

                    GetArmorStandDisplay().setHeadPose(new EulerAngle(Rads(00), Rads(00), Rads(00)));
                    GetArmorStandDisplay().setRightArmPose(new EulerAngle(Rads(OotilityCeption.GetRandomInt(160, 250)), Rads(0), Rads(90 * OotilityCeption.GetRandomInt(0, 1))));
                    GetArmorStandDisplay().setLeftArmPose(new EulerAngle(Rads(OotilityCeption.GetRandomInt(160, 250)), Rads(0), Rads(360 - (90 * OotilityCeption.GetRandomInt(0, 1)))));
                    break;
                }

                case PEEK: {

                    GetArmorStandDisplay().setSmall(true);

                    GetArmorStandDisplay().setHeadPose(new EulerAngle(Rads(00), Rads(00), Rads(00)));
                    GetArmorStandDisplay().setRightArmPose(new EulerAngle(Rads(OotilityCeption.GetRandomInt(0, 360)), Rads(0), Rads(90 * OotilityCeption.GetRandomInt(0, 1))));
                    GetArmorStandDisplay().setLeftArmPose(new EulerAngle(Rads(OotilityCeption.GetRandomInt(0, 360)), Rads(0), Rads(360 - (90 * OotilityCeption.GetRandomInt(0, 1)))));
                    break;
                }

                default: {

                    GetArmorStandDisplay().setSmall(true);

                    // The default type flips the head by 180 degrees on a small stand; VAT uses a
                    // full-size stand with the arms in a narrower upward band.
                    GetArmorStandDisplay().setHeadPose(new EulerAngle(Rads(180), Rads(00), Rads(00)));
                    GetArmorStandDisplay().setRightArmPose(new EulerAngle(Rads(OotilityCeption.GetRandomInt(0, 360)), Rads(0), Rads(90 * OotilityCeption.GetRandomInt(0, 1))));
                    GetArmorStandDisplay().setLeftArmPose(new EulerAngle(Rads(OotilityCeption.GetRandomInt(0, 360)), Rads(0), Rads(360 - (90 * OotilityCeption.GetRandomInt(0, 1)))));
                    break;
                }
            }

        } }

        // Runs even when no stand exists, because RepositionDisplay checks for that itself.
        RepositionDisplay();
    }

    /**
     * FIRE TICKS!
     * fire and correct environment resync pose and shit */
    public void Spark(AlternativeTypes as) { if (destroyed) { return; }

        // Order: a destroyed shrub returns at once, a marked one is unregistered with a drop, and
        // otherwise only an existing stand is refreshed, since a null display skips
        // CorroborateDisplay here.
        if (!markForDestruction) {

            // If it has a display
            if (GetArmorStandDisplay() != null) { if (!MMOItem_Shrubs.useArmorStands) {

                // Shap the frick, let it be gone
                DestroyDisplay();

            } else {

                // Make sure it IS and isn't a zombie
                CorroborateDisplay();

                // Make sure the animation is correct while at it
                RegenDisplayPose(as);

                // No flametick removal check~
                if (GetParent().getGlowing()) { GetArmorStandDisplay().setFireTicks(32767); } else { GetArmorStandDisplay().setFireTicks(0); } } }

        } else { Unregister(true); }
    }

    /**
     * Degrees to radians: 180 gives π, 90 gives π/2.
     */
    double Rads(double degs) {
        return (degs * Math.PI)/180D;
    }

    Location GetDisplayLocation(AlternativeTypes as) {

        // The placement follows the parent's current type. VAT stands sit lower (-0.20) when
        // glowing and just above the block (0.01) otherwise; every other type sits at the block's
        // base, all centred at +0.5 on X and Z.
        switch (GetParent().getType()) {

            case VAT: {

                if (GetParent().glowing) { return new Location(GetWorld(), 0.5D, -0.20D, 0.5D).add(GetLocation()); }
                else { return new Location(GetWorld(), 0.5D, 0.01D, 0.5D).add(GetLocation()); } }

            default: return new Location(GetWorld(), 0.5D, 0D, 0.5D).add(GetLocation());
        }
    }

    void RepositionDisplay() {

        // Only a live stand is moved.
        if (GetArmorStandDisplay() != null) { if (GetArmorStandDisplay().isValid() && !GetArmorStandDisplay().isDead()) {
            GetArmorStandDisplay().teleport(GetDisplayLocation(GetParent().getType()));
        } }
    }

    public void DestroyDisplay() {

        // Setting "null" and saving it keeps DisplayLinkAttempt from relinking the removed stand
        // later.
        if (GetArmorStandDisplay() != null) { GetArmorStandDisplay().remove(); displayUUID = "null"; MMOItem_Shrub_Manager.SaveShrubInstanceArmorStand(internalID, displayUUID);

        }
    }
}
