// Stand-in for NeoForge's VanillaGuiLayers: plain, written from this mod's calls.
package net.neoforged.neoforge.client.gui;

import net.minecraft.resources.ResourceLocation;

public final class VanillaGuiLayers {
    public static final ResourceLocation HOTBAR = id("hotbar");
    public static final ResourceLocation FOOD_LEVEL = id("food_level");
    public static final ResourceLocation EXPERIENCE_LEVEL = id("experience_level");
    public static final ResourceLocation BOSS_OVERLAY = id("boss_overlay");
    public static final ResourceLocation OVERLAY_MESSAGE = id("overlay_message");

    /** The vanilla layers the mod places its own against (and the action bar's), bottom first. */
    public static final ResourceLocation[] ORDER = {HOTBAR, FOOD_LEVEL, EXPERIENCE_LEVEL, BOSS_OVERLAY, OVERLAY_MESSAGE};

    private static ResourceLocation id(String path) { return ResourceLocation.withDefaultNamespace(path); }

    private VanillaGuiLayers() {}
}
