/*
 * Compares zombies spawned before, during and after a blood moon. boosted spawns a zombie, reports
 * whether its max health carries the quintessence:blood_moon modifier and discards it at once. The
 * weather is cleared first, then a blood moon runs at night long enough for its intensity to reach
 * 0.3. A zombie spawned then is boosted, while those spawned before and after are not.
 */
package dev.zendera.quintessence.magic.weather;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.Test;

/** Under a risen blood moon, hostile mobs that join the overworld come stronger. */
class BloodMoonTest {
    private static final ResourceLocation BLOOD = ResourceLocation.fromNamespaceAndPath("quintessence", "blood_moon");

    /**
     * Each call uses its own x, two blocks apart, so no spawn lands on the spot of an earlier one.
     */
    private static boolean boosted(net.minecraft.server.level.ServerLevel level, int x) {
        var zombie = CoreSupport.zombie(level, x + 0.5, 64, 45_000.5);
        boolean b = zombie.getAttribute(Attributes.MAX_HEALTH).getModifier(BLOOD) != null;
        zombie.discard();
        return b;
    }

    @Test
    void bloodMoonStrengthensNewHostiles() {
        var p = Host.player("TBloodMoon");
        var level = Host.server().overworld();
        Host.run(p, "quintessence weather stop");
        Host.tick(400);
        assertFalse(boosted(level, 50_100));
        long dayTime = level.getDayTime();
        level.setDayTime(14_000);
        try {
            Host.run(p, "quintessence weather start blood_moon 600");
            Host.tick(400);
            var st = WeatherState.get(Host.server());
            assertTrue(WeatherDirector.intensity(Phenomenon.BLOOD_MOON) >= 0.3f, () -> "active " + (st.active() == null ? null : st.active().type()) + " i=" + WeatherDirector.intensity(Phenomenon.BLOOD_MOON));
            assertTrue(boosted(level, 50_102));
        } finally {
            Host.run(p, "quintessence weather stop");
            Host.tick(400);
            level.setDayTime(dayTime);
        }
        assertFalse(boosted(level, 50_104));
    }
}
