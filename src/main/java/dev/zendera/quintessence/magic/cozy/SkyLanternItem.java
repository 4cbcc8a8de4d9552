/*
 * An item bound to one colour index that releases a sky lantern of that colour when used. On the
 * server, SkyLanterns.release decides the outcome. Only a successful release uses up an item, and
 * creative players keep theirs. Each refusal shows a translated action-bar message instead.
 */
package dev.zendera.quintessence.magic.cozy;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/// A sky lantern item of one colour; using it releases a lantern of that colour.
public class SkyLanternItem extends Item {

    private final int colour;

    public SkyLanternItem(Properties properties, int colour) {
        super(properties);
        this.colour = colour;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only a server player in a server level can release a lantern; every other case just
        // reports a result for the hand.
        if (level instanceof ServerLevel server && player instanceof ServerPlayer sp) {
            switch (SkyLanterns.release(server, sp, colour)) {
                case OK -> {
                    if (!player.getAbilities().instabuild) stack.shrink(1);
                }
                case TOO_MANY_OF_YOURS -> player.displayClientMessage(
                        Component.translatable("quintessence.skylantern.cap_player"), true);
                case TOO_MANY_HERE -> player.displayClientMessage(
                        Component.translatable("quintessence.skylantern.cap_area"), true);
                case OFF -> player.displayClientMessage(
                        Component.translatable("quintessence.skylantern.off"), true);
            }
            // Refusals still return success, so the use counts as handled even when no lantern
            // appears.
            return InteractionResultHolder.sidedSuccess(stack, false);
        }
        // On the client this reports success, which plays the hand swing before the server has
        // decided the outcome.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }
}
