// Stand-in for Minecraft's FluidTags: plain, written from this mod's calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;

/**
 * Tag keys for the lava and water fluid tags in the minecraft namespace.
 */
public final class FluidTags {
    public static final TagKey<net.minecraft.world.level.material.Fluid> LAVA = create("lava");
    public static final TagKey<net.minecraft.world.level.material.Fluid> WATER = create("water");

    private FluidTags() {
    }

    private static TagKey<net.minecraft.world.level.material.Fluid> create(String name) {
        return TagKey.create(Registries.FLUID, ResourceLocation.withDefaultNamespace(name));
    }
}
