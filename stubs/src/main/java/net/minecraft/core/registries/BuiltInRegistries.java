// Stand-in for Minecraft's BuiltInRegistries: plain, written from this mod's calls.
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedMappedRegistry;
import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;

/** The built-in registries, empty until the loader's registration step fills them. */
public final class BuiltInRegistries {
    public static final MappedRegistry<Registry<?>> REGISTRY = new MappedRegistry<>(ResourceKey.createRegistryKey(Registries.ROOT_REGISTRY_NAME));
    public static final DefaultedRegistry<net.minecraft.world.item.Item> ITEM = createDefaulted("minecraft:air", Registries.ITEM);
    public static final DefaultedRegistry<net.minecraft.world.level.block.Block> BLOCK = createDefaulted("minecraft:air", Registries.BLOCK);
    /**
     * This is a plain registry here, whereas Minecraft's entity type registry is a defaulted one
     * with the pig as its fallback entry.
     */
    public static final Registry<net.minecraft.world.entity.EntityType<?>> ENTITY_TYPE = create(Registries.ENTITY_TYPE);
    public static final Registry<net.minecraft.world.entity.ai.attributes.Attribute> ATTRIBUTE = create(Registries.ATTRIBUTE);
    public static final Registry<net.minecraft.world.effect.MobEffect> MOB_EFFECT = create(Registries.MOB_EFFECT);
    public static final Registry<net.minecraft.sounds.SoundEvent> SOUND_EVENT = create(Registries.SOUND_EVENT);
    public static final Registry<net.minecraft.core.particles.ParticleType<?>> PARTICLE_TYPE = create(Registries.PARTICLE_TYPE);
    public static final Registry<net.minecraft.core.component.DataComponentType<?>> DATA_COMPONENT_TYPE = create(Registries.DATA_COMPONENT_TYPE);
    public static final Registry<net.minecraft.world.inventory.MenuType<?>> MENU = create(Registries.MENU);
    public static final Registry<net.minecraft.world.item.crafting.RecipeType<?>> RECIPE_TYPE = create(Registries.RECIPE_TYPE);
    public static final Registry<net.minecraft.world.item.crafting.RecipeSerializer<?>> RECIPE_SERIALIZER = create(Registries.RECIPE_SERIALIZER);
    public static final Registry<net.minecraft.world.level.block.entity.BlockEntityType<?>> BLOCK_ENTITY_TYPE = create(Registries.BLOCK_ENTITY_TYPE);
    public static final Registry<net.minecraft.world.item.CreativeModeTab> CREATIVE_MODE_TAB = create(Registries.CREATIVE_MODE_TAB);
    public static final DefaultedRegistry<net.minecraft.world.level.material.Fluid> FLUID = createDefaulted("minecraft:empty", Registries.FLUID);
    public static final Registry<net.minecraft.world.level.levelgen.feature.Feature<?>> FEATURE = create(Registries.FEATURE);
    public static final Registry<net.minecraft.world.level.levelgen.structure.StructureType<?>> STRUCTURE_TYPE = create(Registries.STRUCTURE_TYPE);
    public static final Registry<net.minecraft.world.item.ArmorMaterial> ARMOR_MATERIAL = create(Registries.ARMOR_MATERIAL);
    public static final Registry<net.minecraft.world.level.gameevent.GameEvent> GAME_EVENT = create(Registries.GAME_EVENT);
    public static final Registry<net.minecraft.world.entity.ai.village.poi.PoiType> POINT_OF_INTEREST_TYPE = create(Registries.POINT_OF_INTEREST_TYPE);

    static {
        // vanilla constants register themselves into the registries above when their class loads
        for (String name : new String[] {"net.minecraft.sounds.SoundEvents", "net.minecraft.core.particles.ParticleTypes",
                "net.minecraft.core.component.DataComponents", "net.minecraft.world.entity.EntityType",
                "net.minecraft.world.level.block.Blocks", "net.minecraft.world.level.material.Fluids",
                "net.minecraft.world.effect.MobEffects", "net.minecraft.world.entity.ai.attributes.Attributes"}) {
            // Here the registries are filled by running these classes' static initializers when
            // this class loads, and a class that is not on the classpath is skipped silently.
            // Minecraft instead fills each registry from its own bootstrap function during its
            // Bootstrap step.
            try {
                Class.forName(name, true, BuiltInRegistries.class.getClassLoader());
            } catch (ClassNotFoundException ignored) {
            }
        }
    }

    private BuiltInRegistries() {
    }

    @SuppressWarnings("unchecked")
    private static <T> Registry<T> create(ResourceKey<? extends Registry<T>> key) {
        MappedRegistry<T> registry = new MappedRegistry<>(key);
        REGISTRY.register((ResourceKey<Registry<?>>) (ResourceKey<?>) key, registry, net.minecraft.core.RegistrationInfo.BUILT_IN);
        return registry;
    }

    @SuppressWarnings("unchecked")
    private static <T> DefaultedRegistry<T> createDefaulted(String defaultKey, ResourceKey<? extends Registry<T>> key) {
        DefaultedMappedRegistry<T> registry = new DefaultedMappedRegistry<>(defaultKey, key);
        REGISTRY.register((ResourceKey<Registry<?>>) (ResourceKey<?>) key, registry, net.minecraft.core.RegistrationInfo.BUILT_IN);
        return registry;
    }

    /** Adds a registry made elsewhere (NeoForge's RegistryBuilder) to the registry of registries. */
    @SuppressWarnings("unchecked")
    public static <T> Registry<T> addRegistry(Registry<T> registry) {
        REGISTRY.register((ResourceKey<Registry<?>>) (ResourceKey<?>) registry.key(), registry, net.minecraft.core.RegistrationInfo.BUILT_IN);
        return registry;
    }
}
