// Stand-in for NeoForge's BaseFlowingFluid: plain, written from this mod's calls.
package net.neoforged.neoforge.fluids;

import java.util.function.Supplier;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;

/** A flowing fluid whose source, flowing form and block are given by Properties; it has no bucket. */
public abstract class BaseFlowingFluid extends FlowingFluid {
    private final Supplier<? extends Fluid> flowing;
    private final Supplier<? extends Fluid> still;
    private final Supplier<? extends LiquidBlock> block;

    protected BaseFlowingFluid(Properties properties) {
        this.flowing = properties.flowingFluid;
        this.still = properties.stillFluid;
        this.block = properties.block;
    }

    @Override
    public Fluid getFlowing() {
        return flowing.get();
    }

    @Override
    public Fluid getSource() {
        return still.get();
    }

    @Override
    public BlockState createLegacyBlock(FluidState state) {
        // The block state is returned without a fluid level, unlike NeoForge, which sets
        // LiquidBlock.LEVEL from the fluid state's legacy level.
        return block != null ? block.get().defaultBlockState() : Blocks.AIR.defaultBlockState();
    }

    @Override
    public boolean isSame(Fluid fluid) {
        return fluid == getSource() || fluid == getFlowing();
    }

    public static class Properties {
        private final Supplier<? extends Fluid> stillFluid;
        private final Supplier<? extends Fluid> flowingFluid;
        private Supplier<? extends LiquidBlock> block;

        /**
         * The fluid type is ignored in this stub, unlike NeoForge, where the fluid returns it from
         * getFluidType().
         */
        public Properties(Supplier<FluidType> fluidType, Supplier<? extends Fluid> still, Supplier<? extends Fluid> flowing) {
            this.stillFluid = still;
            this.flowingFluid = flowing;
        }

        public Properties block(Supplier<? extends LiquidBlock> block) {
            this.block = block;
            return this;
        }

        /**
         * This value and the one passed to levelDecreasePerBlock are dropped in this stub, unlike
         * NeoForge, where they set the fluid's slope search distance and its level drop per block.
         */
        public Properties slopeFindDistance(int slopeFindDistance) {
            return this;
        }

        public Properties levelDecreasePerBlock(int levelDecreasePerBlock) {
            return this;
        }
    }
}
