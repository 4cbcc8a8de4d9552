package dev.zendera.quintessence.magic;

import dev.zendera.quintessence.Host;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;

/**
 * Host actions for the cov45 tests: once a class is done its players (named "Zc45…") leave, so the
 * server is not crowded, and the overworld clock is set back, so the ticks the class ran do not
 * turn day into night for the tests after it.
 */
public final class Cov45Support {
    private Cov45Support() {}

    /** The overworld day time, taken before a class runs. */
    public static long arrive() {
        return Host.server().overworld().getDayTime();
    }

    /** Logs out every online player whose name starts with {@code prefix} and sets the day time back. */
    public static void leave(String prefix, long dayTime) {
        List<ServerPlayer> online = List.copyOf(Host.server().getPlayerList().getPlayers());
        for (ServerPlayer p : online)
            if (p.getGameProfile().getName().startsWith(prefix)) Area45Support.logout(p);
        Host.server().overworld().setDayTime(dayTime);
    }
}
