/*
 * Teaches a spell focus when the item is used on the server: if unlockFocus accepts it, the
 * knowledge attachment is synced, a discovery toast is shown and one item is spent; otherwise a
 * "known" message appears and nothing is spent. The name is tinted in the focus's colour.
 */
package dev.zendera.quintessence.magic;

import dev.zendera.quintessence.magic.spells.SpellFocus;
import dev.zendera.quintessence.registry.QAttachments;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A spell focus to study: using it teaches its focus for good and spends it. */
public class FocusItem extends Item {
    private final SpellFocus focus;

    public FocusItem(SpellFocus focus, Item.Properties properties) {
        super(properties);
        this.focus = focus;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only the server changes knowledge; the client returns success without touching state.
        if (!(player instanceof ServerPlayer sp)) return InteractionResultHolder.success(stack);
        Knowledge k = sp.getData(QAttachments.KNOWLEDGE);
        if (!k.unlockFocus(focus)) {
            sp.displayClientMessage(Component.translatable("quintessence.focus.known"), true);
            return InteractionResultHolder.fail(stack);
        }
        // Syncing after the unlock keeps the client's copy of knowledge matching the server's.
        sp.syncData(QAttachments.KNOWLEDGE);
        DiscoveryToasts.core(sp, focus);
        stack.consume(1, sp);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public Component getName(ItemStack stack) {
        // copy gives a mutable component, so the tint is applied to the copy rather than to the
        // component returned by super.
        return super.getName(stack).copy().withStyle(s -> s.withColor(focus.color()));
    }
}
