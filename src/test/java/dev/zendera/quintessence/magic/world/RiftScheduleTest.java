/*
 * The test sets the next rift day to 0 and narrows rift distances to 8–16 blocks. It raises the
 * open cap to 64 and makes every other non-spectator player a spectator, leaving this player as
 * the only candidate. After 200 ticks it expects one new rift within 17 blocks, an "opened"
 * message and a next day of at least RIFT_MIN_DAYS. Game modes, config values and the rift are all
 * restored in finally.
 */
package dev.zendera.quintessence.magic.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.MagicSupport;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.Test;

/** On its day a rift opens by itself near a player in the overworld, everyone is told, and the next day is rolled. */
class RiftScheduleTest {
    private static final int X = 396_000;

    @Test
    void onItsDayARiftOpensNearAPlayerAndTheNextIsScheduled() {
        ServerPlayer p = Host.player("ZG_RiftSchedule");
        ServerLevel level = p.serverLevel();
        MagicSupport.floor(level, X, 64, 0, 17);
        p.teleportTo(X + 0.5, 64, 0.5);
        int min = QConfig.get(QConfig.RIFT_MIN_DISTANCE), max = QConfig.get(QConfig.RIFT_MAX_DISTANCE),
                open = QConfig.get(QConfig.RIFT_MAX_OPEN);
        // The rift picks a random player: every other one looks on as a spectator meanwhile.
        Map<ServerPlayer, GameType> others = new HashMap<>();
        // Each player switched gets its old game mode recorded, so finally can restore it.
        for (ServerPlayer o : level.players())
            if (o != p && !o.isSpectator()) others.put(o, o.gameMode.getGameModeForPlayer());
        others.keySet().forEach(o -> o.setGameMode(GameType.SPECTATOR));
        QConfig.RIFT_MIN_DISTANCE.set(8);
        QConfig.RIFT_MAX_DISTANCE.set(16);
        // A cap of 64 keeps rifts left open by other tests from blocking this one.
        QConfig.RIFT_MAX_OPEN.set(64);
        Rifts rifts = Rifts.get(Host.server());
        int before = rifts.all().size(), seen = p.receivedMessages().size();
        try {
            // A next day of 0 makes a rift due at once.
            rifts.setNext(0);
            Host.tick(200);
            assertEquals(before + 1, rifts.all().size());
            BlockPos at = rifts.nearest(p.blockPosition()).pos();
            // 17 gives one block of slack over the 16-block maximum distance.
            assertTrue(at.closerThan(p.blockPosition(), 17), at::toString);
            assertTrue(CoreSupport.keys(p, seen).contains("quintessence.rift.opened"));
            assertTrue(rifts.nextDay() >= QConfig.get(QConfig.RIFT_MIN_DAYS));
        } finally {
            others.forEach(ServerPlayer::setGameMode);
            QConfig.RIFT_MIN_DISTANCE.set(min);
            QConfig.RIFT_MAX_DISTANCE.set(max);
            QConfig.RIFT_MAX_OPEN.set(open);
            // Closes the rift that opened, along with the restores above.
            Host.run(p, "quintessence rift close");
        }
    }
}
