package dev.zendera.quintessence.compat;

import net.neoforged.fml.ModList;

/** The ids of mods we may wire in. */
public final class Mods {
    /**
     * These must match the ids the other mods declare; a mismatch makes loaded() false and quietly
     * turns that integration off.
     */
    public static final String LODESTONE = "lodestone";
    public static final String CURIOS = "curios";
    public static final String JEI = "jei";
    public static final String IRONS = "irons_spellbooks";
    public static final String FTB_TEAMS = "ftbteams";
    public static final String FTB_CHUNKS = "ftbchunks";
    public static final String DYNAMIC_LIGHTS = "sodiumdynamiclights";
    public static final String JADE = "jade";
    public static final String EMI = "emi";
    public static final String WTHIT = "wthit";
    public static final String TOP = "theoneprobe";
    public static final String KUBEJS = "kubejs";
    public static final String CRAFTTWEAKER = "crafttweaker";

    private Mods() {
    }

    /** True once the mod is among those that loaded; false while no mod list exists. */
    public static boolean loaded(String modId) {
        ModList list = ModList.get();
        return list != null && list.isLoaded(modId);
    }
}
