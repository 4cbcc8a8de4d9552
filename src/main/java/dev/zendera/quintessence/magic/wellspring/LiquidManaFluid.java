/*
 * Defines liquid mana's source and flowing forms on NeoForge's BaseFlowingFluid, and gives both a
 * random tick. On the server, each tick first runs the lava reaction through Wellsprings. The tick
 * refills only when that call returns 0 and the fluid is a source. Source always reports the full
 * amount of 8, while Flowing reads its LEVEL state.
 */
package dev.zendera.quintessence.magic.wellspring;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.neoforged.neoforge.fluids.BaseFlowingFluid;

/**
 * Liquid mana, the well-spring's water. Now and then a source refills its basin, and any of it
 * turns the lava it touches to stone.
 */
public abstract class LiquidManaFluid extends BaseFlowingFluid {
    /** Chance that turning lava to stone uses the mana up. */
    private static final double LAVA_DRAIN = 0.25;

    protected LiquidManaFluid(BaseFlowingFluid.Properties properties) {
        super(properties);
    }

    @Override
    protected boolean isRandomlyTicking() {
        // A fluid gets no random ticks unless this returns true, so without it neither the lava
        // reaction nor the refill would run.
        return true;
    }

    @Override
    protected void randomTick(Level level, BlockPos pos, FluidState state, RandomSource random) {
        // Client levels are skipped; all changes happen on the server.
        if (!(level instanceof ServerLevel server)) return;
        // A result other than 0 skips the refill for this tick. Flowing mana can react with lava
        // but never refills.
        if (Wellsprings.lavaReaction(server, pos, random, LAVA_DRAIN) == 0 && state.isSource()) {
            Wellsprings.refill(server, pos, random);
        }
    }

    /** A still pool. */
    public static class Source extends LiquidManaFluid {
        public Source(BaseFlowingFluid.Properties properties) {
            super(properties);
        }

        @Override
        public int getAmount(FluidState state) {
            // 8 is the amount of a full block of fluid.
            return 8;
        }

        @Override
        public boolean isSource(FluidState state) {
            return true;
        }
    }

    /** Liquid mana running off a pool. */
    public static class Flowing extends LiquidManaFluid {
        public Flowing(BaseFlowingFluid.Properties properties) {
            super(properties);
            // A new flowing state starts at LEVEL 7, one below a source's 8.
            registerDefaultState(getStateDefinition().any().setValue(LEVEL, 7));
        }

        @Override
        protected void createFluidStateDefinition(StateDefinition.Builder<Fluid, FluidState> builder) {
            // The call to super keeps the states FlowingFluid declares; LEVEL is then added so
            // getAmount can read it.
            super.createFluidStateDefinition(builder);
            builder.add(LEVEL);
        }

        @Override
        public int getAmount(FluidState state) {
            return state.getValue(LEVEL);
        }

        @Override
        public boolean isSource(FluidState state) {
            return false;
        }
    }
}
