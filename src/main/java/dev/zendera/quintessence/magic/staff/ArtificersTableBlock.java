package dev.zendera.quintessence.magic.staff;

import dev.zendera.quintessence.magic.MenuBlock;

import net.minecraft.world.level.block.state.BlockBehaviour;

/** The artificer's table: a click opens its menu, where staves are assembled. */
public class ArtificersTableBlock extends MenuBlock {

    public ArtificersTableBlock(BlockBehaviour.Properties properties) {
        super(properties, ArtificersTableMenu::new, "block.quintessence.artificers_table");
    }
}
