/*
 * A drinkable item: using it starts a 32-tick drink, and when the drink ends the server calls
 * Hexes.cleanse on the drinker, shows a player the count it returns, and removes one item from the
 * stack.
 */
package dev.zendera.quintessence.magic.hex;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/** A draught drunk like a potion: it strips every hex from the drinker and says how many it lifted. */
public class PurifyingDraughtItem extends Item {
    /**
     * Ticks the drink lasts before finishUsingItem runs.
     */
    private static final int DRINK_TICKS = 32;

    public PurifyingDraughtItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Starts using at once, so the drink runs for getUseDuration ticks.
        return ItemUtils.startUsingInstantly(level, player, hand);
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.DRINK;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return DRINK_TICKS;
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        if (!level.isClientSide) {
            // n is the count Hexes.cleanse returns; only players see it, and other drinkers are
            // cleansed without a message.
            int n = Hexes.cleanse(entity);
            if (entity instanceof Player p) {
                p.displayClientMessage(Component.translatable("quintessence.hex.cleansed", n), true);
            }
            // consume leaves the stack unchanged for a player in creative mode; the same stack is
            // returned, so no bottle is given back.
            stack.consume(1, entity);
        }
        return stack;
    }
}
