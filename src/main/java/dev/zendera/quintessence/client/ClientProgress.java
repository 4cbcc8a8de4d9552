package dev.zendera.quintessence.client;

import dev.zendera.quintessence.network.RankingPayload;

import java.util.HashMap;
import java.util.Map;

import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Client-side cache of the rankings and the request throttle.
 */
public final class ClientProgress {
    private static final Map<Integer, RankingPayload> RANKINGS = new HashMap<>();
    private static final Map<Integer, Long> ASKED = new HashMap<>();

    private ClientProgress() {
    }

    static void onRanking(RankingPayload payload) {
        RANKINGS.put(payload.category(), payload);
    }

    /**
     * The ranking for a category, null until it arrives. Asks the server again
     * at most every five seconds.
     */
    public static RankingPayload ranking(int category) {
        long now = System.currentTimeMillis();
        // A category never asked has 0 as its last time, so the first call always sends a request.
        if (now - ASKED.getOrDefault(category, 0L) > 5_000L) {
            ASKED.put(category, now);
            PacketDistributor.sendToServer(RankingPayload.request(category));
        }
        // Returns the cached entry while a newer one is requested, and null until the first reply
        // arrives.
        return RANKINGS.get(category);
    }
}
