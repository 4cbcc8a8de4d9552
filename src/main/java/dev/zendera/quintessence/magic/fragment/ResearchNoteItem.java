/*
 * Uses a research note and, only on the server, hands the stack to Research.read; the use counts
 * as successful only when that reports a formula learned. The display name comes from the school
 * stamped on the stack, or the plain item name when none is stamped.
 */
package dev.zendera.quintessence.magic.fragment;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A research note of one school: reading it learns a formula of that school still unknown. */
public class ResearchNoteItem extends Item {

    public ResearchNoteItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client answers success at once without reading; only a server-side player goes
        // through Research.read.
        if (!(player instanceof ServerPlayer sp)) return InteractionResultHolder.success(stack);
        // Any result other than LEARNED gives fail, so only a learned formula counts as a
        // successful use.
        return Research.read(sp, stack) == Research.Result.LEARNED
                ? InteractionResultHolder.consume(stack) : InteractionResultHolder.fail(stack);
    }

    @Override
    public Component getName(ItemStack stack) {
        // A stamped note is named after its school.
        return Fragments.school(stack)
                .<Component>map(s -> Component.translatable("item.quintessence.research_note.named", Fragments.schoolName(s)))
                .orElseGet(() -> super.getName(stack));
    }
}
