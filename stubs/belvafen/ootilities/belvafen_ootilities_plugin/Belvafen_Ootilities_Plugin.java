// Stand-in for the utility plug-in's main class: only the integration flags the plug-in reads (test/host double).
package belvafen.ootilities.belvafen_ootilities_plugin;

public class Belvafen_Ootilities_Plugin {
    public static boolean foundVault = false;
    public static boolean foundTowny = false;
    public static boolean foundGriefPrevention = false;
    public static boolean blockImportantErrorFeedback = false;
}
