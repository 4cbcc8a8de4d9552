package dev.zendera.quintessence.magic.world;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Pet hair swing: moving forward tilts it, a turn twists it the other way (also across the ±180° seam), one step per game tick. */
class HairSwingTest {
    @Test
    void hairTiltsWithSpeedTwistsAgainstTurnsAndStepsOncePerTick() {
        var s = new HairSwing.State();
        HairSwing.stepOnce(s, 100, 0.4, 0);
        float tilt = s.tilt[0];
        assertTrue(tilt > 0, "no forward tilt");
        HairSwing.stepOnce(s, 100, 0.4, 0);
        assertEquals(tilt, s.tilt[0], "stepped twice in one tick");
        for (int t = 101; t < 300; t++) HairSwing.stepOnce(s, t, 5, 0);
        assertTrue(s.tilt[2] <= HairSwing.MAX_TILT && s.tilt[2] > s.tilt[0], "tip " + s.tilt[2] + " base " + s.tilt[0]);

        var turn = new HairSwing.State();
        HairSwing.stepOnce(turn, 1, 0, 179);
        HairSwing.stepOnce(turn, 2, 0, -179);
        assertTrue(turn.twist[0] < 0 && turn.twist[0] > -HairSwing.MAX_TWIST, "twist " + turn.twist[0]);
    }
}
