/*
 * Tests three pure rule classes with fixed numbers: the far gate's distance, price and permission
 * check, the sanctum box's bounds and its cast and spawn rules, and the spell library's text and
 * element filter. No world or player is involved, so each assertion shows one input and its
 * expected result.
 */
package dev.zendera.quintessence.magic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.magic.gate.FarGateMath;
import dev.zendera.quintessence.magic.sanctum.SanctumRule;
import dev.zendera.quintessence.magic.spells.LibraryFilter;
import org.junit.jupiter.api.Test;

/** The rules of the far gate price, the sanctum box and the spell library filter. */
class OwnRulesTest {

    @Test
    void farGateCostGrowsWithDistanceAndDimensionAndIsRefusedPastMana() {
        // From (0,64,0) to (30,64,40) the height is equal, so the distance is the square root of
        // 900 + 1600, which is 50.
        double d = FarGateMath.distance(0, 64, 0, 30, 64, 40);
        assertEquals(50, d, 1e-9);
        // The expected 35 fits 10 plus 0.5 per block over 50 blocks. With the dimension flag set,
        // the same inputs are expected to double to 70.
        double here = FarGateMath.cost(d, false, 10, 0.5, 2);
        assertEquals(35, here, 1e-9);
        assertTrue(FarGateMath.cost(2 * d, false, 10, 0.5, 2) > here);
        assertEquals(70, FarGateMath.cost(d, true, 10, 0.5, 2), 1e-9);
        // A pool of 40 covers the 35 cost and a pool of 30 does not. Even 1000 mana is refused
        // when the third argument is 20.
        assertTrue(FarGateMath.allowed(here, 40, 100));
        assertFalse(FarGateMath.allowed(here, 30, 100));
        assertFalse(FarGateMath.allowed(here, 1000, 20));
    }

    @Test
    void sanctumBoxHoldsSeventeenBlocksAndForbidsOnlyStrangers() {
        // A half-width of 8 spans 92 to 108 on X, which is 2 × 8 + 1 = 17 blocks.
        SanctumRule.Box box = SanctumRule.Box.centered(100, 64, -20, 8, 6);
        assertEquals(17, box.maxX() - box.minX() + 1);
        assertTrue(box.contains(92.0, 64.0, -27.5));
        assertTrue(box.contains(108.9, 69.9, -11.1));
        // 108.9 is inside but 109.0 is not, so the box reaches to the far face of block 108. Y
        // 63.9 is outside, so the box starts at the centre's own level 64.
        assertFalse(box.contains(109.0, 65, -20));
        assertFalse(box.contains(100, 63.9, -20));
        // The centre is reported at the middle of the centre block, 100.5 and -19.5, not at its
        // corner.
        assertEquals(100.5, box.centerX());
        assertEquals(-19.5, box.centerZ());
        // Casting is forbidden only when the first flag is set and the other three are clear.
        // Setting either of the later flags, or clearing the first, lifts the ban.
        assertTrue(SanctumRule.forbidsCast(true, false, false, false));
        assertFalse(SanctumRule.forbidsCast(true, true, false, false));
        assertFalse(SanctumRule.forbidsCast(true, false, true, true));
        assertFalse(SanctumRule.forbidsCast(false, false, true, false));
        // Only natural spawns inside the box are stopped; spawner spawns and spawns outside pass.
        assertTrue(SanctumRule.stopsSpawn("NATURAL", true));
        assertFalse(SanctumRule.stopsSpawn("SPAWNER", true));
        assertFalse(SanctumRule.stopsSpawn("NATURAL", false));
    }

    @Test
    void libraryFilterMatchesLabelElementAndQuery() {
        // An empty query and an empty element filter match everything. Query words may come from
        // both the label and the element ("lance fire"), and matching ignores case ("EMBER"). A
        // non-empty element filter must equal the spell's element id.
        assertTrue(LibraryFilter.matches("Ember Lance", "Fire", "quintessence:fire", "", ""));
        assertTrue(LibraryFilter.matches("Ember Lance", "Fire", "quintessence:fire", "lance fire", ""));
        assertFalse(LibraryFilter.matches("Ember Lance", "Fire", "quintessence:fire", "frost", ""));
        assertTrue(LibraryFilter.matches("Ember Lance", "Fire", "quintessence:fire", "EMBER", "quintessence:fire"));
        assertFalse(LibraryFilter.matches("Ember Lance", "Fire", "quintessence:fire", "", "quintessence:water"));
    }
}
