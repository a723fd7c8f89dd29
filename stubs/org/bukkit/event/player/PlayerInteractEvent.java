// Stand-in for Bukkit's PlayerInteractEvent; as in Bukkit it starts cancelled when no block was clicked (test/host double, not the real API).
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.ItemStack;

public class PlayerInteractEvent extends PlayerEvent implements Cancellable {
    private final Action action;
    private final ItemStack item;
    private final Block clicked;
    private final BlockFace face;
    /**
     * A plain flag here; Bukkit derives cancellation from useInteractedBlock() and also has
     * useItemInHand(), and this stub has neither.
     */
    private boolean cancelled;
    public PlayerInteractEvent(Player who, Action action, ItemStack item, Block clickedBlock, BlockFace clickedFace) {
        super(who); this.action = action; this.item = item; clicked = clickedBlock; face = clickedFace; cancelled = clickedBlock == null;
    }
    public Action getAction() { return action; }
    public ItemStack getItem() { return item; }
    public Block getClickedBlock() { return clicked; }
    public BlockFace getBlockFace() { return face; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean c) { cancelled = c; }
}
