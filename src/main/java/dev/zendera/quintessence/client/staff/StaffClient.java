/*
 * Registers client-side item hooks: tint callbacks that colour each model layer from the material
 * named in the item's data component, model-override predicates for mana cell fill and staff head
 * style, and a screen factory for each menu type. Materials are resolved through the client
 * level's registries, so colours and head style only resolve while a level is loaded; otherwise
 * tints fall back to the default colour and the head style reads as zero. colors and screens each
 * handle one registration event, while properties registers directly with ItemProperties.
 */
package dev.zendera.quintessence.client.staff;

import dev.zendera.quintessence.client.forge.AetherAnvilScreen;
import dev.zendera.quintessence.client.forge.ManaCondenserScreen;
import dev.zendera.quintessence.client.gate.GateCoreScreen;
import dev.zendera.quintessence.client.gate.KeyVaultScreen;
import dev.zendera.quintessence.client.scribe.LibraryScreen;
import dev.zendera.quintessence.client.scribe.ScriptoriumScreen;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.infusion.ManaCellItem;
import dev.zendera.quintessence.magic.staff.PartData;
import dev.zendera.quintessence.magic.staff.StaffData;
import dev.zendera.quintessence.magic.staff.StaffMaterial;
import dev.zendera.quintessence.magic.staff.Staffs;
import dev.zendera.quintessence.registry.QDataComponents;
import dev.zendera.quintessence.registry.QItems;
import dev.zendera.quintessence.registry.QMenus;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AnvilScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.registries.DeferredItem;

/** Client-only registration: colour handlers, item properties and menu screens. */
public final class StaffClient {
    private StaffClient() {}

    /**
     * Material definitions come from the level's registry access, so with no client level loaded
     * the lookup returns empty instead of failing.
     */
    static Optional<StaffMaterial> material(ResourceLocation id) {
        ClientLevel level = Minecraft.getInstance().level;
        return level == null ? Optional.empty() : Staffs.material(level.registryAccess(), id);
    }

    private static int tone(ResourceLocation material, int tone) {
        // An unknown material, or no level at all, tints with the fixed default colour instead.
        // Item colours are ARGB, so the tone is made opaque.
        return 0xFF000000 | PartTones.tone(material(material).map(StaffMaterial::color).orElse(0x8B6A3E), tone);
    }

    public static void colors(RegisterColorHandlersEvent.Item event) {
        // Layers run 0 to 11; anything outside that, or a stack without staff data, returns -1,
        // which leaves the layer untinted.
        event.register((stack, layer) -> {
            StaffData staff = stack.get(QDataComponents.STAFF.get());
            if (staff == null || layer < 0 || layer > 11)
                return -1;

            // four tint layers per part: handle, core, head
            ResourceLocation material = switch (layer / 4) {
                case 1 -> staff.core();
                case 2 -> staff.head();
                default -> staff.handle();
            };
            // Example: layer 6 gives 6 / 4 = 1, the core material, and tone index 6 % 4 = 2.
            return tone(material, layer % 4);
        }, QItems.STAFF.get());
        // Loose parts tint their four layers from their single material.
        event.register((stack, layer) -> {
            PartData part = stack.get(QDataComponents.STAFF_PART.get());
            // Layers past 3 and stacks without part data likewise return -1.
            return part == null || layer < 0 || layer > 3 ? -1 : tone(part.material(), layer);
        }, QItems.STAFF_CORE.get(), QItems.STAFF_HEAD.get(), QItems.STAFF_HANDLE.get());
    }

    /** Model override predicates: mana cell fill fraction and the staff head style (in sixteenths). */
    public static void properties() {
        // Each cell's fill is its stored mana over its kind's maximum, e.g. 250 of 1000 gives
        // 0.25; Math.max keeps a zero maximum from dividing by zero, and a non-cell stack reads 0.
        for (DeferredItem<ManaCellItem> cell : List.of(QItems.MANALITE_CELL, QItems.REINFORCED_MANALITE_CELL, QItems.RESONANT_MANALITE_CELL))
            ItemProperties.register(cell.get(), Quintessence.id("fill"), (stack, level, entity, seed) ->
                    stack.getItem() instanceof ManaCellItem c ? (float) ManaCellItem.mana(stack) / Math.max(1, c.kind(stack).max()) : 0.0F);
        ItemProperties.register(QItems.STAFF.get(), Quintessence.id("head"), (stack, level, entity, seed) -> {
            StaffData staff = stack.get(QDataComponents.STAFF.get());
            // The style is read from the core material, not the head, and divided by 16, so style
            // 3 reads 0.1875; missing data, an unknown material or no level gives 0.
            return staff == null ? 0.0F : material(staff.core()).map(Staffs::headStyle).orElse(0) / 16.0F;
        });
    }

    /**
     * Each menu type gets a factory that builds its screen when that menu is opened on the client;
     * the reinforced anvil factory casts to AnvilMenu, so that menu type must produce AnvilMenu
     * instances or opening it throws a ClassCastException.
     */
    public static void screens(RegisterMenuScreensEvent event) {
        event.register(QMenus.ARTIFICERS_TABLE.get(), (menu, inv, title) ->
                new ArtificersTableScreen(menu, inv, title));
        // Reinforced anvil reuses the vanilla anvil screen.
        event.register(QMenus.REINFORCED_ANVIL.get(), (menu, inv, title) ->
                new AnvilScreen((AnvilMenu) menu, inv, title));
        event.register(QMenus.AETHER_ANVIL.get(), (menu, inv, title) ->
                new AetherAnvilScreen(menu, inv, title));
        event.register(QMenus.MANA_CONDENSER.get(), (menu, inv, title) ->
                new ManaCondenserScreen(menu, inv, title));
        event.register(QMenus.GATE_CORE.get(), (menu, inv, title) ->
                new GateCoreScreen(menu, inv, title));
        event.register(QMenus.KEY_VAULT.get(), (menu, inv, title) ->
                new KeyVaultScreen(menu, inv, title));
        event.register(QMenus.SCRIPTORIUM.get(), (menu, inv, title) ->
                new ScriptoriumScreen(menu, inv, title));
        event.register(QMenus.LIBRARY.get(), (menu, inv, title) ->
                new LibraryScreen(menu, inv, title));
    }
}
