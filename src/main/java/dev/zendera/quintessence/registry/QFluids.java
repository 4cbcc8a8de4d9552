/*
 * Builds liquid mana from four linked entries: a fluid type with its physical traits, source and
 * flowing fluids, and the block that places the source in the world. The entries refer to each
 * other only through holders, and each supplier calls get() or passes holders along lazily, so the
 * cycle resolves when the registers fire. register() attaches the type and fluid registers to the
 * mod bus; the block uses the shared block register.
 */
package dev.zendera.quintessence.registry;

import dev.zendera.quintessence.magic.wellspring.LiquidManaBlock;
import dev.zendera.quintessence.magic.wellspring.LiquidManaFluid;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.fluids.BaseFlowingFluid;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Liquid mana: a glowing fluid you can swim in, with its fluid type,
 * source and flowing fluids, and its block.
 */
public final class QFluids {
    /**
     * Only static holders live here.
     */
    private QFluids() {}

    /**
     * Fluid types and fluids need separate registers because they belong to different registries.
     */
    public static final DeferredRegister<FluidType> TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.FLUID_TYPES, "quintessence");
    public static final DeferredRegister<Fluid> FLUIDS =
            DeferredRegister.create(Registries.FLUID, "quintessence");

    /**
     * Density and viscosity of 1000 match water, light level 13 makes it glow, and a fall distance
     * modifier of 0 cancels fall damage on landing in it; canDrown false lets entities stay
     * submerged without losing air.
     */
    public static final DeferredHolder<FluidType, FluidType> LIQUID_MANA_TYPE = TYPES.register(
            "liquid_mana", () -> new FluidType(FluidType.Properties.create()
                    .descriptionId("fluid_type.quintessence.liquid_mana")
                    .lightLevel(13)
                    .density(1000).viscosity(1000)
                    .canSwim(true).canDrown(false)
                    .canExtinguish(true).canPushEntity(true)
                    .supportsBoating(false).canHydrate(false)
                    .fallDistanceModifier(0)));

    /**
     * The source and flowing fluids each call properties(), so each gets its own Properties object
     * built from the same holders.
     */
    public static final DeferredHolder<Fluid, LiquidManaFluid.Source> LIQUID_MANA = FLUIDS.register(
            "liquid_mana", () -> new LiquidManaFluid.Source(properties()));
    public static final DeferredHolder<Fluid, LiquidManaFluid.Flowing> FLOWING_LIQUID_MANA = FLUIDS.register(
            "flowing_liquid_mana", () -> new LiquidManaFluid.Flowing(properties()));

    /**
     * LIQUID_MANA.get() runs when the block is built, so the source fluid must exist by then;
     * strength 100 and noLootTable keep the fluid block from being mined or dropping anything.
     */
    public static final DeferredBlock<LiquidManaBlock> LIQUID_MANA_BLOCK = QRegistries.BLOCKS.register(
            "liquid_mana", () -> new LiquidManaBlock(LIQUID_MANA.get(), BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_CYAN).replaceable().noCollission()
                    .strength(100.0F).pushReaction(PushReaction.DESTROY)
                    .noLootTable().liquid().lightLevel(state -> 13)));

    /**
     * Links type, source, flowing fluid and block. A level drop of 1 per block lets flow run from
     * source level 8 down through 7…1, about seven blocks, and slope search distance 1 means flow
     * looks just one block out for a downhill edge.
     */
    private static BaseFlowingFluid.Properties properties() {
        return new BaseFlowingFluid.Properties(LIQUID_MANA_TYPE, LIQUID_MANA, FLOWING_LIQUID_MANA)
                .block(LIQUID_MANA_BLOCK)
                .slopeFindDistance(1)
                .levelDecreasePerBlock(1);
    }

    /**
     * Only the type and fluid registers are attached here; the block comes from
     * QRegistries.BLOCKS.
     */
    public static void register(IEventBus modBus) {
        TYPES.register(modBus);
        FLUIDS.register(modBus);
    }
}
