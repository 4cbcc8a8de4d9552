/*
 * Keeps the upgrades applied to an item as an immutable list in a data component, one entry per
 * recipe id holding the modifier data and how many times it was applied. of reads the component,
 * falling back to NONE; with returns a new list with one more application; and onAttributes turns
 * each entry into a single attribute modifier scaled by its count when the item's modifiers are
 * gathered. CODEC saves the list and STREAM_CODEC sends it over the network.
 */
package dev.zendera.quintessence.magic.forge;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.registry.QDataComponents;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.ItemAttributeModifierEvent;

/**
 * The upgrades applied to a piece of gear — a list of (recipe, stacks-applied) entries; each entry
 * contributes its attribute modifier multiplied by its stack count, through
 * {@link ItemAttributeModifierEvent}.
 */
public record Upgrades(List<Upgrades.Applied> list) {
    /**
     * Shared empty value returned by of for stacks without the component.
     */
    public static final Upgrades NONE = new Upgrades(List.of());

    /** One applied upgrade recipe; every forged copy of the recipe stacks into the same entry. */
    public record Applied(
            ResourceLocation upgrade,
            ResourceLocation attribute,
            double amount,
            AttributeModifier.Operation operation,
            int count) {
        static final Codec<Applied> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                ResourceLocation.CODEC.fieldOf("upgrade").forGetter(Applied::upgrade),
                ResourceLocation.CODEC.fieldOf("attribute").forGetter(Applied::attribute),
                Codec.DOUBLE.fieldOf("amount").forGetter(Applied::amount),
                AttributeModifier.Operation.CODEC.fieldOf("operation").forGetter(Applied::operation),
                Codec.INT.fieldOf("count").forGetter(Applied::count)
        ).apply(instance, Applied::new));
        /**
         * The operation travels as its enum ordinal, so both sides must share the same ordering of
         * AttributeModifier.Operation.
         */
        static final StreamCodec<ByteBuf, Applied> STREAM_CODEC = StreamCodec.composite(
                ResourceLocation.STREAM_CODEC, Applied::upgrade,
                ResourceLocation.STREAM_CODEC, Applied::attribute,
                ByteBufCodecs.DOUBLE, Applied::amount,
                ByteBufCodecs.idMapper(index -> AttributeModifier.Operation.values()[index], Enum::ordinal),
                Applied::operation,
                ByteBufCodecs.VAR_INT, Applied::count,
                Applied::new);
    }

    public static final Codec<Upgrades> CODEC = Applied.CODEC.listOf().xmap(Upgrades::new, Upgrades::list);
    public static final StreamCodec<ByteBuf, Upgrades> STREAM_CODEC = Applied.STREAM_CODEC
            .apply(ByteBufCodecs.list())
            .map(Upgrades::new, Upgrades::list);

    /**
     * Never returns null; a stack without the component gets NONE.
     */
    public static Upgrades of(final ItemStack stack) {
        final Upgrades upgrades = stack.get(QDataComponents.UPGRADES.get());
        return upgrades == null ? NONE : upgrades;
    }

    /** How many stacks of this recipe are applied (0 if none). */
    public int count(final ResourceLocation upgrade) {
        // Sums counts over matching entries, so an absent recipe gives 0.
        return this.list.stream().filter(a -> a.upgrade.equals(upgrade)).mapToInt(Applied::count).sum();
    }

    /** The number of upgrades applied across all recipes. */
    public int total() {
        return this.list.stream().mapToInt(Applied::count).sum();
    }

    /** A copy with one more stack of the recipe applied (the entry is recreated: counts change). */
    public Upgrades with(final ResourceLocation id, final Upgrade upgrade) {
        // Builds a fresh list: the matching entry is replaced with count plus one and its
        // attribute, amount and operation re-read from the given recipe, while other entries are
        // kept as they are.
        final List<Applied> out = new ArrayList<>();
        boolean found = false;
        for (final Applied existing : this.list) {
            if (existing.upgrade.equals(id)) {
                out.add(new Applied(id, upgrade.attribute(), upgrade.amount(), upgrade.operation(), existing.count + 1));
                found = true;
            } else {
                out.add(existing);
            }
        }
        // A recipe not yet present is appended with count 1, so list order follows first
        // application.
        if (!found) {
            out.add(new Applied(id, upgrade.attribute(), upgrade.amount(), upgrade.operation(), 1));
        }
        // The result is an unmodifiable copy and the receiver is left unchanged.
        return new Upgrades(List.copyOf(out));
    }

    /** Contributes the applied upgrades' modifiers — armour in its own slot, anything else in the main hand. */
    @SubscribeEvent
    public static void onAttributes(final ItemAttributeModifierEvent event) {
        final Upgrades upgrades = event.getItemStack().get(QDataComponents.UPGRADES.get());
        if (upgrades == null || upgrades.list.isEmpty()) return;
        final EquipmentSlotGroup slot;
        // Armour's modifiers apply in its own equipment slot; every other item, staffs and tools
        // included, gets them only in the main hand.
        if (event.getItemStack().getItem() instanceof final ArmorItem armor) {
            slot = EquipmentSlotGroup.bySlot(armor.getEquipmentSlot());
        } else {
            slot = EquipmentSlotGroup.MAINHAND;
        }
        for (final Applied applied : upgrades.list) {
            final Optional<Holder.Reference<Attribute>> attribute = BuiltInRegistries.ATTRIBUTE.getHolder(applied.attribute);
            // An attribute id missing from the registry is skipped without error, and the other
            // entries still apply.
            if (attribute.isEmpty()) continue;
            // The modifier id comes from the recipe id, so recipe a:b gives path upgrade/a/b and
            // each recipe adds one distinct modifier.
            final ResourceLocation id = Quintessence.id("upgrade/" + applied.upgrade.getNamespace() + "/" + applied.upgrade.getPath());
            // The amount is scaled by the count: an amount of 0.5 applied 3 times adds one
            // modifier of 1.5, not three of 0.5.
            event.addModifier(attribute.get(),
                    new AttributeModifier(id, applied.amount * applied.count, applied.operation), slot);
        }
    }
}
