package dev.zendera.quintessence.magic.infusion;

import dev.zendera.quintessence.magic.MenuBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** The mana condenser: a click opens its menu, where mana cells are poured and sealed; LEVEL shows how full. */
public class ManaCondenserBlock extends MenuBlock {
    /** How full the cell being poured is, 0 to 4. */
    public static final IntegerProperty LEVEL = IntegerProperty.create("level", 0, 4);

    public ManaCondenserBlock(BlockBehaviour.Properties properties) {
        super(properties, ManaCondenserMenu::new, "block.quintessence.mana_condenser");
        registerDefaultState(stateDefinition.any().setValue(LEVEL, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LEVEL);
    }
}
