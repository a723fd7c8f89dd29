package belvafen.ootilities.mmoitem_shrubs;

/**
 * Conditions a Shrub Type may require to generate, grouped by
 * MMOItem_Shrub_Instance.CheckConditions into weather, daytime,
 * altitude, dimension, distance and capacity.
 */
public enum MMOItem_Shrub_Conditions {
    RAIN, THUNDER, SUNNY,
    DAY, NIGHT, SUNSET, DAWN,
    CAVERN, UNDERGROUND, SURFACE, SKY, SPACE,
    OVERWORLD, NETHER, END,
    NEARLANDS, MEDIUMLANDS, FARLANDS,
    UNCAPPED
}
