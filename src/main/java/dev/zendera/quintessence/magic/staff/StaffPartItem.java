/*
 * An item for one staff part, with its part kind fixed at construction and its material and runes
 * read from the STAFF_PART component. The name uses a part-specific translation key filled with
 * the material name. The tooltip shows the material's tier, the element for cores, this part's
 * stats, the rune listing for heads, and any remembered chronicle.
 */
package dev.zendera.quintessence.magic.staff;

import dev.zendera.quintessence.registry.QDataComponents;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * A single staff part - core, head or handle - made of one material, stored in
 * {@link QDataComponents#STAFF_PART}.
 **/
public class StaffPartItem extends Item {

    /**
     * The item's own part, not the part stored in the PartData, decides the name key and which
     * tooltip sections appear.
     */
    private final StaffPart part;

    public StaffPartItem(StaffPart part, Properties properties) {
        super(properties);
        this.part = part;
    }

    public StaffPart part() {
        return part;
    }

    @Override
    public Component getName(ItemStack stack) {
        PartData data = stack.get(QDataComponents.STAFF_PART.get());
        // A stack without part data gets the item's default name.
        if (data == null) return super.getName(stack);
        // For example, a head builds item.quintessence.staff_head.named.
        return Component.translatable(
                "item.quintessence.staff_" + part.getSerializedName() + ".named",
                Staffs.materialName(data.material()));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> out, TooltipFlag flag) {
        PartData data = stack.get(QDataComponents.STAFF_PART.get());
        if (data == null) return;
        HolderLookup.Provider lookup = context.registries();
        // Without registries the tooltip adds nothing, including the runes and chronicle lines.
        if (lookup == null) return;

        // An unknown material skips the tier, element and stats lines, but runes and chronicle
        // still show.
        Staffs.material(lookup, data.material()).ifPresent(m -> {
            out.add(Component.translatable("quintessence.staff.tier", m.tier())
                    .withStyle(ChatFormatting.GRAY));
            if (part == StaffPart.CORE) m.element().ifPresent(e -> out.add(
                    Component.translatable("quintessence.staff.element",
                            Component.translatableWithFallback(
                                    "element." + e.getNamespace() + "." + e.getPath(), e.getPath())
                    ).withStyle(ChatFormatting.GOLD)));
            for (StaffMaterial.Stat s : m.stats(part)) {
                out.add(Tooltips.stat(s).withStyle(ChatFormatting.BLUE));
            }
        });
        // Only a head lists runes, counted against its own material's slots.
        if (part == StaffPart.HEAD) StaffItem.runes(lookup, data.material(), data.runes(), out);
        Chronicle memory = Chronicles.of(stack);
        // The chronicle lines appear only when the stack's chronicle differs from the empty one.
        if (!memory.equals(Chronicle.EMPTY)) {
            out.add(Component.translatable("quintessence.chronicle.part_remembers",
                    Chronicles.displayName(memory).orElse(Component.translatable(
                            "quintessence.chronicle.unnamed"))).withStyle(ChatFormatting.GOLD));
            out.add(Component.translatable("quintessence.chronicle.part_stats",
                    memory.casts(), memory.kills()).withStyle(ChatFormatting.GRAY));
        }
    }
}
