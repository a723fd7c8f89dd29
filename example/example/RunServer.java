// Example host: runs the plug-in named in plugin.yml on the stand-in server for some seconds and prints what happened.
package example;

import java.io.File;
import java.util.List;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Drives one plug-in through enable, a set number of one-second rounds and disable, printing what
 * was recorded after each step, then counts armor stands and dropped items in every world.
 */
public class RunServer {
    /**
     * Counts of console messages, dispatched commands and handler errors already printed; show
     * resumes from these indices, so each entry prints once.
     */
    private static int shownMessages, shownCommands, shownErrors;

    public static void main(String[] args) throws Exception {
        if (args.length < 1) { System.out.println("Usage: RunServer <plugins folder> [seconds]"); return; }
        File plugins = new File(args[0]);
        // Defaults to 10 seconds; a second argument that is not a whole number makes parseInt
        // throw out of main.
        int seconds = args.length > 1 ? Integer.parseInt(args[1]) : 10;

        Server server = new Server(plugins);
        // Registered before the world is created and the plug-in is loaded, so static Bukkit calls
        // made from then on reach this server.
        Bukkit.setServer(server);
        server.createWorld("world", World.Environment.NORMAL);
        File items = new File(plugins, "MMOItems/items.yml");
        // Item templates are read only when MMOItems/items.yml exists, and before the plug-in is
        // loaded and enabled.
        if (items.exists()) net.Indyuce.mmoitems.MMOItems.plugin.LoadTemplates(items);

        JavaPlugin plugin = server.loadPlugin();
        server.enablePlugin(plugin);
        show(server);
        for (int s = 0; s < seconds; s++) {
            // Each round advances 20 ticks and then sleeps one real second, so checks that read
            // the wall clock also see time pass.
            server.tick(20);
            show(server);
            Thread.sleep(1000);
        }
        server.disablePlugin(plugin);
        show(server);

        for (World w : server.getWorlds()) {
            int stands = 0, drops = 0;
            for (Entity e : w.getEntities()) {
                if (e instanceof ArmorStand a) { stands++; System.out.println("Armor stand at " + a.getLocation() + " wears " + a.getEquipment().getHelmet()); }
                if (e instanceof Item) drops++;
            }
            System.out.println("World " + w.getName() + ": " + stands + " armor stands, " + drops + " dropped items");
        }
        System.out.println("Handler errors: " + server.getHandlerErrors().size());
    }

    // Prints what was recorded since the last call
    private static void show(Server server) {
        // Both lists are fetched on every call, and only entries past the stored indices are
        // printed.
        List<String> msgs = server.getConsoleMessages(), cmds = server.getDispatchedCommands();
        for (; shownMessages < msgs.size(); shownMessages++) System.out.println("[console] " + msgs.get(shownMessages));
        for (; shownCommands < cmds.size(); shownCommands++) System.out.println("[command] " + cmds.get(shownCommands));
        // The error list is fetched again on each pass of this loop, so errors recorded while
        // printing are also shown.
        for (; shownErrors < server.getHandlerErrors().size(); shownErrors++) System.out.println("[error] " + server.getHandlerErrors().get(shownErrors));
    }
}
