package dev.zendera.quintessence.magic.scribe;

import dev.zendera.quintessence.magic.MenuBlock;

import net.minecraft.world.level.block.state.BlockBehaviour;

/** The scriptorium: a click opens its menu, where scrolls are copied. */
public class ScriptoriumBlock extends MenuBlock {

    public ScriptoriumBlock(BlockBehaviour.Properties properties) {
        super(properties, ScriptoriumMenu::new, "block.quintessence.scriptorium");
    }
}
