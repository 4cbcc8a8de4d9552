package dev.zendera.quintessence.magic.hints;

import dev.zendera.quintessence.core.PlayerCleanup;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.progress.Combat;
import dev.zendera.quintessence.magic.spells.Casting;
import dev.zendera.quintessence.network.HintPayload;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The queue behind the tips. Tips are offered by name, wait their
 * turn, and are shown no faster than one per 30 seconds.
 */
public final class Hints {
    /** Each player's not-yet-shown tips, in the order they should appear. */
    private static final Map<UUID, ArrayDeque<Hint>> PENDING =
            PlayerCleanup.track(new HashMap<>());

    /** When each player was last shown one (gameTime). */
    private static final Map<UUID, Long> LAST_SHOWN =
            PlayerCleanup.track(new HashMap<>());

    /** Nobody is shown a tip in their first few seconds on the server. */
    private static final int CALM_TICKS = 5 * 20;
    /** The gap between two tips. */
    private static final int GAP_TICKS = 30 * 20;

    private Hints() {
    }

    /**
     * Queue a tip unless the player has seen it before. Offering is
     * idempotent — call it every time the situation arises.
     */
    public static void offer(ServerPlayer p, Hint hint) {
        // While tips are disabled nothing is marked seen, so the tips can still appear if they are
        // enabled later.
        if (!QConfig.get(QConfig.HINTS_ENABLED)) {
            return;
        }
        // A tip counts as seen as soon as it is queued, not when it is sent. A repeat offer is
        // therefore dropped here and never queued twice.
        if (!p.getData(QAttachments.HINTS_SEEN).add(hint)) {
            return;
        }
        PENDING.computeIfAbsent(p.getUUID(), u -> new ArrayDeque<>()).add(hint);
    }

    /** Shows the next queued tip when things have calmed down — cheap, so every tick. */
    public static void tick(ServerPlayer p) {
        // Fake players are never sent tips.
        if (p instanceof FakePlayer) {
            return;
        }
        ArrayDeque<Hint> queue = PENDING.get(p.getUUID());
        if (queue == null || queue.isEmpty()) {
            return;
        }
        long now = p.level().getGameTime();
        // tickCount counts this player entity's own ticks, so the calm is the first 100 of them.
        // With the -1,000,000 default, a player never shown a tip passes the gap check at once.
        if (p.tickCount < CALM_TICKS || Casting.isCasting(p) || Combat.recent(p)
                || now - LAST_SHOWN.getOrDefault(p.getUUID(), -1_000_000L) < GAP_TICKS) {
            return;
        }
        Hint next = queue.poll();
        // The gap runs from this tick. Shown at game time 1000 means the next tip comes no earlier
        // than 1600.
        LAST_SHOWN.put(p.getUUID(), now);
        PacketDistributor.sendToPlayer(p, new HintPayload(next.id()));
    }

    /** Number of tips still queued for a player. */
    public static int pending(UUID player) {
        ArrayDeque<Hint> q = PENDING.get(player);
        return q == null ? 0 : q.size();
    }
}
