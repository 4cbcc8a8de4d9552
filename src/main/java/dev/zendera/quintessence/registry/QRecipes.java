/*
 * Declares the crushing recipe type and its serializer in two separate deferred registers.
 * register() attaches both to the mod bus so that the holders resolve after registration.
 */
package dev.zendera.quintessence.registry;

import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.forge.Crushing;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class QRecipes {
    private QRecipes() {
    }

    public static final DeferredRegister<RecipeType<?>> TYPES =
            DeferredRegister.create(Registries.RECIPE_TYPE, "quintessence");
    public static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, "quintessence");

    /** Crushing recipe type and its serializer. */
    public static final DeferredHolder<RecipeType<?>, RecipeType<Crushing>> CRUSHING =
            TYPES.register("crushing", () -> RecipeType.simple(Quintessence.id("crushing")));
    /**
     * The serializer is the prebuilt Crushing.SERIALIZER instance, not a new one built in the
     * supplier. It is registered under the same crushing path as the type.
     */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<Crushing>> CRUSHING_SERIALIZER =
            SERIALIZERS.register("crushing", () -> Crushing.SERIALIZER);

    /**
     * Called from QRegistries.register; this is the only place the two recipe registers get
     * attached.
     */
    public static void register(IEventBus modBus) {
        TYPES.register(modBus);
        SERIALIZERS.register(modBus);
    }
}
