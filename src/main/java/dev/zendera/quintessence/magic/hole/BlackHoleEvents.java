package dev.zendera.quintessence.magic.hole;

import dev.zendera.quintessence.core.Perf;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Drives the black holes each server tick and closes a player's holes when
 * they log out, change dimension or die.
 */
public final class BlackHoleEvents {
    private BlackHoleEvents() {
    }

    /**
     * The section is registered once, when the class loads.
     */
    private static final int PERF_ONSERVERTICK = Perf.section("BlackHoleEvents.onServerTick");

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        long perfStart = Perf.start();
        // The finally block stops the timing even if the tick throws.
        try {
            BlackHole.tick(event.getServer());
        } finally {
            Perf.stop(PERF_ONSERVERTICK, perfStart);
        }
    }

    /** A player's holes and seeds close when they log out. */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) {
            // Closing without collapse plays the quiet ending and flings nothing.
            BlackHole.closeAll(p.getUUID(), p.getServer(), false);
        }
    }

    /** A player's holes and seeds close when they change dimension. */
    @SubscribeEvent
    public static void onDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // end() plays in each hole's own dimension, not the one the player has moved to.
        if (event.getEntity() instanceof ServerPlayer p) {
            BlackHole.closeAll(p.getUUID(), p.getServer(), false);
        }
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // Only players' deaths close holes here. Without this, the next tick would still end them,
        // because the owner is no longer alive.
        if (event.getEntity() instanceof ServerPlayer p) {
            BlackHole.closeAll(p.getUUID(), p.getServer(), false);
        }
    }

    @SubscribeEvent
    public static void onStopped(ServerStoppedEvent event) {
        // The static lists are emptied so holes, seeds and registered fakes do not carry into the
        // next server started in the same JVM.
        BlackHole.clear();
    }
}
