// Stand-in for Minecraft's ItemTags: plain, written from this mod's calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;

public final class ItemTags {
    public static final TagKey<net.minecraft.world.item.Item> LOGS = create("logs");
    public static final TagKey<net.minecraft.world.item.Item> PLANKS = create("planks");

    private ItemTags() {
    }

    private static TagKey<net.minecraft.world.item.Item> create(String name) {
        return TagKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace(name));
    }
}
