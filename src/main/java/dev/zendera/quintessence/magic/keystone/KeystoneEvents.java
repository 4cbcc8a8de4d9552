/*
 * Brings the keystone register back in line with the world through Keystones.reconcile, once when
 * the server has started and then every 6000 server ticks. The startup pass logs the number of
 * corrections only when there were any.
 */
package dev.zendera.quintessence.magic.keystone;

import dev.zendera.quintessence.core.Perf;
import dev.zendera.quintessence.core.Quintessence;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The reconciliation sweep, for when the register and the world disagree.
 * Once when the server comes up, then every 6000 ticks.
 */
public final class KeystoneEvents {

    private KeystoneEvents() {
    }

    @SubscribeEvent
    public static void onStarted(ServerStartedEvent event) {
        int fixed = Keystones.get(event.getServer()).reconcile(event.getServer());
        if (fixed > 0) {
            Quintessence.LOG.info(
                    "Quintessence: the keystone register was brought back in line ({} changes)", fixed);
        }
    }

    private static final int EVERY = 6000;

    private static final int PERF_ONTICK = Perf.section("KeystoneEvents.onTick");

    @SubscribeEvent
    public static void onTick(ServerTickEvent.Post event) {
        final long perfStart = Perf.start();
        try {
            // The check runs on every post-tick, so tick 12000 (12000 % 6000 == 0) sweeps while
            // tick 12001 returns early; the finally block still records the timing for both.
            if (event.getServer().getTickCount() % EVERY != 0) {
                return;
            }
            Keystones.get(event.getServer()).reconcile(event.getServer());
        } finally {
            Perf.stop(PERF_ONTICK, perfStart);
        }
    }
}
