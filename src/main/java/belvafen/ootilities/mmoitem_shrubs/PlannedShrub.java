package belvafen.ootilities.mmoitem_shrubs;

import org.bukkit.OfflinePlayer;

/**
 * A shrub waiting to be planted once a tree has grown.
 */
public class PlannedShrub {
    MMOItem_Shrub type;
    OfflinePlayer owner;

    public PlannedShrub(MMOItem_Shrub shrubType, OfflinePlayer shrubOwner) { type = shrubType; owner = shrubOwner; }

    public MMOItem_Shrub getType() { return type; }
    public OfflinePlayer getOwner() { return owner; }
}
