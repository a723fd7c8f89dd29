// Stand-in implementations of the entity interfaces (stand-in only; the real server has its own) (test/host double).
package org.bukkit.entity;

import java.util.*;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.util.EulerAngle;

public abstract class SimpleEntity implements Entity {
    private final UUID id = UUID.randomUUID();
    private Location location;
    private boolean dead, gravity = true, silent, invulnerable;
    private int fireTicks;
    private final Set<String> tags = new LinkedHashSet<>();

    protected SimpleEntity(Location location) { this.location = location.clone(); }
    public UUID getUniqueId() { return id; }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }
    public boolean teleport(Location l) { location = l.clone(); return true; }
    public void remove() { dead = true; }
    public boolean isDead() { return dead; }
    public boolean isValid() { return !dead && getWorld().getChunkAt(location).isLoaded(); }
    public Set<String> getScoreboardTags() { return tags; }
    /**
     * This stub sets no limit on tags, while the server refuses to add more than 1024 to one
     * entity.
     */
    public boolean addScoreboardTag(String tag) { return tags.add(tag); }
    public int getFireTicks() { return fireTicks; }
    public void setFireTicks(int t) { fireTicks = t; }
    public void setGravity(boolean g) { gravity = g; }
    public boolean hasGravity() { return gravity; }
    public void setSilent(boolean s) { silent = s; }
    public boolean isSilent() { return silent; }
    public void setInvulnerable(boolean i) { invulnerable = i; }
    public boolean isInvulnerable() { return invulnerable; }
    @Override public String toString() { return getClass().getSimpleName() + "{" + id + " at " + location + "}"; }

    public static class SimpleArmorStand extends SimpleEntity implements ArmorStand {
        private final EntityEquipment equipment = new EntityEquipment();
        private boolean marker, visible = true, small;
        private EulerAngle head = new EulerAngle(0, 0, 0), rightArm = new EulerAngle(0, 0, 0), leftArm = new EulerAngle(0, 0, 0);
        public SimpleArmorStand(Location l) { super(l); }
        public EntityEquipment getEquipment() { return equipment; }
        public boolean isMarker() { return marker; }
        public void setMarker(boolean m) { marker = m; }
        public boolean isVisible() { return visible; }
        public void setVisible(boolean v) { visible = v; }
        public boolean isSmall() { return small; }
        public void setSmall(boolean s) { small = s; }
        public EulerAngle getHeadPose() { return head; }
        public void setHeadPose(EulerAngle p) { head = p; }
        public EulerAngle getRightArmPose() { return rightArm; }
        public void setRightArmPose(EulerAngle p) { rightArm = p; }
        public EulerAngle getLeftArmPose() { return leftArm; }
        public void setLeftArmPose(EulerAngle p) { leftArm = p; }
    }

    public static class SimpleItem extends SimpleEntity implements Item {
        private final ItemStack stack;
        public SimpleItem(Location l, ItemStack stack) { super(l); this.stack = stack; }
        public ItemStack getItemStack() { return stack; }
    }

    public static class SimplePlayer extends SimpleEntity implements Player {
        private final String name;
        private GameMode mode = GameMode.SURVIVAL;
        private boolean sneaking;
        private final PlayerInventory inventory = new PlayerInventory();
        private final List<String> messages = new ArrayList<>();
        public SimplePlayer(String name, Location l) { super(l); this.name = name; }
        public String getName() { return name; }
        /**
         * This stub always returns true, even for a player who has just joined for the first time,
         * for whom Bukkit gives false.
         */
        public boolean hasPlayedBefore() { return true; }
        public GameMode getGameMode() { return mode; }
        public void setGameMode(GameMode m) { mode = m; }
        public boolean isSneaking() { return sneaking; }
        public void setSneaking(boolean s) { sneaking = s; }
        public PlayerInventory getInventory() { return inventory; }
        /**
         * This stub does nothing, while Bukkit sends the particles to this player's client.
         */
        public void spawnParticle(Particle p, double x, double y, double z, int count, double ox, double oy, double oz) {}
        public void sendMessage(String message) { messages.add(message); }
        public List<String> getReceivedMessages() { return messages; }
    }

    public record SimpleOfflinePlayer(UUID getUniqueId) implements OfflinePlayer {
        public String getName() { return null; }
        public boolean hasPlayedBefore() { return false; }
    }
}
