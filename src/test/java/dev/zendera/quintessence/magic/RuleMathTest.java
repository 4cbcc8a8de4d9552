/*
 * Exercises the pure math behind the black hole, time rewind, ultimate barrage and mana clock with
 * fixed inputs and exact expected outputs. It covers edge cases: zero or negative radii,
 * unaffordable casts, no targets, zero damage and negative or wrapping day times.
 */
package dev.zendera.quintessence.magic;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.magic.cozy.ClockTime;
import dev.zendera.quintessence.magic.hole.HoleMath;
import dev.zendera.quintessence.magic.time.RewindMath;
import dev.zendera.quintessence.magic.ultimate.UltimateMath;
import org.junit.jupiter.api.Test;

/** The pure rules that the black hole, rewind, ultimate and mana clock jobs rest on. */
class RuleMathTest {

    @Test
    void blackHoleDrawsHarderTowardTheCoreAndSortsOutermostFirst() {
        // The pull is zero at the outer radius and when the radius is zero. It is stronger nearer
        // the core and is capped at MAX_PULL even for a huge second argument.
        assertEquals(0, HoleMath.force(12, 12));
        assertEquals(0, HoleMath.force(1, 0));
        assertTrue(HoleMath.force(3, 12) > HoleMath.force(8, 12));
        assertEquals(HoleMath.MAX_PULL, HoleMath.force(0.5, 1e9), 1e-6);
        assertEquals(1.5, HoleMath.horizon(4));
        assertEquals(1, HoleMath.core(2));
        // For radius 2 the first cell lies on the shell, with squared distance 4, and the last is
        // the origin, so the cells run from outermost to centre.
        var sphere = HoleMath.sphere(2);
        int[] first = sphere.get(0), last = sphere.get(sphere.size() - 1);
        assertEquals(4, first[0] * first[0] + first[1] * first[1] + first[2] * first[2]);
        assertArrayEquals(new int[]{0, 0, 0}, last);
        assertTrue(HoleMath.sphere(-1).isEmpty());
    }

    @Test
    void rewindShrinksAnUnderfundedCastAndRefusesBelowTheFloor() {
        // Half strength gives 11.5 seconds from 20 and radius 8 from 10.
        assertEquals(11.5, RewindMath.seconds(0.5, 20));
        assertEquals(8, RewindMath.radius(0.5, 10));
        double full = RewindMath.cost(10, 0.1, RewindMath.radius(1, 12), RewindMath.seconds(1, 20));
        // A caster who can pay the full cost gets factor 1.0, half the cost gives a fraction
        // strictly between 0 and 1, and a payment of 1 falls below the floor and returns -1.
        assertEquals(1.0, RewindMath.affordable(1, full, 10, 0.1, 20, 12));
        double shrunk = RewindMath.affordable(1, full / 2, 10, 0.1, 20, 12);
        assertTrue(shrunk > 0 && shrunk < 1);
        assertEquals(-1.0, RewindMath.affordable(1, 1, 10, 0.1, 20, 12));
        // With a first argument of 0 the cooldown is 200; with 5 it rises to 300.
        assertEquals(300, RewindMath.cooldown(5, 20, 60, 10));
        assertEquals(200, RewindMath.cooldown(0, 20, 60, 10));
    }

    @Test
    void ultimateBarrageCyclesTargetsAndPacksEveryCircle() {
        // Three shots over four targets give indices 3, 0, 1, wrapping past the last target back
        // to 0. With no targets every shot is -1.
        assertArrayEquals(new int[]{3, 0, 1}, UltimateMath.schedule(3, 4, 1));
        assertArrayEquals(new int[]{-1, -1}, UltimateMath.schedule(2, 0, 5));
        assertEquals(40, UltimateMath.ticksToKill(20, 0.01, 0.5));
        // Zero damage can never kill, so the answer is Integer.MAX_VALUE rather than a division by
        // zero.
        assertEquals(Integer.MAX_VALUE, UltimateMath.ticksToKill(20, 0, 0));
        assertEquals(31, UltimateMath.layout(31).size());
        // Of the 31 places laid out, five are marked as halo.
        assertEquals(5, UltimateMath.layout(31).stream().filter(UltimateMath.Place::halo).count());
    }

    @Test
    void manaClockReadsSixAtDawnAndStrikesTwelveAtNoon() {
        // Day tick 0 reads 06:00 and 18000 reads midnight. A negative time wraps, so -1000 is hour
        // 5, and 999 ticks into an hour is minute 59.
        assertEquals("06:00", ClockTime.text(0));
        assertEquals("00:00", ClockTime.text(18000));
        assertEquals(5, ClockTime.hour(-1000));
        assertEquals(59, ClockTime.minute(999));
        // 7500 ticks is 13:30, which is 1.5 hours past twelve on the dial; at 30 degrees per hour
        // the hand sits at 45.
        assertEquals(45f, ClockTime.hourAngle(7500));
        // Twelve o'clock strikes twelve, but 13 strikes once, so strikes follow a twelve-hour
        // dial.
        assertEquals(12, ClockTime.strikes(12));
        assertEquals(1, ClockTime.strikes(13));
        assertTrue(ClockTime.onTheHour(24000));
    }
}
