// Stand-in for Minecraft's Fluids: plain, written from this mod's calls.
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public final class Fluids {
    public static final Fluid EMPTY = register("empty", new Empty());
    public static final FlowingFluid FLOWING_WATER = register("flowing_water", new Flowing(true));
    public static final FlowingFluid WATER = register("water", new Source(true));
    public static final FlowingFluid FLOWING_LAVA = register("flowing_lava", new Flowing(false));
    public static final FlowingFluid LAVA = register("lava", new Source(false));

    private Fluids() {
    }

    private static <T extends Fluid> T register(String name, T fluid) {
        return Registry.register(BuiltInRegistries.FLUID, ResourceLocation.withDefaultNamespace(name), fluid);
    }

    private static final class Empty extends Fluid {

        @Override
        protected BlockState createLegacyBlock(FluidState state) {
            return Blocks.AIR.defaultBlockState();
        }

        @Override
        public boolean isSource(FluidState state) {
            return false;
        }

        @Override
        public int getAmount(FluidState state) {
            return 0;
        }

        @Override
        protected boolean isEmpty() {
            return true;
        }

        @Override
        public float getOwnHeight(FluidState state) {
            return 0.0F;
        }
    }

    /** Water or lava; they keep their level but never spread here. */
    private abstract static class Simple extends FlowingFluid {
        /**
         * Neither fluid ticks randomly here, unlike Minecraft, where lava's random ticks can start
         * fires nearby.
         */
        private final boolean water;

        Simple(boolean water) {
            this.water = water;
        }

        @Override
        public Fluid getFlowing() {
            return water ? FLOWING_WATER : FLOWING_LAVA;
        }

        @Override
        public Fluid getSource() {
            return water ? WATER : LAVA;
        }


        @Override
        protected BlockState createLegacyBlock(FluidState state) {
            LiquidBlock block = water ? Blocks.WATER : Blocks.LAVA;
            int level = state.isSource() ? 0 : 8 - Math.min(state.getAmount(), 8) + (state.getValue(FALLING) ? 8 : 0);
            return block.defaultBlockState().setValue(LiquidBlock.LEVEL, Math.min(15, level));
        }

        @Override
        public boolean isSame(Fluid fluid) {
            return fluid == getSource() || fluid == getFlowing();
        }
    }

    private static final class Source extends Simple {
        Source(boolean water) {
            super(water);
        }

        @Override
        public boolean isSource(FluidState state) {
            return true;
        }

        @Override
        public int getAmount(FluidState state) {
            return 8;
        }
    }

    private static final class Flowing extends Simple {
        Flowing(boolean water) {
            super(water);
            registerDefaultState(getStateDefinition().any().setValue(LEVEL, 8).setValue(FALLING, false));
        }

        @Override
        protected void createFluidStateDefinition(StateDefinition.Builder<Fluid, FluidState> builder) {
            super.createFluidStateDefinition(builder);
            builder.add(LEVEL);
        }

        @Override
        public boolean isSource(FluidState state) {
            return false;
        }

        @Override
        public int getAmount(FluidState state) {
            return state.getValue(LEVEL);
        }
    }
}
