/*
 * Sends five effects through the server's Fx helpers and checks which ones reach the client's
 * player, and with which fields. Two ring effects are placed 40 blocks away: one is sent with play
 * and one with playFar at range 64. The fx sink is wrapped to record payloads and is restored in
 * finally. Only the beam runs inside an FxSource scope, so it alone carries the player's id as its
 * source; the others carry FxSource.NONE.
 */
package dev.zendera.quintessence.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.core.FxSource;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** The server's effect helpers reach the players within range, with the source entity of the scope. */
class FxHelpersTest {
    @Test
    void effectsReachPlayersInRangeWithTheirEndsStylesAndSource() {
        ServerPlayer p = Host.player("CvFxHelpers"); // joined last: the client is this player's
        p.teleportTo(127_000.5, 64, 0.5);
        ServerLevel level = p.serverLevel();
        Vec3 at = p.position();
        List<FxPayload> got = new ArrayList<>();
        Consumer<FxPayload> old = ClientSink.fx;
        ClientSink.fx = f -> { got.add(f); old.accept(f); };
        try {
            // The try-with-resources scope closes before barrel is called, so only the beam takes
            // p's id as its source.
            try (var scope = FxSource.as(p.getId())) {
                Fx.beam(level, at, at.add(0, 0, 10), 0x123456, 1F, 3, FxKind.BEAM);
            }
            Fx.barrel(level, at, new Vec3(0, 0, 5), 0xABCDEF, 4F, 1);
            Fx.field(level, 9, at, at.add(2, 0, 0), 0x111111, 6F);
            // With play, a ring 40 blocks away is not received. With playFar at range 64 it is
            // received, so 4 payloads arrive, not 5.
            Fx.play(level, FxKind.RING, at.add(40, 0, 0), 0x222222, 1F); // past the 32-block range
            Fx.playFar(level, FxKind.RING, at.add(40, 0, 0), 0x333333, 1F, 64);
            // Payloads arrive in call order: beam, barrel, field, then the far ring.
            assertEquals(4, got.size(), got.toString());
            FxPayload beam = got.get(0);
            assertEquals(List.of(FxKind.BEAM.id(), p.getId(), 3, 0x123456), List.of(beam.kind(), beam.source(), beam.style(), beam.rgb()));
            assertEquals(at.z + 10, beam.ez(), 1e-9);
            assertEquals(List.of(FxKind.BARREL.id(), FxSource.NONE, 4F), List.of(got.get(1).kind(), got.get(1).source(), got.get(1).scale()));
            // The barrel's end is the start plus the given vector, so (0, 0, 5) gives ez = at.z +
            // 5.
            assertEquals(at.z + 5, got.get(1).ez(), 1e-9);
            assertEquals(List.of(FxKind.FIELD.id(), 9, 6F), List.of(got.get(2).kind(), got.get(2).style(), got.get(2).scale()));
            assertEquals(List.of(0x333333, FxSource.NONE), List.of(got.get(3).rgb(), got.get(3).source()));
        } finally {
            ClientSink.fx = old;
        }
    }
}
