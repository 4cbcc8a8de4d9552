// Stand-in for Minecraft's PoiTypes: plain, written from this mod's calls.
package net.minecraft.world.entity.ai.village.poi;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class PoiTypes {
    public static final ResourceKey<PoiType> LIGHTNING_ROD =
            ResourceKey.create(Registries.POINT_OF_INTEREST_TYPE, ResourceLocation.withDefaultNamespace("lightning_rod"));

    private PoiTypes() {}
}
