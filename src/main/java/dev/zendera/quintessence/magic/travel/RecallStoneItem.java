/*
 * Marks a spot and later carries the holder back to it, keeping the mark as a dimension and block
 * position in the stack's RECALL_POINT component, which Recall.carried also reads. Sneak-use on a
 * block writes that mark. A plain use runs four gates (a mark is present, teleports are on,
 * nothing in Travel.held bars travel, and the mana can be paid) and then starts an item-use
 * channel. onUseTick draws rings while the channel runs, and finishUsingItem takes the mana and
 * hands the stone's point to Recall.arrive. A failed arrival refunds the mana, and a successful
 * one starts the cooldown.
 */
package dev.zendera.quintessence.magic.travel;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.ManaCost;
import dev.zendera.quintessence.magic.ManaPool;
import dev.zendera.quintessence.network.Fx;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QDataComponents;

import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * The Stone of Return. Shift-use on a block marks the spot next to the clicked face; using the stone
 * channels, pays mana, and then carries you back there.
 */
public class RecallStoneItem extends Item {

    /**
     * One colour serves the channel rings and the departure and arrival effects passed to
     * Recall.arrive.
     */
    private static final int COLOR = 0x9A7CFF;

    public RecallStoneItem(Properties properties) { super(properties); }

    /** The mana the stone drinks to bind you. */
    public static float cost() { return QConfig.get(QConfig.RECALL_STONE_MANA); }

    /**
     * The clamp turns a zero or negative config value into a one-tick channel, and it keeps the
     * divisor in onUseTick from ever being zero.
     */
    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) { return Math.max(1, QConfig.get(QConfig.RECALL_STONE_TICKS)); }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) { return UseAnim.BOW; }

    /** Shift-use on a block — mark the space at the clicked face, together with its dimension. */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        // Without sneaking, PASS lets the ordinary use path run instead.
        if (player != null && player.isShiftKeyDown()) {
            Level level = context.getLevel();
            // Only the server writes the mark; the client side just reports success.
            if (!level.isClientSide) {
                // The marked space sits beside the clicked face, so clicking the top of a block at
                // y 64 marks y 65.
                BlockPos at = context.getClickedPos().relative(context.getClickedFace());
                // Marking an already marked stone overwrites the old point.
                context.getItemInHand().set(QDataComponents.RECALL_POINT.get(), GlobalPos.of(level.dimension(), at));
                player.displayClientMessage(Component.translatable("quintessence.recall.bound",
                        at.getX(), at.getY(), at.getZ()), true);
                level.playSound(null, at, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1f, 1.4f);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        return InteractionResult.PASS;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Sneaking in the air does nothing, so sneak-clicks never start a channel.
        if (player.isShiftKeyDown()) return InteractionResultHolder.pass(stack);
        if (!stack.has(QDataComponents.RECALL_POINT.get())) {
            // Messages come only from the server, so the player sees each one once.
            if (!level.isClientSide)
                player.displayClientMessage(Component.translatable("quintessence.recall.blank"), true);
            return InteractionResultHolder.fail(stack);
        }
        // With teleports off, the use fails silently.
        if (!QConfig.get(QConfig.TELEPORTS_ENABLED)) return InteractionResultHolder.fail(stack);
        String held = Travel.held(player); // whatever holds the player from travel bars the stone too
        if (held != null) {
            if (!level.isClientSide)
                player.displayClientMessage(Component.translatable("quintessence.travel." + held), true);
            return InteractionResultHolder.fail(stack);
        }
        // This only checks that the mana can be paid; it is taken in finishUsingItem, so letting
        // go early costs nothing.
        if (!ManaCost.canPay(player, cost())) {
            if (!level.isClientSide)
                player.displayClientMessage(Component.translatable("quintessence.travel.mana", (int) cost()), true);
            return InteractionResultHolder.fail(stack);
        }
        // The use counts down from getUseDuration, calling onUseTick each tick and finishUsingItem
        // at zero.
        player.startUsingItem(hand); // the channel: hold until the point takes you
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int ticksLeft) {
        if (!(entity instanceof ServerPlayer p)) return;
        if (ticksLeft % 10 != 0) return;
        // Each tenth tick scales ring size and pitch by progress: with a duration of 60 and 30
        // ticks left, progress is 0.5, the ring size is 1.2 and the pitch is 1.5.
        float progress = 1f - ticksLeft / (float) getUseDuration(stack, entity);
        Fx.play(p.serverLevel(), FxKind.RING, p.position().add(0, 0.1, 0), COLOR, 0.6f + progress * 1.2f);
        level.playSound(null, p.getX(), p.getY(), p.getZ(), SoundEvents.PORTAL_AMBIENT,
                SoundSource.PLAYERS, 0.3f, 1.0f + progress);
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        // A client-side call or a stone with no mark ends the use with nothing done.
        if (!(entity instanceof ServerPlayer p) || !stack.has(QDataComponents.RECALL_POINT.get())) return stack;
        // Mana is checked again here because it can change during the channel.
        if (!ManaCost.pay(p, cost())) { // the drink is refused, the item untouched
            p.displayClientMessage(Component.translatable("quintessence.travel.mana", (int) cost()), true);
            return stack;
        }
        // Recall.arrive returns false, and shows its own message, when the point's dimension is
        // missing or no space up to two blocks above the point fits the player.
        if (Recall.arrive(p, Optional.of(stack.get(QDataComponents.RECALL_POINT.get())), COLOR))
            p.getCooldowns().addCooldown(this, QConfig.get(QConfig.RECALL_STONE_COOLDOWN));
        else { // the dimension is gone or the spot is choked — the stone's drink is handed back
            // The refund adds exactly cost() back, the same amount pay took.
            ManaPool pool = QAttachments.mana(p);
            pool.set(pool.mana() + cost());
        }
        // The stone is never consumed.
        return stack;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // A null point means the stone is unmarked.
        GlobalPos at = stack.get(QDataComponents.RECALL_POINT.get());
        if (at == null) {
            tooltip.add(Component.translatable("quintessence.recall.blank_hint").withStyle(ChatFormatting.GRAY));
            return;
        }
        tooltip.add(Component.translatable("quintessence.recall.at",
                at.pos().getX(), at.pos().getY(), at.pos().getZ(),
                at.dimension().location().toString()).withStyle(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.translatable("quintessence.recall.use").withStyle(ChatFormatting.GRAY));
    }

    /**
     * Only marked stones glint.
     */
    @Override
    public boolean isFoil(ItemStack stack) { return stack.has(QDataComponents.RECALL_POINT.get()); }
}
