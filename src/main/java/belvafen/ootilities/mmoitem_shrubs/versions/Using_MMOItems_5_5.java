/*
 * Resolves the edited item's id from an EditionInventory by choosing at runtime between two API
 * shapes, caching that choice in a shared static flag.
 */
package belvafen.ootilities.mmoitem_shrubs.versions;

import java.lang.reflect.Method;

import net.Indyuce.mmoitems.gui.edition.EditionInventory;

public class Using_MMOItems_5_5 {

    /**
     * Null until the first check; true then selects getEdited().getId(), false selects
     * getItemId().
     */
    public static Boolean using5_5 = null;

    // The 5.5 API is assumed when EditionInventory no longer exposes getItemId
    public static void VersionCheck() {
        boolean hasMethod = false;

        // getMethods includes inherited public methods, so a getItemId declared in a superclass
        // also counts.
        for(Method m : EditionInventory.class.getMethods()) {
            if(m.getName().equals("getItemId")) {
                hasMethod = true;
                break;
            }
        }
        using5_5 = !hasMethod;
    }

    public static String GetId(EditionInventory inventory) {
        // Runs the reflective check lazily, only while the flag is still null.
        if(using5_5 == null)
            VersionCheck();

        if(using5_5)
            return inventory.getEdited().getId();
        else
            return inventory.getItemId();
    }
}
