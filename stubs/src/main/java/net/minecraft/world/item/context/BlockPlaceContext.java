// Stand-in for Minecraft's BlockPlaceContext: plain, written from this mod's calls.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos relativePos;
    protected boolean replaceClicked;

    public BlockPlaceContext(Player player, InteractionHand hand, ItemStack stack, BlockHitResult hitResult) {
        this(player.level(), player, hand, stack, hitResult);
    }

    public BlockPlaceContext(UseOnContext context) {
        this(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
    }

    protected BlockPlaceContext(Level level, Player player, InteractionHand hand, ItemStack stack, BlockHitResult hitResult) {
        super(level, player, hand, stack, hitResult);
        this.relativePos = hitResult.getBlockPos().relative(hitResult.getDirection());
        // Treats only air as replaceable, where Minecraft accepts any state that can be replaced,
        // such as grass or water.
        this.replaceClicked = level.getBlockState(hitResult.getBlockPos()).isAir();
    }

    @Override
    public BlockPos getClickedPos() {
        return replaceClicked ? super.getClickedPos() : relativePos;
    }

    public boolean canPlace() {
        // Also only air here, where Minecraft checks whether the state can be replaced.
        return getLevel().getBlockState(getClickedPos()).isAir();
    }

    public Direction getNearestLookingDirection() {
        Player p = getPlayer();
        if (p == null) return Direction.NORTH;
        float pitch = p.getXRot();
        if (pitch < -45.0f) return Direction.UP;
        if (pitch > 45.0f) return Direction.DOWN;
        return p.getDirection();
    }
}
