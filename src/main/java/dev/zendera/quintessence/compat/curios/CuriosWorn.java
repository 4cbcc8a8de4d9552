/*
 * Lists the Curios slots an entity wears as Worn.Slot views that read and write the Curios stack
 * handler directly, so a set call changes the worn item. The one-argument form takes every slot
 * type, while the two-argument form keeps only the type whose identifier matches. An entity with
 * no curios inventory yields an empty list.
 */
package dev.zendera.quintessence.compat.curios;

import dev.zendera.quintessence.compat.Worn;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public final class CuriosWorn {

    private CuriosWorn() {}

    public static List<Worn.Slot> slots(LivingEntity entity) {
        return slots(entity, null);
    }

    public static List<Worn.Slot> slots(LivingEntity entity, String identifier) {
        List<Worn.Slot> out = new ArrayList<>();
        CuriosApi.getCuriosInventory(entity).ifPresent(handler -> handler.getCurios().forEach((id, stacks) -> {
            if (identifier != null && !identifier.equals(id)) return;
            IDynamicStackHandler h = stacks.getStacks();
            for (int i = 0; i < h.getSlots(); i++) {
                // The anonymous slot needs an effectively final copy of the loop index.
                int index = i;
                out.add(new Worn.Slot() {
                    @Override public ItemStack get() { return h.getStackInSlot(index); }
                    @Override public void set(ItemStack stack) { h.setStackInSlot(index, stack); }
                });
            }
        }));
        return out;
    }
}
