// Stand-in for NeoForge's IClientItemExtensions: plain, written from this mod's calls.
package net.neoforged.neoforge.client.extensions.common;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public interface IClientItemExtensions {
    IClientItemExtensions DEFAULT = new IClientItemExtensions() {};

    /** The extensions registered for an item, or {@link #DEFAULT}. */
    static IClientItemExtensions of(Item item) { return Registry.ITEMS.getOrDefault(item, DEFAULT); }
    static IClientItemExtensions of(ItemStack stack) { return of(stack.getItem()); }

    default HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> original) {
        return original;
    }

    final class Registry {
        static final Map<Item, IClientItemExtensions> ITEMS = new HashMap<>();

        private Registry() {}
    }
}
