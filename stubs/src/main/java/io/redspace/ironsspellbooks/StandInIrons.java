// Stand-in for Iron's Spellbooks' own set-up (StandInIrons): plain, written from this mod's calls.
package io.redspace.ironsspellbooks;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.gui.overlays.ManaBarOverlay;


import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;

public final class StandInIrons {
    private StandInIrons() {}

    /**
     * When "irons_spellbooks" is named in stand-in.mods, listens on the mod bus to add MAX_MANA to
     * players and (on the client) to register the irons_spellbooks:mana_overlay gui layer.
     */
    public static void register(IEventBus modBus) {
        if (!ModList.get().isLoaded("irons_spellbooks")) return;
        modBus.addListener(EntityAttributeModificationEvent.class,
                event -> event.add(EntityType.PLAYER, AttributeRegistry.MAX_MANA));
        modBus.addListener(RegisterGuiLayersEvent.class, event -> event.registerAboveAll(
                ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "mana_overlay"), ManaBarOverlay.instance));
    }
}
