/*
 * One test starts spell flight by casting slot 0 and sends dash payloads through CoreSupport.send.
 * A dash sent while on the ground must leave mana unchanged. A dash sent in the air while facing
 * east must set x speed to FLIGHT_DASH_SPEED and take FLIGHT_DASH_MANA. A second dash sent right
 * away must leave motion at zero because of the cooldown.
 */
package dev.zendera.quintessence.magic.flight;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.MagicSupport;
import dev.zendera.quintessence.network.FlightDashPayload;
import dev.zendera.quintessence.network.QNetwork;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** The dash key in spell flight: a burst along the look for mana, then a cooldown; never from the ground. */
class FlightDashTest {
    private static void dash(ServerPlayer p) {
        // The player's entry in QNetwork.GUARD is cleared before every send, so only the dash
        // rules themselves decide whether each payload is acted on.
        QNetwork.GUARD.forget(p.getUUID());
        CoreSupport.send(p, new FlightDashPayload());
    }

    @Test
    void aFlyingCasterDashesAlongTheLookOnceACooldown() {
        ServerPlayer p = Host.player("CvDasher");
        p.teleportTo(132_000.5, 64, 0.5);
        MagicSupport.floor(p.serverLevel(), 132_000, 64, 0, 3);
        p.setOnGround(true);
        MagicSupport.caster(p, "quintessence:fly");
        Host.run(p, "quintessence cast 0");
        Host.tick(12);
        // on the ground: no dash
        float full = MagicSupport.mana(p);
        dash(p);
        // Mana unchanged within 1e-4 shows the ground dash did nothing.
        assertEquals(full, MagicSupport.mana(p), 1e-4);

        p.setOnGround(false);
        Host.tick(1);
        // Yaw -90 with pitch 0 looks along +x, so starting from zero motion the whole dash shows
        // up in the x component.
        p.setYRot(-90F); // east
        p.setXRot(0F);
        p.setDeltaMovement(Vec3.ZERO);
        float before = MagicSupport.mana(p);
        dash(p);
        assertEquals(QConfig.get(QConfig.FLIGHT_DASH_SPEED), p.getDeltaMovement().x, 1e-6);
        // For example, with FLIGHT_DASH_MANA at 5, mana of 40 before the dash must read 35 after
        // it.
        assertEquals(before - QConfig.get(QConfig.FLIGHT_DASH_MANA), MagicSupport.mana(p), 1e-3);
        // at once again: the cooldown refuses it
        p.setDeltaMovement(Vec3.ZERO);
        dash(p);
        // Motion stays exactly zero, so the second dash was refused; flight itself goes on.
        assertEquals(Vec3.ZERO, p.getDeltaMovement());
        assertTrue(SpellFlight.flying(p));
        // Flight is ended and the spell released so the player is left without flight.
        SpellFlight.end(p, true);
        Host.run(p, "quintessence release");
    }
}
