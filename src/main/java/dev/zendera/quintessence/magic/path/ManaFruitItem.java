/*
 * Edible item that grants Natural path points, gated by useful() both when eating starts and when
 * it finishes. The second check means a change during the 32-tick eat, such as reaching the fruit
 * cap, grants nothing. A finished eat bumps the player's "fruit" count, earns points through
 * Paths.earn, and syncs path data to the client.
 */
package dev.zendera.quintessence.magic.path;

import dev.zendera.quintessence.core.QConfig;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/**
 * Mana Fruit: an edible source of Path Points for the Natural path. A config'd maximum
 * caps how many fruits any one player can draw progress from, and eating does nothing
 * once that cap is reached or the path's last threshold is already met.
 */
public class ManaFruitItem extends Item {
    public ManaFruitItem(Item.Properties properties) {
        super(properties);
    }

    /** Whether eating this fruit would actually do anything for this player right now. */
    public static boolean useful(Player p) {
        // The last threshold is taken as the path's maximum; once points reach it, or the fruit
        // count reaches the configured cap, the fruit is refused.
        PathData d = Paths.of(p);
        List<Integer> t = Paths.thresholds(ManaPath.NATURAL);
        return Paths.enabled()
                && !p.isCreative()
                && d.path() == ManaPath.NATURAL
                && d.count("fruit") < QConfig.get(QConfig.PATH_FRUIT_MAX)
                && !t.isEmpty()
                && d.points(ManaPath.NATURAL) < t.get(t.size() - 1);
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.EAT;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // 32 ticks, the same eating time as ordinary vanilla food.
        return 32;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Refuses on both sides so the eat never starts; the message is sent only from the server
        // so it shows once.
        if (!useful(player)) {
            if (!level.isClientSide) {
                player.displayClientMessage(Component.translatable("quintessence.fruit.no_use"), true);
            }
            return InteractionResultHolder.fail(stack);
        }
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        // Client-side calls and players no longer eligible keep the stack untouched.
        if (!(entity instanceof ServerPlayer p) || !useful(p)) {
            return stack;
        }
        PathData d = Paths.of(p);
        // The count rises before earning, so a fruit counts toward the cap whatever number of
        // points earn actually returns.
        d.addCount("fruit", 1);
        int got = Paths.earn(p, ManaPath.NATURAL, "fruit", QConfig.get(QConfig.PATH_FRUIT_PP), 0);
        p.displayClientMessage(Component.translatable("quintessence.fruit.eaten", got), true);
        Paths.sync(p);
        if (!p.getAbilities().instabuild) {
            stack.shrink(1);
        }
        return stack;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The tooltip shows the configured points per fruit and the fruit cap.
        tooltip.add(Component.translatable("quintessence.fruit.tooltip",
                QConfig.get(QConfig.PATH_FRUIT_PP), QConfig.get(QConfig.PATH_FRUIT_MAX))
                .withStyle(ChatFormatting.LIGHT_PURPLE));
    }
}
