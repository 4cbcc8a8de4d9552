// Stand-in for Minecraft's ItemProperties: plain, written from this mod's calls.
package net.minecraft.client.renderer.item;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Item model property functions by item and name; {@link #value} reads one. */
public class ItemProperties {
    private static final Map<Item, Map<ResourceLocation, ItemPropertyFunction>> PROPERTIES = new HashMap<>();

    public static ItemPropertyFunction register(Item item, ResourceLocation name, ClampedItemPropertyFunction function) {
        PROPERTIES.computeIfAbsent(item, i -> new HashMap<>()).put(name, function);
        return function;
    }

    public static ItemPropertyFunction getProperty(ItemStack stack, ResourceLocation name) {
        Map<ResourceLocation, ItemPropertyFunction> map = PROPERTIES.get(stack.getItem());
        return map == null ? null : map.get(name);
    }

    /** The property's value for a stack, or 0 when none is registered. */
    public static float value(ItemStack stack, ResourceLocation name, ClientLevel level, LivingEntity entity) {
        ItemPropertyFunction f = getProperty(stack, name);
        return f == null ? 0f : f.call(stack, level, entity, 0);
    }
}
