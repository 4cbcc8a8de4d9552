/*
 * Rate-limits each player with a token bucket stored per UUID. tryAcquire refills the stored count
 * for the elapsed time, caps it at burst and spends one token when it can. forget removes a
 * player's entry.
 */
package dev.zendera.quintessence.network;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Per-player token bucket rate limiter. */
public final class IntentGuard {
    private final Map<UUID, Bucket> buckets = new HashMap<>();

    /** May this player send another intent, given the configured rate and burst. */
    public boolean tryAcquire(UUID player, long nowMillis, int perSecond, int burst) {
        Bucket b = buckets.get(player);
        // A new player starts full at burst. Otherwise the count grows by elapsed seconds times
        // perSecond: 0.5 tokens left after 250 ms at 4 per second gives 1.5.
        double tokens = b == null ? burst : Math.min(burst,
                b.tokens + (nowMillis - b.lastMillis) / 1000.0 * perSecond);
        // A refused call still stores the refilled count and the current time, so the next refill
        // counts only from now.
        if (tokens < 1) {
            buckets.put(player, new Bucket(tokens, nowMillis));
            return false;
        }
        buckets.put(player, new Bucket(tokens - 1, nowMillis));
        return true;
    }

    public void forget(UUID player) { buckets.remove(player); }

    int tracked() { return buckets.size(); }

    private record Bucket(double tokens, long lastMillis) {}
}
