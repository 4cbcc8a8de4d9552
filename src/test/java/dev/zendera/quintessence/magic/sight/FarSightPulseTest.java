/*
 * Wraps ClientSink.farSight to record each Far Sight marker list the viewer's client receives,
 * shortens the sight to one second and casts it near a zombie twenty blocks away. The first list
 * arrives during the cast and holds a hostile marker at the zombie's x. After 60 ticks at least
 * one more list has come, the last one is empty and the sight is no longer active. The sink, the
 * config and the sight are restored in finally.
 */
package dev.zendera.quintessence.magic.sight;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.MagicSupport;
import dev.zendera.quintessence.magic.ClassCleanup;
import dev.zendera.quintessence.network.ClientSink;
import dev.zendera.quintessence.network.FarSightPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** Far Sight: the caster's client gets hostile markers at once and every second, then an empty list at the end. */
class FarSightPulseTest {
    /**
     * Class-wide extension built with the ZD_fs prefix, which the viewer's name shares.
     */
    @RegisterExtension
    static final ClassCleanup VISIT = new ClassCleanup("ZD_fs");

    @Test
    void markersReachTheClientUntilTheSightEnds() {
        var p = Host.player("ZD_fsViewer"); // joined last: the client is this player's
        var level = p.serverLevel();
        p.teleportTo(345_400.5, 64, 44_000.5);
        var zombie = CoreSupport.zombie(level, 345_420.5, 64, 44_000.5);
        List<List<FarSightPayload.Marker>> got = new ArrayList<>();
        Consumer<FarSightPayload> sink = ClientSink.farSight;
        // andThen keeps the original sink running and then adds each marker list to got.
        ClientSink.farSight = sink.andThen(pl -> got.add(pl.markers()));
        int seconds = QConfig.FARSIGHT_SECONDS.get();
        QConfig.FARSIGHT_SECONDS.set(1);
        try {
            MagicSupport.caster(p, "quintessence:far_sight");
            assertTrue(MagicSupport.cast(p).isEmpty());
            // Exactly one list arrives during the cast, before any tick has run.
            assertEquals(1, got.size());
            assertTrue(got.get(0).stream().anyMatch(m -> m.kind() == FarSight.HOSTILE && m.x() == zombie.getX()));
            // 60 ticks, three seconds, outlast the one-second sight, so both a pulse and the end
            // are seen.
            Host.tick(60);
            assertTrue(got.size() >= 2, "no pulse");
            assertTrue(got.get(got.size() - 1).isEmpty(), "markers were not cleared");
            assertFalse(FarSight.active(p.getUUID()));
        } finally {
            ClientSink.farSight = sink;
            QConfig.FARSIGHT_SECONDS.set(seconds);
            // Stops the sight even if an assertion fails, so no pulses continue after the test.
            FarSight.stop(p.getUUID());
            zombie.discard();
        }
    }
}
