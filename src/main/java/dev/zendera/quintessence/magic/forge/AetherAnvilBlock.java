package dev.zendera.quintessence.magic.forge;

import dev.zendera.quintessence.magic.MenuBlock;

import net.minecraft.world.level.block.state.BlockBehaviour;

/** The aether anvil: a click opens its menu, where gear takes upgrades. */
public class AetherAnvilBlock extends MenuBlock {

    public AetherAnvilBlock(BlockBehaviour.Properties properties) {
        super(properties, AetherAnvilMenu::new, "block.quintessence.aether_anvil");
    }
}
