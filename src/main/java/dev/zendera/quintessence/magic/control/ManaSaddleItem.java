/*
 * Takes control of a mob when the saddle is used on it, and ends the control when the item is used
 * again while control is active. Starting control and checking for refusal run only on the server.
 * A refusal shows the player its translated reason and fails the interaction.
 */
package dev.zendera.quintessence.magic.control;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The mana saddle: used on a creature it takes control of it (the reason shown when refused);
 * used again while in control it lets go.
 */
public class ManaSaddleItem extends Item {

    public ManaSaddleItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        // On the client the interaction reports success with no further work; the server does the
        // real handling.
        if (!(player instanceof ServerPlayer sp)) return InteractionResult.SUCCESS;
        // Non-mob living targets pass, so other interactions with them can still run.
        if (!(target instanceof Mob mob)) return InteractionResult.PASS;
        Control.Refusal refusal = Control.start(sp, mob, Control.Source.SADDLE, false);
        if (refusal != Control.Refusal.NONE) {
            // The key is built from the refusal's constant name in lower case; true sends it to
            // the action bar instead of chat.
            sp.displayClientMessage(Component.translatable(
                    "quintessence.control.refuse." + refusal.name().toLowerCase(Locale.ROOT)), true);
            return InteractionResult.FAIL;
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // A use in the air releases control only when this player currently has it; otherwise the
        // item passes, as plain items do.
        if (player instanceof ServerPlayer sp && Control.active(sp.getUUID())) {
            Control.end(sp.getUUID(), Control.Reason.KEY);
            return InteractionResultHolder.consume(stack);
        }
        return InteractionResultHolder.pass(stack);
    }
}
