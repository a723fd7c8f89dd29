/*
 * Reads config.yml into static settings, the piston blacklist and the seed masks, then loads
 * shrub_types.yml and every .yml file under shrubs before handing them to MMOItem_Shrub_Manager.
 * Once shrubs are loaded it registers the manager as a listener and checks tagged armor stands. A
 * timer then runs GrowthTick every second: each loaded shrub is sparked, checked against its
 * native block and its conditions, and once it has waited long enough it either generates produce,
 * restarts its wait on a failed roll, or autodrops when full. On disable it writes the quantities,
 * times and locations that realtime saving left unsaved. GetConfigAt caches each file pair by
 * absolute path, so every caller shares one configuration object per file.
 */
package belvafen.ootilities.mmoitem_shrubs;

import belvafen.ootilities.belvafen_ootilities_plugin.OotilityCeption;
import belvafen.ootilities.belvafen_ootilities_plugin.misc.FileConfigPair;
import belvafen.ootilities.belvafen_ootilities_plugin.misc.OptimizedTimeFormat;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import net.Indyuce.mmoitems.MMOItems;
import net.Indyuce.mmoitems.stat.type.StringStat;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * The plug-in's start: reads the settings, the shrub types and the planted
 * shrubs, listens to the world, and makes shrubs grow once a second.
 */
public class MMOItem_Shrubs extends JavaPlugin {

    /**
     * Assigned in onEnable, so getPlugin returns null before that.
     */
    public static MMOItem_Shrubs theMain;
    public static Plugin getPlugin() { return theMain; }
    public static OotilityCeption theOots = new OotilityCeption();

    // The MMOItems stat naming the Shrub Type an item plants
    public static StringStat SHRUB_TYPE = new StringStat("SHRUB_TYPE", Material.OAK_SAPLING, "Shrub Type", new String[] { "Name of the Shrub Type this item plants." }, new String[] { "all" });

    // Settings of config.yml
    public static int maxClusterSize;
    public static int clusterRadius;
    public static boolean useArmorStands;
    public static boolean realtimeSaving;
    public static boolean realtimeLocation;
    public static String protectedShrubMessage;

    // Files
    public FileConfigPair shrubTypes;
    public ArrayList<FileConfigPair> perWorldShrubLocations = new ArrayList<>();
    /**
     * Keyed by absolute path, so a file reached through different folder strings maps to one pair.
     */
    HashMap<String, FileConfigPair> registeredFiles = new HashMap<>();

    @Override
    public void onLoad() { MMOItems.plugin.getStats().register(SHRUB_TYPE); }

    @Override
    public void onEnable() {
        // Set first, so code run during the rest of enable can reach the plug-in through
        // getPlugin.
        theMain = this;

        // Settings
        saveDefaultConfig();
        FileConfiguration config = getConfig();
        maxClusterSize = config.getInt("MaxClusterSize", 8);
        clusterRadius = config.getInt("ClusterRadius", 3);
        useArmorStands = config.getBoolean("UseArmorStands", true);
        realtimeSaving = config.getBoolean("RealtimeSaving", true);
        realtimeLocation = config.getBoolean("RealtimeLocation", true);
        // Stays null when the key is absent.
        protectedShrubMessage = config.isSet("ProtectedShrubMessage") ? config.getString("ProtectedShrubMessage") : null;

        // Rebuilt on every enable; names that match no Material are logged and skipped.
        MMOItem_Shrub_Manager.blacklistedBlocks = new ArrayList<>();
        for (String raw : config.getStringList("PistonBlacklist")) {
            Material mat = Material.matchMaterial(raw);
            if (mat != null) { MMOItem_Shrub_Manager.blacklistedBlocks.add(mat); } else { theOots.ECPLog("MMOItem Shrubs", "Piston Blacklist: Material \u00a7c" + raw + "\u00a77 doesnt exist."); }
        }
        SeedsMask.LoadMasks(config.getConfigurationSection("SeedMasks"));

        // Shrub types and planted shrubs
        shrubTypes = GetConfigAt(null, "shrub_types.yml", true, false);
        perWorldShrubLocations = new ArrayList<>();
        // listFiles returns null when the shrubs folder does not exist, hence the check below.
        File[] worldFiles = new File(getDataFolder(), "shrubs").listFiles((dir, file) -> file.endsWith(".yml"));
        if (worldFiles != null) { for (File worldFile : worldFiles) { perWorldShrubLocations.add(GetConfigAt("shrubs", worldFile.getName(), false, false)); } }

        // Runs only after shrubTypes and the world files are in place.
        MMOItem_Shrub_Manager.ReloadShrubs(theOots, true);
        theOots.ECPLog("MMOItem Shrubs", "Loaded \u00a7b" + MMOItem_Shrub_Manager.loadedShrubTemplates.size() + "\u00a77 Shrub Types and \u00a7b" + MMOItem_Shrub_Manager.shrubInstanceLink.size() + "\u00a77 Shrubs.");

        Bukkit.getPluginManager().registerEvents(new MMOItem_Shrub_Manager(), this);
        // Runs after loading, so armor stands belonging to loaded shrubs can be told apart from
        // extraneous ones.
        MMOItem_Shrub_Manager.VerifyExtraneousityOfAllEntities();

        // Growth timer
        new BukkitRunnable() { public void run() { GrowthTick(); } }.runTaskTimer(this, 20L, 20L);
    }

    Random random = new Random();
    void GrowthTick() {
        // One timestamp shared by every shrub in this pass.
        MMOItem_Shrub_Manager.currentTickTime = OptimizedTimeFormat.Convert(OptimizedTimeFormat.GetCurrentTime());

        // Copies of both lists, so shrubs removed or types replaced during the pass do not break
        // the loops.
        for (MMOItem_Shrub shrubType : new ArrayList<>(MMOItem_Shrub_Manager.loadedShrubTemplates)) {
            for (MMOItem_Shrub_Instance shrub : new ArrayList<>(shrubType.instances)) {
                if (!shrub.IsLoaded()) { continue; }
                MMOItem_Shrub parent = shrub.GetParent();

                shrub.Spark(parent.getType());
                shrub.NativeCheck();
                // NativeCheck may remove a shrub whose block changed, so it is skipped once it is
                // gone from shrubInstanceLink.
                if (!MMOItem_Shrub_Manager.shrubInstanceLink.containsKey(shrub.internalID) || !shrub.CheckConditions()) { continue; }

                // Minutes since the last generation, or since conditions last failed when they must be constant
                double minutes = OptimizedTimeFormat.GetMinutesBetween(shrub.GetLastGenerationDate(), MMOItem_Shrub_Manager.currentTickTime);
                // Waiting counts from the later of the two dates: generated 60 minutes ago, last
                // failure 2 minutes ago, gives 2.
                if (parent.requireConstantConditions) { minutes = Math.min(minutes, OptimizedTimeFormat.GetMinutesBetween(shrub.GetLastTimeConditionsWerentMet(), MMOItem_Shrub_Manager.currentTickTime)); }
                // Fertilizer factor scales the wait: 10 minutes at 0.6 needs only 6.
                if (minutes < parent.minimumGenerationTime * shrub.GetFeFF()) { continue; }

                if (shrub.GetCurrentCount() < parent.getMaxCapacity()) {
                    if (random.nextInt(100) < parent.generationChance) {
                        // Adds the batch size or the space left, whichever is smaller.
                        shrub.GenerateProduce(Math.min(parent.simultaneousGenerations, parent.getMaxCapacity() - shrub.GetCurrentCount()));
                    } else {
                        // A failed roll restarts the wait from now and saves it, so the next try
                        // comes a full minimum time later.
                        shrub.lastGenerationDate = OptimizedTimeFormat.Convert(OptimizedTimeFormat.GetCurrentTime());
                        MMOItem_Shrub_Manager.SaveShrubInstanceTimes(shrub.internalID, shrub.lastGenerationDate, shrub.lastTimeConditionsNotMet);
                    }
                } else if (random.nextDouble() < parent.autodropChance) {
                    shrub.AutodropProduce(parent.simultaneousGenerations);
                }
            }
        }
    }

    @Override
    public void onDisable() {
        // Write what realtime saving skipped
        for (MMOItem_Shrub_Instance shrub : new ArrayList<>(MMOItem_Shrub_Manager.shrubInstanceLink.values())) {
            // With realtime saving on these values were already written as they changed.
            if (!realtimeSaving) {
                MMOItem_Shrub_Manager.SaveShrubInstanceQuantities(shrub.internalID, shrub.generations, shrub.currentCount);
                MMOItem_Shrub_Manager.SaveShrubInstanceTimes(shrub.internalID, shrub.lastGenerationDate, shrub.lastTimeConditionsNotMet);
            }
            if (!realtimeLocation) { MMOItem_Shrub_Manager.SaveShrubInstanceLocation(shrub.internalID, shrub.getLocation()); }
        }
    }

    /**
     * Loads a file of the data folder, or the one already loaded for it.
     * @param folder        Folder within the data folder, null for the data folder itself
     * @param file          Name of the file
     * @param fromResource  When missing, copy it from the plug-in's resources
     * @param create        When missing, create it empty
     */
    public FileConfigPair GetConfigAt(String folder, String file, boolean fromResource, boolean create) {
        String path = (folder == null ? "" : folder + "/") + file;
        File target = new File(getDataFolder(), path);
        // A cached pair is returned without reading the file again.
        if (registeredFiles.containsKey(target.getAbsolutePath())) { return registeredFiles.get(target.getAbsolutePath()); }

        if (!target.exists()) {
            // Copies the bundled file without overwriting one that exists.
            if (fromResource) { saveResource(path, false); }
            else if (create) { try { target.getParentFile().mkdirs(); target.createNewFile(); } catch (IOException e) { theOots.ECPLog("MMOItem Shrubs", "Could not create \u00a7c" + path); } }
        }

        FileConfigPair pair = new FileConfigPair(target, YamlConfiguration.loadConfiguration(target));
        // Registered so later calls and GetLatest for this path return this pair.
        registeredFiles.put(target.getAbsolutePath(), pair);
        return pair;
    }

    // The pair now registered for the same file
    public FileConfigPair GetLatest(FileConfigPair pair) { return registeredFiles.getOrDefault(pair.getFile().getAbsolutePath(), pair); }

    public void SaveFile(FileConfigPair pair) {
        // A failed save is logged, not thrown.
        try { pair.getStorage().save(pair.getFile()); }
        catch (IOException e) { theOots.ECPLog("MMOItem Shrubs", "Could not save \u00a7c" + pair.getFile().getName()); }
    }
}
