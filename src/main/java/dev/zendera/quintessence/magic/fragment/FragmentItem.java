/*
 * Shows a fragment's stamped school in its item name, falling back to the plain name when no
 * school is set, and adds a tooltip quoting the configured fragments-per-note value.
 */
package dev.zendera.quintessence.magic.fragment;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/** A formula fragment. Its name carries its school so it reads at a glance. */
public class FragmentItem extends Item {
    public FragmentItem(Properties properties) {
        super(properties);
    }


    @Override
    public Component getName(ItemStack stack) {
        // The explicit Component type argument lets the mapped name and the super.getName fallback
        // share one Optional type.
        return Fragments.school(stack)
                .<Component>map(s -> Component.translatable("item.quintessence.formula_fragment.named", Fragments.schoolName(s)))
                .orElseGet(() -> super.getName(stack));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("quintessence.fragment.use", Fragments.perNote()).withStyle(ChatFormatting.GRAY));
    }
}
