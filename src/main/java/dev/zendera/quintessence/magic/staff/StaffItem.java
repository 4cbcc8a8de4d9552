/*
 * An assembled staff item whose name and tooltip are read from the STAFF data component. The name
 * comes from the stack's chronicle when that has a display name, and otherwise is built from the
 * core material. The tooltip shows one line per part in enum order, then the head's rune listing,
 * then the chronicle lines. runes is shared with StaffPartItem, which uses it for head parts.
 */
package dev.zendera.quintessence.magic.staff;

import dev.zendera.quintessence.registry.QDataComponents;

import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * An assembled staff. The name comes from the core or the staff's chronicle, and the tooltip names
 * every material and lists the runes.
 **/
public class StaffItem extends Item {

    public StaffItem(Properties properties) {
        super(properties);
    }

    @Override
    public Component getName(ItemStack stack) {
        StaffData data = stack.get(QDataComponents.STAFF.get());
        // A stack without staff data gets the item's default name.
        if (data == null) return super.getName(stack);

        Optional<Component> title = Chronicles.displayName(Chronicles.of(stack));
        // A copy is returned, so styling the name does not change the chronicle's component.
        if (title.isPresent()) return title.get().copy();
        return Component.translatable("item.quintessence.staff.named",
                Staffs.materialName(data.core()));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> out, TooltipFlag flag) {
        StaffData data = stack.get(QDataComponents.STAFF.get());
        if (data == null) return;

        for (StaffPart part : StaffPart.values()) {
            out.add(Component.literal("• ").withStyle(ChatFormatting.DARK_GRAY)
                    .append(Component.translatable(
                            "quintessence.staff.part." + part.getSerializedName()).withStyle(ChatFormatting.GRAY))
                    .append(": ")
                    .append(Staffs.materialName(data.material(part)).withStyle(ChatFormatting.WHITE)));
        }
        // Slots are counted against the head material, the only part that carries runes.
        runes(context.registries(), data.head(), data.runes(), out);
        out.addAll(Chronicles.lines(Chronicles.of(stack), flag.isAdvanced()));
    }

    /** The rune listing for the head, empty slots included. */
    static void runes(HolderLookup.Provider lookup, ResourceLocation head, List<Optional<ResourceLocation>> runes,
                      List<Component> out) {
        // Without registries the head material's slot count cannot be looked up, so nothing is
        // listed.
        if (lookup == null) return;
        // The slot count is the larger of the stored entries and the material's slots. Example: a
        // material with 2 slots and runes [a] lists a and one empty slot. An unknown material
        // counts as 0, so only the stored entries show.
        int slots = Math.max(runes.size(),
                Staffs.material(lookup, head).map(StaffMaterial::runeSlots).orElse(0));
        // Nothing is shown when there are no stored entries and the material has no slots.
        if (slots == 0) return;
        // The header shows filled slots against total slots, for example 1 and 2.
        out.add(Component.translatable("quintessence.staff.runes",
                runes.stream().filter(Optional::isPresent).count(), slots).withStyle(ChatFormatting.LIGHT_PURPLE));
        for (int i = 0; i < slots; i++) {
            // Slots beyond the stored list are shown as empty.
            Optional<ResourceLocation> r = i < runes.size() ? runes.get(i) : Optional.empty();
            out.add(Component.literal("  ◆ ").withStyle(ChatFormatting.DARK_PURPLE)
                    .append(r.map(id -> Component.translatableWithFallback(
                            "rune." + id.getNamespace() + "." + id.getPath(), id.getPath()
                    ).copy().withStyle(ChatFormatting.WHITE)).orElse(Component.translatable(
                            "quintessence.staff.empty_slot").withStyle(ChatFormatting.DARK_GRAY))));
        }
    }
}
