package belvafen.ootilities.mmoitem_shrubs;

/**
 * How the armor stand display of a shrub is posed.
 */
public enum AlternativeTypes { DEFAULT, VAT, PEEK }
