// Stand-in for Minecraft's FlowingFluid: plain, written from this mod's calls.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public abstract class FlowingFluid extends Fluid {
    public static final BooleanProperty FALLING = BlockStateProperties.FALLING;
    public static final IntegerProperty LEVEL = BlockStateProperties.LEVEL_FLOWING;

    public abstract Fluid getFlowing();

    public abstract Fluid getSource();

    @Override
    protected void createFluidStateDefinition(StateDefinition.Builder<Fluid, FluidState> builder) {
        builder.add(FALLING);
    }

    public FluidState getFlowing(int level, boolean falling) {
        FluidState s = getFlowing().defaultFluidState();
        // The level is clamped to 1–8 here, so 0 becomes 1; Minecraft sets it as given and throws
        // outside its range.
        if (s.hasProperty(LEVEL)) s = s.setValue(LEVEL, Math.max(1, Math.min(8, level)));
        return s.hasProperty(FALLING) ? s.setValue(FALLING, falling) : s;
    }

    public FluidState getSource(boolean falling) {
        FluidState s = getSource().defaultFluidState();
        return s.hasProperty(FALLING) ? s.setValue(FALLING, falling) : s;
    }
}
