/*
 * Item that places the player's target dummy against the clicked block face through
 * TargetDummy.place, which first removes that player's earlier dummy.
 */
package dev.zendera.quintessence.magic.mobs;

import dev.zendera.quintessence.registry.QEntities;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.Vec3;

/** Ставит манекен игрока у кликнутой грани; прежний манекен этого игрока снимается. */
public class TargetDummyItem extends Item {
    public TargetDummyItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        if (context.getLevel() instanceof ServerLevel level
                && context.getPlayer() instanceof ServerPlayer player) {
            // The dummy goes to the bottom center of the block next to the clicked face, raised by
            // 0.2.
            Vec3 at = Vec3.atBottomCenterOf(context.getClickedPos().relative(context.getClickedFace()));
            TargetDummy d = TargetDummy.place(player, level, at.x, at.y + 0.2, at.z,
                    QEntities.TARGET_DUMMY.get());
            if (d == null) {
                // place returns null when dummies are disabled; the message appears above the
                // hotbar.
                player.displayClientMessage(Component.translatable("quintessence.dummy.off"), true);
            }
            return InteractionResult.sidedSuccess(false); // на сервере без взмаха руки
        }
        // On the client this returns success, so the hand swings there.
        return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
    }
}
