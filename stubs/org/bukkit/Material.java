// Stand-in for Bukkit's Material: the constants the plug-in, its configs and tests name (test/host double, not the real API).
package org.bukkit;

import java.util.Locale;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.SimpleBlockData;

public enum Material {
    AIR, CAVE_AIR, VOID_AIR, STONE, COBBLESTONE, DIRT, COARSE_DIRT, PODZOL, MYCELIUM, GRASS_BLOCK, FARMLAND, SAND, GRAVEL, CLAY,
    SOUL_SAND, NETHERRACK, END_STONE, OBSIDIAN, BEDROCK, PISTON, STICKY_PISTON, WATER, LAVA, OAK_LOG, OAK_PLANKS, GLASS,
    OAK_LEAVES, SPRUCE_LEAVES, BIRCH_LEAVES, JUNGLE_LEAVES, ACACIA_LEAVES, DARK_OAK_LEAVES, AZALEA_LEAVES, FLOWERING_AZALEA_LEAVES, MANGROVE_LEAVES,
    OAK_SAPLING, SPRUCE_SAPLING, BIRCH_SAPLING, JUNGLE_SAPLING, ACACIA_SAPLING, DARK_OAK_SAPLING,
    TALL_GRASS, SUNFLOWER, LARGE_FERN, LILAC, ROSE_BUSH, PEONY, GRASS, FERN, DANDELION, POPPY, WHEAT, SWEET_BERRY_BUSH,
    MELON, PUMPKIN, BONE_MEAL, WHEAT_SEEDS, APPLE, STICK, SHEARS, GOLDEN_HOE, DIAMOND_HOE, IRON_HOE, BARRIER, PAPER, EMERALD, DIAMOND;

    public boolean isAir() { return this == AIR || this == CAVE_AIR || this == VOID_AIR; }

    /**
     * Any constant gets block data here, items such as BONE_MEAL too, while Bukkit throws
     * IllegalArgumentException for a material that is not a block.
     */
    public BlockData createBlockData() {
        switch (this) {
            case TALL_GRASS: case SUNFLOWER: case LARGE_FERN: case LILAC: case ROSE_BUSH: case PEONY: return new SimpleBlockData.BisectedData(this);
            default: return name().endsWith("_LEAVES") ? new SimpleBlockData.LeavesData(this) : new SimpleBlockData(this);
        }
    }

    public static Material matchMaterial(String name) {
        // A null name gives null here, while Bukkit rejects it with IllegalArgumentException.
        if (name == null) return null;
        String f = name.startsWith("minecraft:") ? name.substring(10) : name;
        f = f.toUpperCase(Locale.ENGLISH).replaceAll("\\s+", "_").replaceAll("\\W", "");
        try { return valueOf(f); } catch (IllegalArgumentException e) { return null; }
    }
}
