/*
 * Checks that server config values read back as they were set, and that setting a value out of
 * range throws IllegalArgumentException without changing the stored value. It also checks that the
 * grimoire's usable slot count follows the config but never goes above Grimoire.WHEEL_MAX. Every
 * value changed here is restored in finally.
 */
package dev.zendera.quintessence.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import dev.zendera.quintessence.magic.spells.Grimoire;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** The server config: values read back as set, held to their range, and read by the rules. */
class QConfigTest {

    @Test
    void valueSetIsReadBackAndHeldToItsRange() {
        double range = QConfig.get(QConfig.FX_RANGE);
        try {
            QConfig.FX_RANGE.set(48.0);
            assertEquals(48.0, QConfig.get(QConfig.FX_RANGE));
            // -1 is outside the allowed range, so the 48.0 set just before stays in place.
            assertThrows(IllegalArgumentException.class, () -> QConfig.FX_RANGE.set(-1.0));
            assertEquals(48.0, QConfig.get(QConfig.FX_RANGE));
        } finally {
            QConfig.FX_RANGE.set(range);
        }
        // Not changed by the test, so it needs no restore; it is only read to show that the failed
        // set left it alone.
        int burst = QConfig.get(QConfig.INTENT_BURST);
        assertThrows(IllegalArgumentException.class, () -> QConfig.INTENT_BURST.set(-5));
        assertEquals(burst, QConfig.get(QConfig.INTENT_BURST));
    }

    @Test
    void grimoireSlotCountIsReadFromTheConfigAndCappedAtTheWheel() {
        ServerPlayer p = CoreSupport.awake("ConfigSlots");
        int slots = QConfig.get(QConfig.GRIMOIRE_SLOTS);
        try {
            QConfig.GRIMOIRE_SLOTS.set(2);
            assertEquals(2, Grimoire.slots(p));
            // With 2 slots only indices 0 and 1 can be used, so a cast from slot 3 is refused as a
            // storage slot.
            assertEquals(List.of("quintessence.fail.storage_slot"), CoreSupport.run(p, "quintessence cast 3"));
            QConfig.GRIMOIRE_SLOTS.set(9);
            // 9 is above the wheel's size, so the count is capped at WHEEL_MAX.
            assertEquals(Grimoire.WHEEL_MAX, Grimoire.slots(p));
        } finally {
            QConfig.GRIMOIRE_SLOTS.set(slots);
        }
        // After the restore the count is again the configured value, capped at the wheel.
        assertEquals(Math.min(slots, Grimoire.WHEEL_MAX), Grimoire.slots(p));
    }
}
