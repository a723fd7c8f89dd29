// Stand-in for Bukkit's BlockPlaceEvent (test/host double, not the real API).
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class BlockPlaceEvent extends BlockEvent implements Cancellable {
    private final BlockState replaced;
    private final Block against;
    private final ItemStack item;
    private final Player player;
    /**
     * Bukkit exposes canBuild()/setBuild(), getBlockReplacedState() and getHand(); this stub keeps
     * these values without getters.
     */
    private boolean canBuild, cancelled;
    private final EquipmentSlot hand;

    public BlockPlaceEvent(Block placed, BlockState replaced, Block against, ItemStack itemInHand, Player player, boolean canBuild, EquipmentSlot hand) {
        super(placed); this.replaced = replaced; this.against = against; item = itemInHand; this.player = player; this.canBuild = canBuild; this.hand = hand;
    }
    public Player getPlayer() { return player; }
    public Block getBlockAgainst() { return against; }
    public ItemStack getItemInHand() { return item; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean c) { cancelled = c; }
}
