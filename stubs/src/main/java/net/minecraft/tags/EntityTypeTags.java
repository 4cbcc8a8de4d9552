// Stand-in for Minecraft's EntityTypeTags: plain, written from this mod's calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;

/**
 * Only these entity type tag keys are declared, a part of Minecraft's set.
 */
public final class EntityTypeTags {
    public static final TagKey<net.minecraft.world.entity.EntityType<?>> AQUATIC = create("aquatic");
    public static final TagKey<net.minecraft.world.entity.EntityType<?>> ARTHROPOD = create("arthropod");
    public static final TagKey<net.minecraft.world.entity.EntityType<?>> ILLAGER = create("illager");
    public static final TagKey<net.minecraft.world.entity.EntityType<?>> RAIDERS = create("raiders");
    public static final TagKey<net.minecraft.world.entity.EntityType<?>> SKELETONS = create("skeletons");
    public static final TagKey<net.minecraft.world.entity.EntityType<?>> UNDEAD = create("undead");

    private EntityTypeTags() {
    }

    private static TagKey<net.minecraft.world.entity.EntityType<?>> create(String name) {
        return TagKey.create(Registries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(name));
    }
}
