/*
 * An item that reads its ScrollData component to build its name, tooltip, passive clue earning and
 * right-click behaviour. The name and the tooltip both take their tint from tierColor, so the two
 * always agree for a given tier. While the scroll sits in a server player's inventory,
 * inventoryTick hands spell scrolls to FormulaDiscovery every 40 game ticks. On use, the server
 * passes the data to Scrolls.read, and that result alone decides whether one scroll is consumed.
 */
package dev.zendera.quintessence.magic;

import dev.zendera.quintessence.magic.spells.FormulaDiscovery;
import dev.zendera.quintessence.registry.QDataComponents;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/** ItemStack + ScrollData. Reading it teaches its spell, rune or element; the name is tinted by tier. */
public class ScrollItem extends Item {
    public ScrollItem(Properties properties) { super(properties); }

    /**
     * Only tiers 2 to 5 have their own RGB tint; tier 1 and any out-of-range value, such as 0 or
     * 6, fall to the common tint.
     */
    public static int tierColor(int tier) {
        return switch (tier) {
            case 2 -> 0x7FE3B0;  // uncommon
            case 3 -> 0x5AA9FF;  // rare
            case 4 -> 0xC77DFF;  // epic
            case 5 -> 0xFFB84D;  // legendary
            default -> 0xC8C0D6; // common
        };
    }

    @Override
    public Component getName(ItemStack stack) {
        ScrollData data = stack.get(QDataComponents.SCROLL.get());
        // A scroll stack with no ScrollData component falls back to the plain item name.
        if (data == null) return super.getName(stack);
        // Every kind other than ELEMENT and RUNE, including SPELL, maps to the "spell" key prefix.
        String kind = switch (data.kind()) {
            case ELEMENT -> "element";
            case RUNE -> "rune";
            default -> "spell";
        };
        // The translation key may not exist; the id path is the fallback.
        Component what = Component.translatableWithFallback(kind + "." + data.id().getNamespace()
                + "." + data.id().getPath(), data.id().getPath());
        // For example, a RUNE scroll with id "mymod:bolt" looks up "rune.mymod.bolt" and, if that
        // key is missing, shows "bolt" inside the named-scroll text.
        return Component.translatable("item.quintessence.scroll.named", what)
                .withColor(tierColor(data.tier()));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        ScrollData data = stack.get(QDataComponents.SCROLL.get());
        if (data == null) return;
        // The same tier-to-rarity mapping as tierColor, so the rarity label and its tint match;
        // unlisted tiers read as common.
        String tier = switch (data.tier()) {
            case 2 -> "uncommon"; case 3 -> "rare"; case 4 -> "epic"; case 5 -> "legendary";
            default -> "common";
        };
        tooltip.add(Component.translatable("quintessence.scroll.tier",
                Component.translatable("quintessence.rarity." + tier)).withColor(tierColor(data.tier())));
        // The author line is added only when the author string is non-empty.
        if (!data.author().isEmpty()) {
            tooltip.add(Component.translatable("quintessence.scroll.author", data.author())
                    .withStyle(ChatFormatting.DARK_AQUA));
        }
        // The generation line appears only above 1, so generation 0 or 1 adds nothing.
        if (data.generation() > 1) {
            tooltip.add(Component.translatable("quintessence.scroll.generation", data.generation())
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
        String use = switch (data.kind()) {
            case ELEMENT -> "quintessence.scroll.use_element";
            case RUNE -> "quintessence.scroll.use_rune";
            default -> "quintessence.scroll.use_spell";
        };
        tooltip.add(Component.translatable(use).withStyle(ChatFormatting.GRAY));
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        // The server does the work once every 40 game ticks, and only for a ServerPlayer holder;
        // the selected flag is ignored, so any slot counts.
        if (level.isClientSide || level.getGameTime() % 40 != 0L || !(entity instanceof ServerPlayer sp)) return;
        // carrying a spell scroll earns clues toward its formula
        ScrollData data = stack.get(QDataComponents.SCROLL.get());
        if (data != null && data.kind() == ScrollData.Kind.SPELL) {
            FormulaDiscovery.earnScrollClues(sp, data.id());
        }
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        ScrollData data = stack.get(QDataComponents.SCROLL.get());
        // Stacks without scroll data pass, which leaves the interaction to other handlers.
        if (data == null) return InteractionResultHolder.pass(stack);
        // The client reports success without touching knowledge; whether the scroll is spent is
        // settled on the server.
        if (level.isClientSide || !(player instanceof ServerPlayer sp)) {
            return InteractionResultHolder.success(stack);
        }
        Scrolls.Result result = Scrolls.read(sp, data);
        switch (result) {
            case LEARNED, STUDIED -> {
                // Only LEARNED and STUDIED consume a scroll, and creative players keep theirs.
                if (!player.getAbilities().instabuild) stack.shrink(1);
                return InteractionResultHolder.consume(stack);
            }
            // The true flag shows the message above the hotbar; both the ALREADY_KNOWN and UNKNOWN
            // branches fall through to fail and leave the stack whole.
            case ALREADY_KNOWN ->
                    sp.displayClientMessage(Component.translatable("quintessence.scroll.known"), true);
            default ->
                    sp.displayClientMessage(Component.translatable("quintessence.scroll.unknown"), true);
        }
        return InteractionResultHolder.fail(stack);
    }
}
