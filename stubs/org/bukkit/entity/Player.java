// Stand-in for Bukkit's Player; getReceivedMessages is stand-in only (test/host double, not the real API).
package org.bukkit.entity;

import java.util.List;
import org.bukkit.GameMode;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public interface Player extends OfflinePlayer, CommandSender, Entity {
    GameMode getGameMode();
    void setGameMode(GameMode mode);
    boolean isSneaking();
    void setSneaking(boolean sneak);
    PlayerInventory getInventory();
    void spawnParticle(Particle particle, double x, double y, double z, int count, double offsetX, double offsetY, double offsetZ);
    List<String> getReceivedMessages();
}
