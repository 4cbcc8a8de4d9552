/*
 * Keeps per-player counters in the PathData from Paths.of and turns them into the odds of the
 * Vigil roll. The on* hooks count deaths, low-health recoveries and outlasts. roll spends the
 * odds: a win grants the spark, and a loss adds a failure that raises later odds when pity is on.
 */
package dev.zendera.quintessence.magic.path;

import dev.zendera.quintessence.core.QConfig;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;

public final class Sparks {

    public static Double forcedChance = null;

    private Sparks() {}

    /** The chance a Vigil roll wins. */
    public static double chance(int deaths, int lowHealth, int outlasts, int failed) {
        double c = QConfig.get(QConfig.SPARK_BASE)
                + Math.min(QConfig.get(QConfig.SPARK_DEATH_CAP),
                deaths * QConfig.get(QConfig.SPARK_PER_DEATH))
                + Math.min(QConfig.get(QConfig.SPARK_LOWHP_CAP),
                lowHealth * QConfig.get(QConfig.SPARK_PER_LOWHP))
                + Math.min(QConfig.get(QConfig.SPARK_OUTLAST_CAP),
                outlasts * QConfig.get(QConfig.SPARK_PER_OUTLAST));
        c = Math.min(QConfig.get(QConfig.SPARK_MAX), c);
        if (QConfig.get(QConfig.SPARK_PITY_ON)) {
            c += failed * QConfig.get(QConfig.SPARK_PITY);
        }
        return Math.max(0, Math.min(1, c));
    }

    public static double chance(PathData d) {
        return chance(d.count("deaths"), d.count("lowhp"), d.count("outlast"), d.count("failed"));
    }

    /** Everything counts except PvP and damage that bypasses invulnerability. */
    public static boolean counts(DamageSource source) {
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return false;
        return !(source.getEntity() instanceof Player);
    }

    public static void onDeath(ServerPlayer p, DamageSource source) {
        PathData d = Paths.of(p);
        // The cheating-death charge fades with the life it was spent on.
        d.setVigilThisLife(false);
        d.setLowHealth(false);
        // Deaths count at most once every SPARK_DEATH_GAP minutes of game time.
        long now = p.serverLevel().getGameTime();
        // Game time is in ticks, 1200 per minute. The MIN_VALUE sentinel is tested first, so the
        // overflowing now - lastDeath is never taken on it.
        long gap = QConfig.get(QConfig.SPARK_DEATH_GAP) * 1200L;
        if (counts(source)
                && (d.lastDeath() == Long.MIN_VALUE || now - d.lastDeath() >= gap)) {
            d.addCount("deaths", 1);
            d.setLastDeath(now);
        }
        d.markDirty();
    }

    public static void onHealth(ServerPlayer p) {
        PathData d = Paths.of(p);
        // Health at or below 2 arms the flag. A recovery counts once, when health reaches 10 or
        // more, and values in between change nothing.
        if (p.getHealth() <= 2) {
            d.setLowHealth(true);
        } else if (d.lowHealth() && p.getHealth() >= 10) {
            d.setLowHealth(false);
            d.addCount("lowhp", 1);
        }
    }

    public static void onOutlast(ServerPlayer p) {
        Paths.of(p).addCount("outlast", 1);
    }

    /** The Vigil roll: a win grants the spark, a loss adds to the failed count. */
    public static boolean roll(ServerPlayer p, RandomSource random) {
        PathData d = Paths.of(p);
        d.setVigilThisLife(true);
        // A non-null forcedChance replaces the odds computed from the counters.
        double chance = forcedChance != null ? forcedChance : chance(d);
        // nextDouble lies in [0, 1), so a chance of 0 never wins and a chance of 1 always does.
        boolean won = random.nextDouble() < chance;
        if (won) d.setSpark(true);
        else d.addCount("failed", 1);
        d.markDirty();
        return won;
    }
}
