package dev.zendera.quintessence.magic.necro;

import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.progress.Progress;
import dev.zendera.quintessence.magic.progress.Progression;

import net.minecraft.world.entity.player.Player;

/**
 * Stages of the necromancy line, derived from the {@link Progression} stats: the first raised thrall,
 * enough kills by thralls, a big thrall, and the grave crown. Each stage adds to the thrall limit and
 * lowers the reserve factor.
 */
public final class NecroStage {
    /** Thralls raised; the first opens stage 1. */
    public static final String RAISED = "thralls_raised";
    /** Kills made by thralls; enough of them open stage 2. */
    public static final String THRALL_KILLS = "thrall_kills";
    /** Big thralls raised; the first opens stage 3. */
    public static final String BIG = "big_thrall";
    /** The grave crown; opens stage 4. */
    public static final String CROWN = "grave_crown";

    private NecroStage() { }

    /**
     * Pure stage table: 1 a thrall raised, 2 enough thrall kills, 3 a big thrall, 4 the grave crown.
     * Steps do not skip: each stage requires the one before.
     */
    public static int stage(long raised, long thrallKills, long bigRaised, long crown, long stage2Kills) {
        // Each step needs the one before. For example, raised 1, kills 0, big 1, crown 1 with
        // stage2Kills 10 gives only stage 1.
        int s = 0;
        if (raised >= 1) s = 1;
        // When stage2Kills is zero or less, stage 2 comes with the first raised thrall.
        if (s == 1 && thrallKills >= stage2Kills) s = 2;
        if (s == 2 && bigRaised >= 1) s = 3;
        if (s == 3 && crown >= 1) s = 4;
        return s;
    }

    /** The stage of a player, from their {@link Progression} stats. */
    public static int of(Player p) {
        Progress.Stats stats = Progression.of(p).stats();
        return stage(stats.total(RAISED), stats.total(THRALL_KILLS), stats.total(BIG),
                stats.total(CROWN),
                dev.zendera.quintessence.core.QConfig.get(
                        dev.zendera.quintessence.core.QConfig.STAGE2_KILLS));
    }

    /** Bonus to the thrall limit: the configured amount per stage. */
    public static int limitBonus(int stage) {
        // With STAGE_LIMIT 2, stage 3 adds 6 to the limit.
        return stage * dev.zendera.quintessence.core.QConfig.get(
                dev.zendera.quintessence.core.QConfig.STAGE_LIMIT);
    }

    /** Soul-reserve factor: falls by the configured cut per stage, never below zero. */
    public static double reserveFactor(int stage) {
        // With a cut of 0.2, stage 4 gives 0.2; with a cut of 0.3, stage 4 would give -0.2 and is
        // clamped to 0.
        return Math.max(0.0, 1.0 - stage
                * dev.zendera.quintessence.core.QConfig.get(
                        dev.zendera.quintessence.core.QConfig.STAGE_RESERVE_CUT));
    }
}
