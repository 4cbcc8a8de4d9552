// Stand-in for Minecraft's BiomeTags: plain, written from this mod's calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;

/**
 * Only these biome tag keys are declared, a small part of Minecraft's set.
 */
public final class BiomeTags {
    public static final TagKey<net.minecraft.world.level.biome.Biome> IS_DEEP_OCEAN = create("is_deep_ocean");
    public static final TagKey<net.minecraft.world.level.biome.Biome> IS_FOREST = create("is_forest");
    public static final TagKey<net.minecraft.world.level.biome.Biome> IS_MOUNTAIN = create("is_mountain");
    public static final TagKey<net.minecraft.world.level.biome.Biome> IS_OCEAN = create("is_ocean");
    public static final TagKey<net.minecraft.world.level.biome.Biome> IS_RIVER = create("is_river");
    public static final TagKey<net.minecraft.world.level.biome.Biome> IS_TAIGA = create("is_taiga");

    private BiomeTags() {
    }

    private static TagKey<net.minecraft.world.level.biome.Biome> create(String name) {
        return TagKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace(name));
    }
}
