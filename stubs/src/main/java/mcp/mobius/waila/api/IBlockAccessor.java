// Stand-in for WTHIT's IBlockAccessor: plain, written from this mod's calls.
package mcp.mobius.waila.api;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public interface IBlockAccessor {
    Level getWorld();

    Player getPlayer();

    Block getBlock();

    BlockState getBlockState();

    BlockPos getPosition();
}
