package dev.zendera.quintessence.magic.dig;

import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.path.Paths;
import dev.zendera.quintessence.magic.progress.Mastery;
import dev.zendera.quintessence.magic.progress.Progress;
import dev.zendera.quintessence.magic.progress.Progression;
import dev.zendera.quintessence.magic.staff.StaffData;
import dev.zendera.quintessence.magic.staff.Staffs;
import dev.zendera.quintessence.registry.QDataComponents;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * The digging ability: how far and how many blocks a cast may cut, how fast, at what mana
 * price and up to which mining tier.
 *
 * @param tunnelBlocks longest line a tunnel cast may cut
 * @param areaBlocks maximum volume of an area cast, in blocks
 * @param reach how far a dig may reach
 * @param blocksPerSecond blocks broken per second
 * @param manaPerBlock base mana price of one block (see {@link #cost})
 * @param tier highest mining tier this power can break
 * @param hardnessScale how strongly hardness raises the price of a block
 */
public record DigPower(
        int tunnelBlocks, int areaBlocks, double reach,
        double blocksPerSecond, double manaPerBlock, int tier, double hardnessScale) {

    /**
     * Without a hardness scale the price grows by hardness at the plain rate of 1.
     */
    public DigPower(int tunnelBlocks, int areaBlocks, double reach,
            double blocksPerSecond, double manaPerBlock, int tier) {
        this(tunnelBlocks, areaBlocks, reach, blocksPerSecond, manaPerBlock, tier, 1);
    }

    /** The highest tier scaling can reach. */
    public static final int MAX_TIER = 4;

    /** The configured baseline. */
    public static DigPower base() {
        return new DigPower(QConfig.get(QConfig.DIG_MAX_TUNNEL),
                QConfig.get(QConfig.DIG_MAX_AREA),
                QConfig.get(QConfig.DIG_REACH),
                QConfig.get(QConfig.DIG_BLOCKS_PER_SECOND),
                QConfig.get(QConfig.DIG_MANA_PER_BLOCK),
                QConfig.get(QConfig.DIG_TIER));
    }

    /** The dig spells whose mastery ranks count toward the power. */
    public static final List<ResourceLocation> SPELLS =
            List.of(Quintessence.id("dig_tunnel"),
                    Quintessence.id("dig_area"), Quintessence.id("dig_beam"));

    /**
     * The power {@code p} carries: the baseline scaled by the player's steps. Non-server
     * players get the unscaled baseline.
     */
    public static DigPower of(Player p) {
        // Only a ServerPlayer carries tech stage, staff and mastery, so any other player scales by
        // zero steps.
        return p instanceof ServerPlayer sp ? at(steps(sp)) : at(0);
    }

    /** Tech stage, staff tier and every dig spell's mastery rank, summed then clamped to the configured maximum. */
    public static int steps(ServerPlayer p) {
        // Only the main-hand staff counts; see staffTier.
        int steps = Paths.techStage(p) + staffTier(p);
        Progress progress = Progression.of(p);
        for (ResourceLocation spell : SPELLS)
            steps += Mastery.rank(progress, spell);
        // Floored at 0 and capped at DIG_MAX_STEPS, so no total of ranks can push growth past the
        // configured ceiling.
        return Math.min(QConfig.get(QConfig.DIG_MAX_STEPS), Math.max(0, steps));
    }

    private static int staffTier(ServerPlayer p) {
        StaffData data = p.getMainHandItem().get(QDataComponents.STAFF.get());
        // A main-hand item without the staff component adds no steps; so does a head material that
        // is not found.
        if (data == null) return 0;
        return Staffs.material(p.serverLevel().registryAccess(), data.head())
                .map(m -> m.tier()).orElse(0);
    }

    /** The power for {@code steps} steps, using the configured growth percentage. */
    public static DigPower at(int steps) {
        return scaled(base(), steps, QConfig.get(QConfig.DIG_GROWTH));
    }

    /**
     * Scale a baseline by a growth percentage: {@code (1 + steps·growth/100)}.
     * Testable without a config.
     */
    public static DigPower scaled(DigPower base, int steps, double growthPercent) {
        // Negative steps or growth count as 0. Example: 4 steps at 25% gives g = 1.0, which
        // doubles tunnel, area, reach and speed, halves the mana price and adds one tier.
        double g = Math.max(0, steps) * Math.max(0.0, growthPercent) / 100.0;
        return new DigPower(
                (int) Math.round(base.tunnelBlocks * (1 + g)),
                (int) Math.round(base.areaBlocks * (1 + g)),
                base.reach * (1 + g),
                base.blocksPerSecond * (1 + g),
                base.manaPerBlock * Math.max(0.1, 1.0 - g / 2.0),
                Math.min(MAX_TIER, base.tier + (int) Math.floor(g)),
                base.hardnessScale);
    }

    /** Mana for one block of this hardness: the base price, raised by hardness times {@code hardnessScale}. */
    public float cost(float hardness) {
        // Negative hardness counts as 0. Example: manaPerBlock 2, hardness 50 and scale 1 give 2 ×
        // (1 + 10) = 22; at scale 0 every block costs manaPerBlock.
        return (float) (manaPerBlock * (1 + Math.max(0f, hardness) / 5.0 * hardnessScale));
    }

    /**
     * The player's own reach and sizes, with the configured hunger speed and mana price, the
     * top tier and no hardness surcharge.
     */
    public static DigPower hunger(Player p, double speed) {
        DigPower own = of(p);
        // Speed is floored at 0.25, so a tiny or negative speed still digs. Hardness scale 0 makes
        // every block cost the flat hunger price.
        return new DigPower(own.tunnelBlocks, own.areaBlocks, own.reach,
                QConfig.get(QConfig.DIG_HUNGER_PER_SECOND) * Math.max(0.25, speed),
                QConfig.get(QConfig.DIG_HUNGER_MANA), MAX_TIER, 0);
    }

    /** Blocks per tick (20 ticks = one second). */
    public double perTick() {
        return blocksPerSecond / 20.0;
    }

    /** The largest cube radius whose volume still fits in {@code areaBlocks}. */
    public int maxRadius() {
        // areaBlocks 125 gives r = 2 (a 5³ cube) and 124 gives r = 1. Anything below 27 gives 0, a
        // single block.
        int r = 0;
        while (cubeSize(r + 1) <= areaBlocks) r++;
        return r;
    }

    private static long cubeSize(int r) {
        // Worked in long because (2r+1)³ passes the int range near r = 645, which would break the
        // loop's stopping test.
        long side = 2L * r + 1;
        return side * side * side;
    }

    /** May this power break a block that needs {@code requiredTier}? */
    public boolean canBreak(int requiredTier) {
        return requiredTier <= tier;
    }
}
