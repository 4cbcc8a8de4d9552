package dev.zendera.quintessence.magic.necro;

import dev.zendera.quintessence.magic.pocket.Pockets;
import dev.zendera.quintessence.registry.QItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The grave altar, where a necromancer works the {@link GraveRites}: a soul phial anchors the
 * nearest thrall of its kind, bone dust forges the grave crown, an empty hand raises a named soul
 * (in a pocket it lays the nearest thrall to sleep, or wakes the sleepers), and a sneaking empty
 * hand frees the nearest thrall. With nothing to do, the altar tells its standing.
 */
public class GraveAltarBlock extends Block {

    public GraveAltarBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hit) {
        boolean phial = stack.getItem() instanceof SoulPhialItem;
        if (!phial && !stack.is(QItems.BONE_DUST.get())) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        if (player instanceof ServerPlayer p) {
            if (phial) GraveRites.say(p, GraveRites.anchor(p, pos, stack));
            else GraveRites.say(p, GraveRites.crown(p));
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!(player instanceof ServerPlayer p)) return InteractionResult.SUCCESS;
        if (p.isShiftKeyDown()) {
            if (GraveRites.free(p, pos) < 0) GraveRites.tell(p);
        } else if (Pockets.isPocket(level)) {
            GraveRites.SleepResult r = GraveRites.layToRest(p, pos);
            if (r == GraveRites.SleepResult.NO_THRALL) {
                int woke = GraveRites.wake(p, pos);
                GraveRites.say(p, woke > 0 ? GraveRites.SleepResult.WOKE : GraveRites.SleepResult.NONE_SLEEPING, woke);
            } else {
                GraveRites.say(p, r, 0);
            }
        } else {
            GraveRites.NamedResult r = GraveRites.raiseNemesis(p, pos);
            if (r == GraveRites.NamedResult.NO_NAMED) GraveRites.tell(p);
            else GraveRites.say(p, r);
        }
        return InteractionResult.CONSUME;
    }
}
