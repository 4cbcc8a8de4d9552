/*
 * Teaches a fixed list of spells when the item is used. On the server, use calls learn, which
 * unlocks each listed spell in the player's Knowledge attachment. It shows a discovery toast for
 * each spell that is new and sends one summary message. The tome is consumed only when learn
 * reports at least one new spell. On the client the stack is returned unchanged, and the tooltip
 * lists the same spells.
 */
package dev.zendera.quintessence.magic.necro;

import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.DiscoveryToasts;
import dev.zendera.quintessence.magic.Knowledge;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * The Tome of the Grave: using it teaches its spells and consumes the tome, unless all of them
 * are already known.
 */
public class TomeOfTheGraveItem extends Item {

    /** The spells taught by this tome. */
    public static final List<ResourceLocation> SPELLS = List.of(
            Quintessence.id("bone_shield"),
            Quintessence.id("grave_spike"),
            Quintessence.id("ossuary"));

    public TomeOfTheGraveItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client only reports success, and all learning happens on the server, so knowledge is
        // changed once.
        if (level.isClientSide || !(player instanceof ServerPlayer p)) {
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
        }

        int taught = learn(p);
        if (taught == 0) { // all spells already known
            p.displayClientMessage(Component.translatable("quintessence.tome.known"), true);
            // Nothing was new, so the stack is kept and the use fails after the "known" notice.
            return InteractionResultHolder.fail(stack);
        }
        // One tome is consumed whether one or all three spells were new.
        stack.shrink(1);
        return InteractionResultHolder.consume(stack);
    }

    /** Unlocks the tome's spells for the player and returns how many were newly learned. */
    public static int learn(ServerPlayer p) {
        Knowledge knowledge = p.getData(QAttachments.KNOWLEDGE);
        int taught = 0;
        for (ResourceLocation spell : SPELLS) {
            // Only spells whose unlock reports a change are counted and toasted, so repeated use
            // never re-announces known spells.
            if (knowledge.unlockSpell(spell)) {
                taught++;
                DiscoveryToasts.spell(p, spell, false);
            }
        }
        // Sent only on a nonzero count, because use shows its own message when the count is zero.
        if (taught > 0) {
            p.sendSystemMessage(Component.translatable("quintessence.tome.learned", taught));
        }
        return taught;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> out, TooltipFlag flag) {
        out.add(Component.translatable("quintessence.tome.tip").withStyle(ChatFormatting.GRAY));
        for (ResourceLocation s : SPELLS) {
            // Builds the key spell.<namespace>.<path> from the spell id, for example
            // spell.<namespace>.grave_spike.
            out.add(Component.literal(" ")
                    .append(Component.translatable("spell." + s.getNamespace() + "." + s.getPath()))
                    .withStyle(ChatFormatting.DARK_AQUA));
        }
    }
}
