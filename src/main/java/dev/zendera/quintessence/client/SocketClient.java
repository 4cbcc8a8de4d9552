/*
 * Client hooks for rune stones and infused items. rune() resolves a stone's rune id in the client
 * level's rune registry, and the tint, the model property and the name color all go through it.
 * Each of them falls back to a default when no world is loaded or the id is missing or
 * unregistered. Two game-bus handlers add tooltip lines: one for infusion data and one for rune
 * stones.
 */
package dev.zendera.quintessence.client;

import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.infusion.Infusion;
import dev.zendera.quintessence.magic.infusion.InfusionData;
import dev.zendera.quintessence.magic.runes.Rune;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QDataComponents;
import dev.zendera.quintessence.registry.QDatapackRegistries;
import dev.zendera.quintessence.registry.QItems;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/** Tints a rune stone by its rune's color, marks unknown runes, and adds infusion tooltips. */
public final class SocketClient {

    private SocketClient() {}

    /**
     * The level is null when no world is loaded. get returns null for an unregistered id, and
     * ofNullable turns that null into empty.
     */
    private static Optional<Rune> rune(ItemStack stack) {
        ResourceLocation id = stack.get(QDataComponents.RUNE.get());
        ClientLevel level = Minecraft.getInstance().level;
        if (id == null || level == null) return Optional.empty();
        return Optional.ofNullable(level.registryAccess().registryOrThrow(QDatapackRegistries.RUNE).get(id));
    }

    public static void colors(RegisterColorHandlersEvent.Item event) {
        // Only tint layer 1 takes the rune color; OR-ing in full alpha makes it opaque, so
        // 0x3366FF becomes 0xFF3366FF. Every other layer gets opaque white, which leaves it
        // untinted.
        event.register((stack, index) -> index == 1
                ? 0xFF000000 | rune(stack).map(Rune::color).orElse(0xC9A8FF)
                : 0xFFFFFFFF, QItems.RUNE_STONE.get());
    }

    /** Selects the rune stone's model by its rune's category. */
    public static void properties() {
        // Categories map to steps of 1/8: ordinal 0 gives 0.0 and ordinal 3 gives 0.375. An
        // unresolved rune also gives 0, the same as the first category.
        ItemProperties.register(QItems.RUNE_STONE.get(), Quintessence.id("category"),
                (stack, level, entity, seed) -> rune(stack)
                        .map(r -> r.category().ordinal() / 8F).orElse(0F));
    }

    /** Shows an infused item's charge, capacity, aspect and resonance. */
    @SubscribeEvent
    public static void onInfusionTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        InfusionData d = stack.get(QDataComponents.INFUSION.get());
        ClientLevel level = Minecraft.getInstance().level;
        if (d == null || level == null) return;
        int cap = Infusion.capacity(level.registryAccess(), stack);
        // An aspect id such as quintessence:fire becomes the key element.quintessence.fire and is
        // shown as fire if that key has no translation.
        Component aspect = d.aspect()
                .<Component>map(a -> Component.translatableWithFallback(
                        "element." + a.getNamespace() + "." + a.getPath(), a.getPath()))
                .orElse(Component.translatable("quintessence.infusion.neutral"));
        // Just below the item name.
        int at = Math.min(1, event.getToolTip().size());
        // With an empty tooltip, at is 0. The resonance line, added only when resonance is above
        // zero, goes directly under the charge line.
        event.getToolTip().add(at, Component.translatable(
                "quintessence.infusion.tooltip", d.charge(), cap, aspect).withStyle(ChatFormatting.AQUA));
        if (d.resonance() > 0) event.getToolTip().add(at + 1, Component.translatable(
                "quintessence.infusion.tooltip_resonance", d.resonance()).withStyle(ChatFormatting.GOLD));
    }

    /** Marks rune stones whose rune the player does not know yet. */
    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        // Without a player there is no knowledge to check, so nothing is added, not even the name
        // color.
        if (!stack.is(QItems.RUNE_STONE.get()) || event.getEntity() == null) return;
        ResourceLocation id = stack.get(QDataComponents.RUNE.get());
        // Both tooltip handlers insert at index 1. On an infused rune stone, the order of their
        // lines follows the order in which the bus calls the two handlers.
        if (id != null && !event.getEntity().getData(QAttachments.KNOWLEDGE).knowsRune(id))
            event.getToolTip().add(1, Component.translatable("quintessence.rune_stone.unknown")
                    .withStyle(ChatFormatting.RED));
        // Colors the item name with the rune's color.
        rune(stack).ifPresent(r -> event.getToolTip().set(0,
                event.getToolTip().get(0).copy().withColor(r.color())));
    }
}
