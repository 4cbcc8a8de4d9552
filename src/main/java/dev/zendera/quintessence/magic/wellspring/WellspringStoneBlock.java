/*
 * A placeable block whose state holds one of five element kinds and a lit flag, with the element
 * named in lowercase in its serialized form. The constructor's default state depends on both
 * properties being registered in the state definition.
 */
package dev.zendera.quintessence.magic.wellspring;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * The five stones ringing each wellspring, one per element in order
 * (FIRE, WATER, EARTH, AIR, AETHER).
 */
public class WellspringStoneBlock extends Block {

    public enum Kind implements StringRepresentable {
        FIRE, WATER, EARTH, AIR, AETHER;

        @Override
        public String getSerializedName() {
            // Locale.ROOT keeps the name the same in every system locale; under a Turkish locale,
            // AIR would otherwise become "aır".
            return name().toLowerCase(Locale.ROOT);
        }
    }

    public static final EnumProperty<Kind> ELEMENT = EnumProperty.create("element", Kind.class);
    /** False by default; the wellspring build leaves it unset. */
    public static final BooleanProperty LIT = BooleanProperty.create("lit");

    public WellspringStoneBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The state definition is built inside super(properties), so it exists by this point; the
        // default is an unlit AETHER stone.
        registerDefaultState(stateDefinition.any().setValue(ELEMENT, Kind.AETHER).setValue(LIT, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Any property used in setValue must be listed here, or setting it fails.
        builder.add(new Property[]{ELEMENT, LIT});
    }
}
