package dev.zendera.quintessence.magic.pocket;

import dev.zendera.quintessence.core.Perf;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerRespawnPositionEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class PocketEvents {

    private PocketEvents() {}

    private static final int PERF_ONTICK = Perf.section("PocketEvents.onTick");

    /** Every 5 ticks for players in the pocket: now and then upgrade the
     *  surroundings, and return anyone below y 16 to the pad. */
    @SubscribeEvent
    public static void onTick(PlayerTickEvent.Post e) {
        long perfStart = Perf.start();
        // finally ensures Perf.stop also runs after the early returns.
        try {
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        // Only every fifth tick does any work, offset by 3.
        if (p.tickCount % 5 != 3) return;
        if (!Pockets.isPocket(p.level())) return;
        // 100 is a multiple of 5, so this hits a subset of the ticks above: once every 100 ticks,
        // which is 5 seconds at 20 TPS.
        if (p.tickCount % 100 == 3) Pockets.upgradeAround(p);
        // Spectators are exempt and may go below y 16.
        if (p.getY() < 16 && !p.isSpectator()) Pockets.toPad(p);
        } finally {
            Perf.stop(PERF_ONTICK, perfStart);
        }
    }

    private static final int PERF_ONSERVERTICK = Perf.section("PocketEvents.onServerTick");

    /** Ticks the outlook once per server tick. */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post e) {
        long perfStart = Perf.start();
        try {
        PocketOutlook.tick(e.getServer());
        } finally {
            Perf.stop(PERF_ONSERVERTICK, perfStart);
        }
    }

    /** Lets the pocket choose where players in it respawn. */
    @SubscribeEvent
    public static void onRespawnPosition(PlayerRespawnPositionEvent e) {
        // Only players whose current level is the pocket are affected. An empty result leaves the
        // normal respawn in place.
        if (!(e.getEntity() instanceof ServerPlayer p) || !Pockets.isPocket(p.level())) return;
        Pockets.respawn(p).ifPresent(e::setDimensionTransition);
    }

    /** Cancels spawns in the pocket that its rules don't allow. */
    @SubscribeEvent
    public static void onSpawn(FinalizeSpawnEvent e) {
        // getLevel() on the accessor yields the ServerLevel that isPocket is checked against.
        if (Pockets.isPocket(e.getLevel().getLevel()) && !Pockets.spawnAllowed(e.getSpawnType()))
            e.setSpawnCancelled(true);
    }

    /** Hands every login to the pocket logic. */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent e) {
        // Runs for every login, not only players logging in inside the pocket.
        if (e.getEntity() instanceof ServerPlayer p) Pockets.onLogin(p);
    }
}
