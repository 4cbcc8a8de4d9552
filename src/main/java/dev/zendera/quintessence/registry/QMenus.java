/*
 * Declares the mod's menu types as entries in QRegistries.MENUS, each held by a supplier that
 * yields the MenuType once registration has run. The static fields add their entries when the
 * class loads. init() triggers that load from QRegistries.register, before MENUS is attached to
 * the mod bus. Most types wrap a (window id, player inventory) constructor under the vanilla
 * feature set; the gate core type instead reads extra data sent when it opens.
 */
package dev.zendera.quintessence.registry;

import dev.zendera.quintessence.magic.forge.AetherAnvilMenu;
import dev.zendera.quintessence.magic.forge.ReinforcedAnvilMenu;
import dev.zendera.quintessence.magic.gate.GateCoreMenu;
import dev.zendera.quintessence.magic.gate.KeyVaultMenu;
import dev.zendera.quintessence.magic.infusion.ManaCondenserMenu;
import dev.zendera.quintessence.magic.scribe.LibraryMenu;
import dev.zendera.quintessence.magic.scribe.ScriptoriumMenu;
import dev.zendera.quintessence.magic.staff.ArtificersTableMenu;

import java.util.function.Supplier;

import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;

/** Menu (container) types. */
public final class QMenus {
    private QMenus() {
    }

    public static final Supplier<MenuType<ArtificersTableMenu>> ARTIFICERS_TABLE =
            QRegistries.MENUS.register("artificers_table", () -> new MenuType<>(ArtificersTableMenu::new, FeatureFlags.VANILLA_SET));

    public static final Supplier<MenuType<ReinforcedAnvilMenu>> REINFORCED_ANVIL =
            QRegistries.MENUS.register("reinforced_anvil", () -> new MenuType<>(ReinforcedAnvilMenu::new, FeatureFlags.VANILLA_SET));

    public static final Supplier<MenuType<AetherAnvilMenu>> AETHER_ANVIL =
            QRegistries.MENUS.register("aether_anvil", () -> new MenuType<>(AetherAnvilMenu::new, FeatureFlags.VANILLA_SET));

    public static final Supplier<MenuType<ManaCondenserMenu>> MANA_CONDENSER =
            QRegistries.MENUS.register("mana_condenser", () -> new MenuType<>(ManaCondenserMenu::new, FeatureFlags.VANILLA_SET));

    /**
     * IMenuTypeExtension.create passes the opening packet's buffer to the factory. Whoever opens
     * this menu must therefore write a BlockPos into that buffer, and the client reads it back
     * here to build the menu for that position.
     */
    public static final Supplier<MenuType<GateCoreMenu>> GATE_CORE =
            QRegistries.MENUS.register("gate_core", () -> IMenuTypeExtension.create((id, inv, buf) -> new GateCoreMenu(id, inv, buf.readBlockPos())));

    public static final Supplier<MenuType<KeyVaultMenu>> KEY_VAULT =
            QRegistries.MENUS.register("key_vault", () -> new MenuType<>(KeyVaultMenu::new, FeatureFlags.VANILLA_SET));

    public static final Supplier<MenuType<ScriptoriumMenu>> SCRIPTORIUM =
            QRegistries.MENUS.register("scriptorium", () -> new MenuType<>(ScriptoriumMenu::new, FeatureFlags.VANILLA_SET));

    public static final Supplier<MenuType<LibraryMenu>> LIBRARY =
            QRegistries.MENUS.register("library", () -> new MenuType<>(LibraryMenu::new, FeatureFlags.VANILLA_SET));

    /** No-op: referencing this class loads the menu registration statics. */
    static void init() {
    }
}
