/*
 * Rolls an empty chest loot table under vanilla chest table ids, so any item it yields was added
 * by a global loot modifier matched on that id. The library roll runs once with the configured
 * chance forced to 1.0 and once with it at 0.0. The config value is put back in a finally block
 * because it is shared server state that later tests read. The dungeon check runs 60 seeds and
 * only asserts a mix of hits and misses, so it holds for any chance strictly between none and all.
 */
package dev.zendera.quintessence.magic.fragment;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.registry.QItems;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** The global loot modifiers: stronghold library chests gain formula fragments, dungeon chests sometimes a scroll, other chests neither. */
class FragmentLootTest {
    /**
     * Builds a loot table with no pools and gives it the requested id, so the result holds only
     * modifier output. The origin is a fixed far-off point. The seed is multiplied by a fixed
     * constant before it reaches the random source, so seed 0 still rolls with 0.
     */
    private static List<ItemStack> roll(String table, long seed) {
        var level = Host.server().overworld();
        var t = new LootTable(List.of());
        t.setLootTableId(ResourceLocation.parse(table));
        return t.getRandomItems(new LootParams.Builder(level).withParameter(LootContextParams.ORIGIN, new Vec3(156_000, 64, 45_000))
                .create(LootContextParamSets.CHEST), seed * 0x9E3779B97F4A7C15L);
    }

    @Test
    void chestRollsGainFragmentsAndScrolls() {
        // Read before the try so the finally can restore the configured chance even when an
        // assertion fails.
        double chance = QConfig.get(QConfig.FRAGMENTS_LOOT_CHANCE);
        try {
            QConfig.FRAGMENTS_LOOT_CHANCE.set(1.0);
            var library = roll("minecraft:chests/stronghold_library", 1);
            // The message is a supplier, so the rolled list is only printed if the size check
            // fails.
            assertEquals(1, library.size(), library::toString);
            assertTrue(library.get(0).is(QItems.FORMULA_FRAGMENT.get()));
            assertTrue(library.get(0).getCount() >= 1 && library.get(0).getCount() <= 2);
            assertTrue(Fragments.school(library.get(0)).isPresent(), "a fragment without a school");
            QConfig.FRAGMENTS_LOOT_CHANCE.set(0.0);
            // Seed 2 rather than 1, so the zero-chance roll is not a replay of the hit above.
            assertTrue(roll("minecraft:chests/stronghold_library", 2).isEmpty());
        } finally {
            QConfig.FRAGMENTS_LOOT_CHANCE.set(chance);
        }
        int scrolls = 0;
        // Seeds 0 to 59; each dungeon roll may add at most one item, and that item must be a
        // scroll.
        for (long seed = 0; seed < 60; seed++) {
            var dungeon = roll("minecraft:chests/simple_dungeon", seed);
            assertTrue(dungeon.size() <= 1);
            if (!dungeon.isEmpty()) {
                assertTrue(dungeon.get(0).is(QItems.SCROLL.get()), dungeon::toString);
                scrolls++;
            }
        }
        // Both bounds matter: 0 scrolls means the modifier never fired, and 60 means it ignored
        // its chance.
        assertTrue(scrolls > 0 && scrolls < 60, "scrolls " + scrolls);
        // A weaponsmith chest matches neither modifier, so the empty table stays empty.
        assertTrue(roll("minecraft:chests/village/village_weaponsmith", 3).isEmpty());
    }
}
