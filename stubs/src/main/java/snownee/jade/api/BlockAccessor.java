// Stand-in for Jade's BlockAccessor: plain, written from this mod's calls.
package snownee.jade.api;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public interface BlockAccessor {
    Block getBlock();

    BlockState getBlockState();

    BlockPos getPosition();

    Level getLevel();

    Player getPlayer();
}
