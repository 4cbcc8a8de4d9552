/*
 * Provides an essence item for a single element, with its rift level kept in a data component.
 * Both reading and writing clamp the level to the indices of Rifts.Level. The tooltip and foil
 * effect read the level.
 */
package dev.zendera.quintessence.magic.path;

import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.world.Rifts;
import dev.zendera.quintessence.registry.QDataComponents;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/** Essence of one element, carrying the rift level it came from. */
public class ElementEssenceItem extends Item {

    private final String element;

    public ElementEssenceItem(String element, Properties properties) {
        super(properties);
        this.element = element;
    }

    public String element() {
        return element;
    }

    public static int level(ItemStack stack) {
        Integer l = stack.get(QDataComponents.ESSENCE_LEVEL.get());
        // A missing component reads as 0. Other values are clamped to 0 through the last
        // Rifts.Level index, so with four levels, 9 reads as 3 and -2 reads as 0.
        return l == null ? 0 : Math.max(0, Math.min(Rifts.Level.values().length - 1, l));
    }

    public static ItemStack of(ElementEssenceItem item, int level) {
        ItemStack s = new ItemStack(item);
        // Clamped on write as well, so stored values stay valid indices.
        s.set(QDataComponents.ESSENCE_LEVEL.get(), Math.max(0, Math.min(Rifts.Level.values().length - 1, level)));
        return s;
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return level(stack) >= 2; // level 2 and up shimmer
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // Indexes Rifts.Level by the clamped level, so it cannot go out of bounds.
        tooltip.add(Component.translatable("quintessence.essence.from",
                Rifts.Level.values()[level(stack)].display()).withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("quintessence.essence.use").withStyle(ChatFormatting.DARK_PURPLE));
    }

    public ResourceLocation elementId() {
        // Uses the element string as the path of the mod's id.
        return Quintessence.id(element);
    }
}
