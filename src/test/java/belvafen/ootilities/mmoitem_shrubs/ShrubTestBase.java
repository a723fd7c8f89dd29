/*
 * Shared harness for the shrub tests. Each test writes YAML into a fresh MMOItem_Shrubs data
 * folder. Start then registers the produce template, builds a server, world and player, and
 * enables the plug-in on those files. The helpers fire Bukkit events directly and read results
 * back from the world, the manager and the saved world file. Files must be written before Start or
 * Restart, because the plug-in reads them as it enables. After each test, any exception recorded
 * by an event handler fails it.
 */
package belvafen.ootilities.mmoitem_shrubs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import belvafen.ootilities.belvafen_ootilities_plugin.Belvafen_Ootilities_Plugin;
import belvafen.ootilities.belvafen_ootilities_plugin.misc.OptimizedTimeFormat;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.Indyuce.mmoitems.MMOItems;
import net.Indyuce.mmoitems.api.Type;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the plug-in as the stand-in server joins it: the plug-in named in plugin.yml is loaded
 * and enabled on a data folder holding the given shrub types (and planted shrubs).
 */
abstract class ShrubTestBase {
    /**
     * JUnit gives each test its own empty folder, so saved shrubs never carry over between tests.
     */
    @TempDir File plugins;
    Server server;
    World world;
    Player player;
    JavaPlugin plugin;

    File DataFile(String path) { return new File(plugins, "MMOItem_Shrubs/" + path); }

    void Write(String path, String content) throws Exception {
        File f = DataFile(path);
        // Creates the parent folders, such as shrubs/ for shrubs/world.yml.
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), content);
    }

    void Start(String types) throws Exception {
        Write("shrub_types.yml", types);
        // These compatibility flags are static and would otherwise survive between tests. Clearing
        // them starts every test without Vault, Towny or GriefPrevention, so a test that wants one
        // sets it after Start.
        Belvafen_Ootilities_Plugin.foundVault = false;
        Belvafen_Ootilities_Plugin.foundTowny = false;
        Belvafen_Ootilities_Plugin.foundGriefPrevention = false;
        MMOItems.plugin.ClearTemplates();
        // Every type built by Type produces CONSUMABLE BERRY, registered here as an apple named
        // Berry; this is why tests count APPLE drops.
        MMOItems.plugin.RegisterTemplate("CONSUMABLE", "BERRY", Material.APPLE, "Berry", Map.of());
        Restart();
    }

    // A server start on the same data folder
    void Restart() {
        // A new server on the same folder, so files the plug-in saved earlier are read again.
        server = new Server(plugins);
        Bukkit.setServer(server);
        world = server.createWorld("world", World.Environment.NORMAL);
        // 6000 ticks is midday in the Minecraft day cycle.
        world.setTime(6000);
        // Gardener is the name the command and message tests expect.
        player = server.addPlayer("Gardener", world);
        plugin = server.loadPlugin();
        server.enablePlugin(plugin);
    }

    /**
     * The server records handler errors instead of throwing them, so the list is checked after
     * every test.
     */
    @AfterEach
    void NoHandlerErrors() { if (server != null) assertEquals(List.of(), server.getHandlerErrors()); }

    // An MMOItems block item that plants the given Shrub Type
    ItemStack ShrubItem(String shrubType, Material block, String type) {
        // Registered again on each call under shrubType_ITEM, carrying the SHRUB_TYPE stat set to
        // the shrub type.
        MMOItems.plugin.RegisterTemplate(type, shrubType + "_ITEM", block, shrubType, Map.of("SHRUB_TYPE", shrubType));
        return MMOItems.plugin.getItem(Type.get(type), shrubType + "_ITEM");
    }

    <T extends Event> T Fire(T event) { server.getPluginManager().callEvent(event); return event; }

    // The block is set first, as the real server does, then the event fires
    BlockPlaceEvent Place(Block at, Material mat, ItemStack hand) {
        at.setType(mat);
        player.getInventory().setItemInMainHand(hand);
        // Placed against the block below, with canBuild set to true and the main hand.
        return Fire(new BlockPlaceEvent(at, at.getState(), at.getRelative(BlockFace.DOWN), hand, player, true, EquipmentSlot.HAND));
    }

    MMOItem_Shrub_Instance Plant(String shrubType, int x, int y, int z, Material mat) {
        Place(world.getBlockAt(x, y, z), mat, ShrubItem(shrubType, mat, "BLOCK"));
        // Null when the place event did not plant a shrub.
        return MMOItem_Shrub_Manager.GetShrubAt(world.getBlockAt(x, y, z).getLocation());
    }

    PlayerInteractEvent RightClick(Block block, ItemStack hand) {
        // A null hand means an empty hand. The event holds this same stack, so an item it uses
        // shows up in the stack's amount.
        player.getInventory().setItemInMainHand(hand);
        return Fire(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, hand, block, BlockFace.UP));
    }

    List<ItemStack> Drops() {
        // Collects every item entity in the world, so the list grows across a test and assertions
        // count totals.
        List<ItemStack> ret = new ArrayList<>();
        for (Entity e : world.getEntities()) if (e instanceof Item) ret.add(((Item) e).getItemStack());
        return ret;
    }

    /**
     * Read again from disk on each call, so it shows what the plug-in has written so far.
     */
    YamlConfiguration Saved() { return YamlConfiguration.loadConfiguration(DataFile("shrubs/world.yml")); }

    // A shrub type producing the Berry, with the given rules
    static String Type(String name, String... rules) {
        StringBuilder b = new StringBuilder(name + ":\n  Produced_MMOItem_Type: CONSUMABLE\n  Produced_MMOItem_ID: BERRY\n");
        for (String r : rules) b.append("  ").append(r).append('\n');
        return b.toString();
    }

    // A saved shrub at (x, 64, 0)
    static String Shrub(long id, String parent, int x, String... values) {
        // A location is written as the world name and x, y, z separated by spaces.
        StringBuilder b = new StringBuilder("Shrub_" + id + ":\n  Parent: " + parent + "\n  Location: world " + x + " 64 0\n");
        for (String v : values) b.append("  ").append(v).append('\n');
        return b.toString();
    }

    // Quoted, as the plug-in's own saves are: unquoted YAML reads a timestamp
    static String Ago(double minutes) { return "'" + MinutesAgo(minutes) + "'"; }

    static String MinutesAgo(double minutes) {
        // Minutes become whole seconds, so 30 gives 1800, before the time is formatted the way the
        // plug-in formats it.
        return OptimizedTimeFormat.toString(OptimizedTimeFormat.Convert(LocalDateTime.now().minusSeconds((long) (minutes * 60))));
    }
}
