package dev.zendera.quintessence.magic.pocket;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.TransparentBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/**
 * An interior wall piece of a pocket, in one of several looks.
 */
public final class PocketWallBlock extends TransparentBlock {

    /** The looks a wall can take, each with its light level. */
    public enum Wall implements StringRepresentable {
        /**
         * of(int) maps an index by declaration order, so reordering changes what saved indices
         * mean. Serialized names come from the constant names.
         */
        WARM(6), FIRE(6), WATER(6), EARTH(6), AIR(6), AETHER(6), PLAIN(2);

        private final int light;

        Wall(int light) {
            this.light = light;
        }

        public int light() {
            return light;
        }

        /** The translation key fragment. */
        public String lang() {
            return name().toLowerCase(Locale.ROOT);
        }

        @Override
        public String getSerializedName() {
            return lang();
        }

        /** A wall by its index, falling back to WARM when out of range. */
        public static Wall of(int index) {
            Wall[] all = values();
            // A negative or too-large index gives WARM.
            return index >= 0 && index < all.length ? all[index] : WARM;
        }
    }

    public static final EnumProperty<Wall> WALL = EnumProperty.create("wall", Wall.class);

    public PocketWallBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(WALL, Wall.WARM));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(WALL);
    }
}
