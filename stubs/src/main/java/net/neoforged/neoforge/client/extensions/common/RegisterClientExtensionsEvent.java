// Stand-in for NeoForge's RegisterClientExtensionsEvent: plain, written from this mod's calls.
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.world.item.Item;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.fluids.FluidType;

public class RegisterClientExtensionsEvent extends Event implements IModBusEvent {
    public void registerItem(IClientItemExtensions extensions, Item... items) {
        // A second registration for an item replaces the first here; NeoForge throws on
        // duplicates.
        for (Item i : items) IClientItemExtensions.Registry.ITEMS.put(i, extensions);
    }

    public void registerFluidType(IClientFluidTypeExtensions extensions, FluidType... types) {
        for (FluidType t : types) IClientFluidTypeExtensions.Registry.TYPES.put(t, extensions);
    }

}
