/*
 * Holds the deferred registers shared across the mod's registry classes and wires every register
 * to the mod bus in one call. register() first calls the other classes' init methods so their
 * static fields add entries to these registers. It then adds the two world-generation features,
 * and only after that attaches each register to the bus. Loot modifier codecs and the wellspring
 * structure type are added while this class initialises, which comes before any call to
 * register().
 */
package dev.zendera.quintessence.registry;

import com.mojang.serialization.MapCodec;

import dev.zendera.quintessence.magic.AddScrollModifier;
import dev.zendera.quintessence.magic.fragment.AddFragmentModifier;
import dev.zendera.quintessence.magic.necro.CryptFeature;
import dev.zendera.quintessence.magic.wellspring.WellspringFeature;
import dev.zendera.quintessence.magic.wellspring.WellspringStructure;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** Aggregates all {@link DeferredRegister}s and registers them onto the mod bus. */
public final class QRegistries {
    private QRegistries() {
    }

    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("quintessence");
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("quintessence");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "quintessence");
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "quintessence");
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "quintessence");
    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(Registries.FEATURE, "quintessence");

    public static final DeferredRegister<StructureType<?>> STRUCTURE_TYPES =
            DeferredRegister.create(Registries.STRUCTURE_TYPE, "quintessence");
    /**
     * The outer lambda is the register's supplier; the inner one is the StructureType itself,
     * whose single method returns the structure's codec.
     */
    public static final DeferredHolder<StructureType<?>, StructureType<WellspringStructure>> WELLSPRING_STRUCTURE =
            STRUCTURE_TYPES.register("wellspring", () -> () -> WellspringStructure.CODEC);

    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "quintessence");

    public static final DeferredRegister<MapCodec<? extends IGlobalLootModifier>> LOOT_MODIFIERS =
            DeferredRegister.create(NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "quintessence");

    static {
        // Runs during class initialisation, so both codecs are already in LOOT_MODIFIERS before
        // register() attaches it.
        LOOT_MODIFIERS.register("add_scroll", () -> AddScrollModifier.CODEC);
        LOOT_MODIFIERS.register("add_fragment", () -> AddFragmentModifier.CODEC);
    }

    public static void register(IEventBus modBus) {
        QItems.TABS.register(modBus);
        // These calls do nothing themselves but force each class to load. That makes its static
        // register calls add entries before the matching registers are attached below.
        QEntities.init();
        QBlocks.init();
        QLab.init(); // lab block registration statics
        QCozy.init(); // cozy block registration statics
        QMenus.init(); // menu registration statics
        QBlockEntities.init(); // block-entity registration statics
        QSounds.init(); // sound registration statics

        Migration.aliases();
        // The features are added here rather than as static fields, so these lines must come
        // before FEATURES is attached two lines down.
        FEATURES.register("wellspring", () -> new WellspringFeature(NoneFeatureConfiguration.CODEC));
        FEATURES.register("crypt", () -> new CryptFeature(NoneFeatureConfiguration.CODEC));
        FEATURES.register(modBus);
        STRUCTURE_TYPES.register(modBus);

        // Each register filled above has to be attached in this list, or its holders are never
        // bound to registry entries.
        QFluids.register(modBus);
        QAttributes.REGISTER.register(modBus);
        QEffects.REGISTER.register(modBus);
        QParticles.REGISTER.register(modBus);
        QMaterials.ARMOR.register(modBus);
        ITEMS.register(modBus);
        BLOCKS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        ENTITIES.register(modBus);
        MENUS.register(modBus);
        SOUNDS.register(modBus);
        LOOT_MODIFIERS.register(modBus);
        QRecipes.register(modBus);
        QDataComponents.REGISTER.register(modBus);
        QAttachments.REGISTER.register(modBus);
    }
}
