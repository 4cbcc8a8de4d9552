/*
 * Describes one forge upgrade as data: the ingredient that triggers it, the item families it may
 * go on, and the attribute modifier it adds per application. CODEC decodes it with defaults for
 * the optional fields. Target sorts stacks into families, and fits asks whether any listed target
 * accepts a stack.
 */
package dev.zendera.quintessence.magic.forge;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zendera.quintessence.magic.staff.StaffItem;

import java.util.List;
import java.util.Locale;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MaceItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.crafting.Ingredient;

/** A data-driven forge upgrade recipe. */
public record Upgrade(
        Ingredient ingredient,
        List<Upgrade.Target> targets,
        ResourceLocation attribute,
        double amount,
        AttributeModifier.Operation operation,
        int max,
        int levels,
        int powder) {

    /** What a forge upgrade can be applied to. */
    public enum Target implements StringRepresentable {
        STAFF, ARMOR, WEAPON, TOOL, ANY;

        /**
         * Decodes by serialized name, so data files use the lowercase forms such as staff or any.
         */
        public static final Codec<Target> CODEC = StringRepresentable.fromEnum(Target::values);

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }

        /** Whether the stack belongs to this target's item family; weapons are swords, axes, tridents and maces. */
        public boolean accepts(final ItemStack stack) {
            // Families overlap: an AxeItem is also a DiggerItem, so an axe matches both WEAPON and
            // TOOL, and any unstackable item also matches ANY.
            return switch (this) {
                case STAFF -> stack.getItem() instanceof StaffItem;
                case ARMOR -> stack.getItem() instanceof ArmorItem;
                case WEAPON -> stack.getItem() instanceof SwordItem
                        || stack.getItem() instanceof AxeItem
                        || stack.getItem() instanceof TridentItem
                        || stack.getItem() instanceof MaceItem;
                case TOOL -> stack.getItem() instanceof DiggerItem;
                // Takes any non-empty stack whose maximum stack size is 1, so stackable items
                // never qualify.
                case ANY -> !stack.isEmpty() && stack.getMaxStackSize() == 1;
            };
        }
    }

    /**
     * Only ingredient, targets, attribute and amount are required; a missing operation becomes
     * ADD_VALUE, max defaults to 3 within 1..20, levels to 3 within 0..100 and powder to 1 within
     * 0..64, and a value outside its range fails decoding.
     */
    public static final Codec<Upgrade> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Ingredient.CODEC_NONEMPTY.fieldOf("ingredient").forGetter(Upgrade::ingredient),
            Target.CODEC.listOf().fieldOf("targets").forGetter(Upgrade::targets),
            ResourceLocation.CODEC.fieldOf("attribute").forGetter(Upgrade::attribute),
            Codec.DOUBLE.fieldOf("amount").forGetter(Upgrade::amount),
            AttributeModifier.Operation.CODEC.optionalFieldOf("operation", AttributeModifier.Operation.ADD_VALUE)
                    .forGetter(Upgrade::operation),
            Codec.intRange(1, 20).optionalFieldOf("max", 3).forGetter(Upgrade::max),
            Codec.intRange(0, 100).optionalFieldOf("levels", 3).forGetter(Upgrade::levels),
            Codec.intRange(0, 64).optionalFieldOf("powder", 1).forGetter(Upgrade::powder)
    ).apply(instance, Upgrade::new));

    /**
     * An empty targets list fits nothing, since anyMatch on an empty stream is false.
     */
    public boolean fits(final ItemStack stack) {
        return this.targets.stream().anyMatch(t -> t.accepts(stack));
    }
}
