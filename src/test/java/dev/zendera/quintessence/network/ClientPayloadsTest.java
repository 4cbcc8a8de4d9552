/*
 * Checks that a cast hitting a zombie sends effect and damage-number payloads to the client, and
 * that a discovery payload comes only after an inscribe. Each ClientSink handler is wrapped so it
 * records payloads before passing them on. The finally block puts the saved handlers back and
 * discards the zombie, so later tests see the sinks unchanged.
 */
package dev.zendera.quintessence.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;

/** Server-to-client payloads reach the client's handlers (the ClientSink the client set up). */
class ClientPayloadsTest {

    @Test
    void castHitAndDiscoveryReachTheClientHandlers() {
        ServerPlayer p = CoreSupport.awake("NetClient");
        List<Object> got = new ArrayList<>();
        Consumer<FxPayload> fx = ClientSink.fx;
        Consumer<DamageNumberPayload> damage = ClientSink.damage;
        Consumer<DiscoveryPayload> discovery = ClientSink.discovery;
        // Each wrapper records first and then forwards to the saved handler, so the client's own
        // handling still runs.
        ClientSink.fx = x -> { got.add(x); fx.accept(x); };
        ClientSink.damage = x -> { got.add(x); damage.accept(x); };
        ClientSink.discovery = x -> { got.add(x); discovery.accept(x); };
        Zombie z = new Zombie(EntityType.ZOMBIE, p.serverLevel());
        try {
            p.setYRot(0);
            p.setXRot(0);
            // Yaw 0 and pitch 0 face along +Z, so a zombie three blocks along Z stands in the line
            // of the cast.
            z.moveTo(p.getX(), p.getY(), p.getZ() + 3, 0, 0);
            p.serverLevel().addFreshEntity(z);
            assertEquals(List.of(), CoreSupport.run(p, "quintessence cast 0"));
            // Advances six ticks before the checks, so the cast has had time to land its hit.
            Host.tick(6);
            assertTrue(z.getHealth() < z.getMaxHealth());
            assertTrue(got.stream().anyMatch(o -> o instanceof FxPayload));
            assertTrue(got.stream().anyMatch(o -> o instanceof DamageNumberPayload), got.toString());
            // Casting alone sends no discovery; only the inscribe below is expected to send one.
            assertFalse(got.stream().anyMatch(o -> o instanceof DiscoveryPayload));
            Host.run(p, "quintessence inscribe 2 quintessence:bolt earth,aether;0-1");
            assertTrue(got.stream().anyMatch(o -> o instanceof DiscoveryPayload));
        } finally {
            ClientSink.fx = fx;
            ClientSink.damage = damage;
            ClientSink.discovery = discovery;
            z.discard();
        }
    }
}
