/*
 * Registers aliases so that ids from two external namespaces resolve to entries with the same path
 * under this mod's namespace. aliases() walks four fixed path lists, two per namespace. alias()
 * turns each path into a source and target resource location and hands the pair to the item or
 * block registry. It only adds alias entries; nothing here checks that the target id is actually
 * registered.
 */
package dev.zendera.quintessence.registry;

import dev.zendera.quintessence.core.Quintessence;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

/**
 * Registry migration: ids under the old artificers_almanac and tempest_almanac
 * namespaces become aliases to the same path under this mod's namespace. Block
 * ids are aliased in both the block and the item registry.
 */
final class Migration {

    /**
     * These paths must match the target paths exactly, because alias() reuses the same path string
     * on both sides.
     */
    private static final List<String> ALMANAC_ITEMS = List.of(
            "empty_manalite_cell", "manalite_cell", "manalite_shard",
            "manasteel_axe", "manasteel_blend", "manasteel_boots",
            "manasteel_chestplate", "manasteel_helmet", "manasteel_ingot",
            "manasteel_leggings", "manasteel_nugget", "manasteel_pickaxe",
            "manasteel_shovel", "manasteel_sword", "reinforced_manalite_cell",
            "resonant_manalite_cell", "staff_core", "starsteel_boots",
            "starsteel_chestplate", "starsteel_helmet", "starsteel_ingot",
            "starsteel_leggings");
    private static final List<String> ALMANAC_BLOCKS = List.of(
            "artificers_table", "deepslate_manalite_ore", "end_manalite_ore",
            "mana_condenser", "manalite_block", "manalite_ore",
            "manasteel_block", "nether_manalite_ore");
    private static final List<String> TEMPEST_ITEMS = List.of(
            "astralite_axe", "astralite_boots", "astralite_chestplate",
            "astralite_helmet", "astralite_hoe", "astralite_ingot",
            "astralite_leggings", "astralite_pickaxe", "astralite_shovel",
            "astralite_sword", "blood_sigil", "crystallized_lightning",
            "ley_dust", "meteorite_fragment", "mist_pearl", "raw_astralite",
            "rime_shard", "star_shard");
    private static final List<String> TEMPEST_BLOCKS = List.of(
            "astral_lamp", "astralite_block", "astralite_ore");

    private Migration() {}

    static void aliases() {
        // Each call passes one namespace together with its own item and block lists, so the
        // almanac and tempest lists never mix.
        alias("artificers_almanac", ALMANAC_ITEMS, ALMANAC_BLOCKS);
        alias("tempest_almanac", TEMPEST_ITEMS, TEMPEST_BLOCKS);
    }

    private static void alias(String namespace, List<String> items, List<String> blocks) {
        for (String id : items) {
            QRegistries.ITEMS.addAlias(
                    ResourceLocation.fromNamespaceAndPath(namespace, id), Quintessence.id(id));
        }
        for (String id : blocks) {
            QRegistries.BLOCKS.addAlias(
                    ResourceLocation.fromNamespaceAndPath(namespace, id), Quintessence.id(id));
            // Block paths are also aliased in the item registry so that the block's item form
            // under the external namespace resolves too. For example,
            // artificers_almanac:manalite_ore maps to this mod's manalite_ore in both registries.
            QRegistries.ITEMS.addAlias(
                    ResourceLocation.fromNamespaceAndPath(namespace, id), Quintessence.id(id));
        }
    }
}
