/*
 * Gate key whose destination is held in the DESTINATION data component: stacks with it are
 * dimension keys, all others blank. The static helpers resolve that id against the datapack
 * destination registry and build names and tooltips, and isFoil gives dimension keys the
 * enchantment glint.
 */
package dev.zendera.quintessence.magic.gate;

import dev.zendera.quintessence.magic.travel.Destination;
import dev.zendera.quintessence.registry.QDataComponents;
import dev.zendera.quintessence.registry.QDatapackRegistries;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class GateKeyItem extends Item {

    public enum Kind { BLANK, DIMENSION }

    public GateKeyItem(Item.Properties properties) {
        super(properties);
    }

    /**
     * Any stack that is not this item, including an empty one, counts as BLANK.
     */
    public static Kind kind(ItemStack key) {
        return key.getItem() instanceof GateKeyItem
                && key.has(QDataComponents.DESTINATION.get())
                ? Kind.DIMENSION : Kind.BLANK;
    }

    /**
     * isEmpty short-circuits before kind() sees an empty stack.
     */
    public static boolean isDimensionKey(ItemStack key) {
        return !key.isEmpty() && kind(key) == Kind.DIMENSION;
    }

    public static Optional<ResourceLocation> destinationId(ItemStack key) {
        return kind(key) == Kind.DIMENSION
                ? Optional.ofNullable(key.get(QDataComponents.DESTINATION.get()))
                : Optional.empty();
    }

    /**
     * Chains destinationId into the registry lookup, so blank keys yield empty.
     */
    public static Optional<Destination> destination(net.minecraft.core.HolderLookup.Provider lookup, ItemStack key) {
        return destinationId(key).flatMap(id -> destination(lookup, id));
    }

    /**
     * Empty when the lookup lacks the destination registry or the registry has no entry for id.
     */
    public static Optional<Destination> destination(net.minecraft.core.HolderLookup.Provider lookup, ResourceLocation id) {
        return lookup.lookup(QDatapackRegistries.DESTINATION)
                .flatMap(l -> l.get(ResourceKey.create(QDatapackRegistries.DESTINATION, id)))
                .map(Holder::value);
    }

    /**
     * Prefixes dim:, so a:b becomes dim:a:b.
     */
    public static String identity(String destination) {
        return "dim:" + destination;
    }

    /**
     * Unparseable ids show verbatim; otherwise destination.<namespace>.<path> is translated with
     * the bare path as fallback, so a:b looks up destination.a.b and shows b if untranslated.
     */
    public static Component destinationName(String id) {
        ResourceLocation rl = ResourceLocation.tryParse(id);
        if (rl == null) {
            return Component.literal(id);
        }
        return Component.translatableWithFallback(
                "destination." + rl.getNamespace() + "." + rl.getPath(), rl.getPath());
    }

    public static Component describe(ItemStack key) {
        return destinationId(key)
                .map(id -> (Component) Component.translatable("quintessence.key.to",
                        destinationName(id.toString())))
                .orElseGet(() -> Component.translatable("quintessence.key.blank"));
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context,
                                java.util.List<Component> tooltip, TooltipFlag flag) {
        // Blank keys get grey text and a hint; dimension keys get their name in light purple, a
        // hint, and a red warning only if the current language defines
        // destination.<namespace>.<path>.warning.
        if (kind(stack) == Kind.BLANK) {

            tooltip.add(describe(stack).copy().withStyle(ChatFormatting.GRAY));
            tooltip.add(Component.translatable("quintessence.key.blank_hint")
                    .withStyle(ChatFormatting.DARK_GRAY));
        } else {
            tooltip.add(describe(stack).copy().withStyle(ChatFormatting.LIGHT_PURPLE));
            tooltip.add(Component.translatable("quintessence.key.hint")
                    .withStyle(ChatFormatting.DARK_GRAY));
            destinationId(stack).ifPresent(id -> {
                String warning = "destination."
                        + id.getNamespace() + "." + id.getPath() + ".warning";
                if (net.minecraft.locale.Language.getInstance().has(warning)) {
                    tooltip.add(Component.translatable(warning)
                            .withStyle(ChatFormatting.RED));
                }
            });
        }
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return kind(stack) != Kind.BLANK;
    }
}
