package dev.zendera.quintessence.compat;

import dev.zendera.quintessence.compat.ftb.FtbCompat;
import dev.zendera.quintessence.core.Allies;
import dev.zendera.quintessence.core.Quintessence;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiPredicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * Ownership from outside the mod. FTB Teams supplies the ally policy, FTB Chunks
 * the claims. Stand-ins cover other claim mods without linking one: any
 * predicate on level and position.
 */
public final class Claims {
    /** Once the dependency's API moves, we ignore it rather than crash. */
    private static boolean broken;
    /**
     * Set on the first LinkageError from the team check; from then on teams are never allies, and
     * the check is not retried.
     */
    private static boolean teamsBroken;

    private static final List<BiPredicate<Level, BlockPos>> STAND_INS = new CopyOnWriteArrayList<>();

    private Claims() {
    }

    public static void init() {
        // Without FTB Teams no ally policy is registered.
        if (!Mods.loaded(Mods.FTB_TEAMS)) return;
        Allies.register((caster, player) -> {
            if (teamsBroken) return false;
            try {
                return FtbCompat.sameTeam(caster, player);
            } catch (LinkageError e) {
                teamsBroken = true;
                Quintessence.LOG.warn("Quintessence: this FTB Teams version has another API; teams are not allies", e);
                return false;
            }
        });
    }

    public static void addStandIn(BiPredicate<Level, BlockPos> claims) {
        STAND_INS.add(claims);
    }

    public static void removeStandIn(BiPredicate<Level, BlockPos> claims) {
        STAND_INS.remove(claims);
    }

    /** True if anything protects this position. */
    public static boolean claimed(Level level, BlockPos pos) {
        for (BiPredicate<Level, BlockPos> test : STAND_INS) {
            if (test.test(level, pos)) return true;
        }
        if (broken || !Mods.loaded(Mods.FTB_CHUNKS)) return false;
        try {
            return FtbCompat.claimed(level, pos);
        } catch (LinkageError e) {
            // Latched so a changed API is logged once, not on every query.
            broken = true;
            Quintessence.LOG.warn("Quintessence: this FTB Chunks version has another API; claims are ignored", e);
            return false;
        }
    }
}
